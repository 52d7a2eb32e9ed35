package com.evtavex;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

/**
 * The push channel: connects to the server's push socket, sends the sign-in token as one line, then reads one
 * JSON message a line and posts each pay result to msgHandler, and SocketMsgType_Close when the connection ends.
 */
class SocketRecvThread extends Thread
{
    public Handler  msgHandler = null;
    private Socket  mSocket = new Socket();

    @Override
    public void run()
    {
        try {
            mSocket.connect(new InetSocketAddress(new URL(ShareInfo.GetEvtaVexURL()).getHost(), ShareInfo.GetPushPort()));
            mSocket.getOutputStream().write((ShareInfo.mJsLoginData.strToken + "\n").getBytes("UTF-8"));
            BufferedReader reader = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), "UTF-8"));
            String strLine;
            while ((strLine = reader.readLine()) != null) {
                StringBuffer strMsgType = new StringBuffer();
                JsonOrderStatus orderStatus = new JsonOrderStatus();
                if (JsonDataParse.ParseMsg(strLine, strMsgType) && strMsgType.toString().equals("payResult")
                        && JsonDataParse.ParsePayResult(strLine, orderStatus))
                    msgHandler.obtainMessage(HttpTaskMsgType.SocketMsgType_PayResult.ordinal(), orderStatus).sendToTarget();
            }
        }
        catch (IOException e) {
        }
        msgHandler.sendEmptyMessage(HttpTaskMsgType.SocketMsgType_Close.ordinal());
    }

    public void Close()
    {
        try {
            mSocket.close();
        }
        catch (IOException e) {
        }
    }
}

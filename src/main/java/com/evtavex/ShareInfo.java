package com.evtavex;

import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;

/**
 * The state the screens share, and the runner of their HTTP requests.
 */
public class ShareInfo
{
    public static JsonLoginData     mJsLoginData = new JsonLoginData();
    public static JsonEntDetail     mEntDetail = new JsonEntDetail();
    public static SocketRecvThread  mRecvThread;
    public static ExecutorService   mHttpTaskService;

    // The server's base address: the setting evtavex.url, this machine by default.
    public static String GetEvtaVexURL()
    {
        return System.getProperty("evtavex.url", "http://127.0.0.1:8080");
    }

    // The port of the server's push socket, on the host of GetEvtaVexURL(): the setting evtavex.pushPort.
    public static int GetPushPort()
    {
        return Integer.getInteger("evtavex.pushPort", 8081);
    }

    /**
     * Runs the request in the background and posts the answer to args.msgHandler:
     * what = args.msgType, arg1 = the HttpTaskResult, obj = the body or the error text.
     */
    public static void AddHttpTask(final HttpTaskGetDataArgs args)
    {
        mHttpTaskService.execute(new Runnable() {
            @Override
            public void run() {
                Message msg = args.msgHandler.obtainMessage(args.msgType);
                msg.arg1 = HttpTaskResult.HttpTaskResult_Error.ordinal();
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(args.strUrl).openConnection();
                    if (args.taskType == HttpTaskType.HttpTaskType_Post) {
                        conn.setDoOutput(true);
                        conn.getOutputStream().write(args.strPostfields.getBytes("UTF-8"));
                    }
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                        StringBuilder strBody = new StringBuilder();
                        String strLine;
                        while ((strLine = reader.readLine()) != null)
                            strBody.append(strLine);
                        msg.arg1 = HttpTaskResult.HttpTaskResult_Success.ordinal();
                        msg.obj = strBody.toString();
                    }
                    else {
                        msg.obj = "HTTP " + conn.getResponseCode();
                    }
                    conn.disconnect();
                }
                catch (IOException e) {
                    msg.obj = e.getMessage();
                }
                msg.sendToTarget();
            }
        });
    }
}

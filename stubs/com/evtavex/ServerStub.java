package com.evtavex;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the app's server, a sign-in and payment service, on 127.0.0.1 (a free port): it serves the calls
 * that the app makes for the merchants that its caller registers, and pushes each payment's result, one JSON
 * message a line, to the push sockets that registered the payment's token. It answers payStatus "FALSE" unless the
 * caller's own call, openPayment, marks the merchant as having payment opened.
 */
public class ServerStub
{
    static class Merchant
    {
        String strTelephone, strEntName, strCustomerNo;
        boolean bPayOpened;
    }

    private final Map<String, Merchant> mMerchants = new ConcurrentHashMap<>();
    private final Map<String, Merchant> mTokens = new ConcurrentHashMap<>();
    private final Map<Socket, String> mPushSockets = new ConcurrentHashMap<>();
    private final AtomicLong mOrderNo = new AtomicLong(System.currentTimeMillis());
    private final HttpServer mHttpServer;
    private final ServerSocket mPushServer;

    public ServerStub() throws IOException
    {
        mHttpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mHttpServer.createContext("/", this::handle);
        mHttpServer.start();
        mPushServer = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
        new Thread(this::acceptPushSockets).start();
    }

    // A push socket registers with its first line, the token.
    private void acceptPushSockets()
    {
        try {
            while (true) {
                Socket socket = mPushServer.accept();
                mPushSockets.put(socket, String.valueOf(new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine()));
            }
        }
        catch (IOException e) {
        }
    }

    private void push(String strToken, String strLine)
    {
        for (Map.Entry<Socket, String> entry : mPushSockets.entrySet())
            if (entry.getValue().equals(strToken))
                try {
                    entry.getKey().getOutputStream().write((strLine + "\n").getBytes("UTF-8"));
                }
                catch (IOException e) {
                    mPushSockets.remove(entry.getKey());
                }
    }

    public String getURL()
    {
        return "http://127.0.0.1:" + mHttpServer.getAddress().getPort();
    }

    public int getPushPort()
    {
        return mPushServer.getLocalPort();
    }

    public int getPushSocketCount()
    {
        return mPushSockets.size();
    }

    public void addMerchant(String strSeriaNumber, String strTelephone, String strEntName)
    {
        Merchant merchant = new Merchant();
        merchant.strTelephone = strTelephone;
        merchant.strEntName = strEntName;
        merchant.strCustomerNo = "C" + (mMerchants.size() + 1);
        mMerchants.put(strSeriaNumber, merchant);
    }

    public void openPayment(String strSeriaNumber)
    {
        mMerchants.get(strSeriaNumber).bPayOpened = true;
    }

    public void stop()
    {
        mHttpServer.stop(0);
        try {
            mPushServer.close();
            for (Socket socket : mPushSockets.keySet())
                socket.close();
        }
        catch (IOException e) {
        }
    }

    private static Map<String, String> parseForm(String strForm) throws IOException
    {
        Map<String, String> fields = new HashMap<>();
        if (strForm != null)
            for (String strPair : strForm.split("&")) {
                String[] kv = strPair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        return fields;
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        JSONObject jsAnswer = new JSONObject();
        try {
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            JSONObject jsData = new JSONObject();
            switch (exchange.getRequestURI().getPath()) {
                case "/v2/pluginServer/login": {
                    Merchant merchant = mMerchants.get(String.valueOf(query.get("seriaNumber")));
                    if (merchant == null || !merchant.strTelephone.equals(query.get("telephone"))) {
                        jsAnswer.put("resultCode", "1").put("resultMsg", "序列号或电话号码错误");
                        break;
                    }
                    String strToken = UUID.randomUUID().toString();
                    mTokens.put(strToken, merchant);
                    jsData.put("entName", merchant.strEntName).put("randomCode", strToken.substring(0, 6)).put("token", strToken);
                    jsAnswer.put("resultCode", "0").put("data", jsData);
                    break;
                }
                case "/customer/queryDetail": {
                    Merchant merchant = mTokens.get(String.valueOf(query.get("token")));
                    if (merchant == null) {
                        jsAnswer.put("resultCode", "2").put("resultMsg", "登录已失效");
                        break;
                    }
                    jsData.put("enterpriseName", merchant.strEntName).put("customerNo", merchant.strCustomerNo)
                            .put("phoneNo", merchant.strTelephone).put("payStatus", merchant.bPayOpened ? "TRUE" : "FALSE");
                    jsAnswer.put("resultCode", "0").put("data", jsData);
                    break;
                }
                case "/pay/micropay": {
                    Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
                    String strToken = String.valueOf(form.get("token")), strAmount = String.valueOf(form.get("amount"));
                    String strPayCode = String.valueOf(form.get("payCode"));
                    Merchant merchant = mTokens.get(strToken);
                    if (merchant == null || !strAmount.matches("\\d+") || !strPayCode.matches("\\d+")) {
                        jsAnswer.put("resultCode", "3").put("resultMsg", merchant == null ? "登录已失效" : "金额或付款码无效");
                        break;
                    }
                    String strTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                    jsData.put("amount", Integer.parseInt(strAmount)).put("orderNo", String.valueOf(mOrderNo.incrementAndGet()))
                            .put("payType", strPayCode.startsWith("1") ? "WEIXIN" : "ALIPAY");
                    JSONObject jsContent = new JSONObject(jsData.toString()).put("status", "SUCCESS").put("customerNo", merchant.strCustomerNo)
                            .put("customerName", merchant.strEntName).put("createTime", strTime).put("paySuccTime", strTime);
                    push(strToken, new JSONObject().put("msgType", "payResult").put("content", jsContent).toString());
                    jsAnswer.put("resultCode", "0").put("data", jsData.put("tradeStatus", "SUCCESS").put("tradeMsg", "支付成功"));
                    break;
                }
                default:
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
            }
        }
        catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] body = jsAnswer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

package com.evtavex;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's server, a sign-in and payment service, on 127.0.0.1 (a free port): it serves the calls
 * that the app makes for the merchants that its caller registers. It answers payStatus "FALSE" unless the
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
    private final HttpServer mHttpServer;

    public ServerStub() throws IOException
    {
        mHttpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mHttpServer.createContext("/", this::handle);
        mHttpServer.start();
    }

    public String getURL()
    {
        return "http://127.0.0.1:" + mHttpServer.getAddress().getPort();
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

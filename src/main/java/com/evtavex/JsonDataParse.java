/*
 * Static helpers that turn server JSON text into the small holder objects. ParseLoginData,
 * ParseCustomerDetail and ParseMicropay share one envelope. When resultCode is "0", fields are
 * copied from the nested "data" object and the method returns true. Otherwise resultMsg, or a JSON
 * error message, is appended to the caller's buffer and the method returns false. ParseMsg and
 * ParsePayResult read no envelope and return false silently on bad JSON. Each field is assigned
 * only when its key exists, so a reused holder such as ShareInfo.mJsLoginData keeps old values for
 * keys that a later reply omits.
 */
package com.evtavex;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonDataParse
{
    /**
     * The result message is appended to strResultMsg, never replacing it, so pass an empty buffer.
     * If resultCode is missing entirely, the method returns false and appends nothing.
     */
    public static boolean ParseLoginData(String strData, StringBuffer strResultMsg, JsonLoginData jsLoginData)
    {
        boolean bRetCode = false;
        try {
            JSONObject jsData = new JSONObject(strData);

            if (jsData.has("resultCode")) {
                String strResultCode = jsData.getString("resultCode");
                // org.json's getString turns a numeric 0 into "0", so both "resultCode":0 and
                // "resultCode":"0" count as success.
                if (strResultCode.equals("0")) {
                    // A success reply without a "data" object throws here. No holder field has
                    // been set yet, so the exception message is appended and false is returned.
                    jsData = jsData.getJSONObject("data");
                    if (jsData.has("entName")) {
                        jsLoginData.strEntName = jsData.getString("entName");
                    }
                    if (jsData.has("randomCode")) {
                        jsLoginData.strRandomCode = jsData.getString("randomCode");
                    }
                    if (jsData.has("token")) {
                        jsLoginData.strToken = jsData.getString("token");
                    }
                    bRetCode = true;
                } else {
                    // On failure, jsData is still the outer object, so resultMsg is read from the
                    // envelope's top level.
                    if (jsData.has("resultMsg")) {
                        strResultMsg.append(jsData.getString("resultMsg"));
                    }
                }
            }
        }
        catch (JSONException e)
        {
            // The exception message also covers text that is not JSON at all, and a resultCode or
            // resultMsg that is present but null.
            strResultMsg.append(e.getMessage());
        }
        return bRetCode;
    }

    /**
     * Appends the top-level msgType value to strMsgType and returns true. A missing key or a parse
     * failure returns false and appends nothing.
     */
    public static boolean ParseMsg(String strData, StringBuffer strMsgType)
    {
        boolean bRetCode = false;
        try {
            JSONObject jsData = new JSONObject(strData);
            if (jsData.has("msgType")) {
                strMsgType.append(jsData.getString("msgType"));
                bRetCode = true;
            }
        }
        catch (JSONException e)
        {
        }
        return bRetCode;
    }

    /**
     * Unlike the enveloped parsers, this one reads its fields from a top-level "content" object
     * and reports no error text.
     */
    public static boolean ParsePayResult(String strData, JsonOrderStatus orderStatus)
    {
        boolean bRetCode = false;
        try {
            JSONObject jsData = new JSONObject(strData);
            if (jsData.has("content")) {
                jsData = jsData.getJSONObject("content");
                if (jsData.has("amount")) {
                    // getInt accepts numbers and numeric strings, for example "12" gives 12. Any
                    // other value throws, which skips every later field, yet fields already set
                    // stay on orderStatus.
                    orderStatus.nAmount = jsData.getInt("amount");
                }
                if (jsData.has("customerName")) {
                    orderStatus.strCustomerName = jsData.getString("customerName");
                }
                if (jsData.has("createTime")) {
                    orderStatus.strCreateTime = jsData.getString("createTime");
                }
                if (jsData.has("customerNo")) {
                    orderStatus.strCustomerNo = jsData.getString("customerNo");
                }
                if (jsData.has("orderNo")) {
                    orderStatus.strOrderNo = jsData.getString("orderNo");
                }
                if (jsData.has("paySuccTime")) {
                    orderStatus.strPaySuccTime = jsData.getString("paySuccTime");
                }
                if (jsData.has("payType")) {
                    orderStatus.strPayType = jsData.getString("payType");
                }
                if (jsData.has("payTypeDetail")) {
                    orderStatus.strPayTypeDetail = jsData.getString("payTypeDetail");
                }
                if (jsData.has("settleMode")) {
                    orderStatus.strSettleMode = jsData.getString("settleMode");
                }
                if (jsData.has("status")) {
                    orderStatus.strStatus = jsData.getString("status");
                }
                if (jsData.has("transType")) {
                    orderStatus.strTransType = jsData.getString("transType");
                }
                // Returns true as soon as "content" is an object, even if it held none of the keys
                // above.
                bRetCode = true;
            }
        }
        catch (JSONException e)
        {
        }
        return bRetCode;
    }

    /**
     * Uses the same envelope as ParseLoginData, filling entDetail from "data". LoginActivity then
     * reads strPayStatus from the filled holder.
     */
    public static boolean ParseCustomerDetail(String strData, StringBuffer strResultMsg, JsonEntDetail entDetail)
    {
        boolean bRetCode = false;
        try {
            JSONObject jsData = new JSONObject(strData);

            if (jsData.has("resultCode")) {
                String strResultCode = jsData.getString("resultCode");
                if (strResultCode.equals("0")) {
                    jsData = jsData.getJSONObject("data");
                    if (jsData.has("enterpriseName")) {
                        entDetail.strEnterpriseName = jsData.getString("enterpriseName");
                    }
                    if (jsData.has("taxNo")) {
                        entDetail.strTaxNo = jsData.getString("taxNo");
                    }
                    if (jsData.has("phoneNo")) {
                        entDetail.strPhoneNo = jsData.getString("phoneNo");
                    }
                    if (jsData.has("linkMan")) {
                        entDetail.strLinkMan = jsData.getString("linkMan");
                    }
                    if (jsData.has("status")) {
                        // getBoolean also accepts the strings "true" and "false", ignoring case.
                        // Any other value throws, and the fields set before it remain on
                        // entDetail.
                        entDetail.bStatus = jsData.getBoolean("status");
                    }
                    if (jsData.has("membershipLevel")) {
                        // A non-numeric membershipLevel throws here, so the entries after it are
                        // not read, and the method returns false with the error text.
                        entDetail.nMembershipLevel = jsData.getInt("membershipLevel");
                    }
                    if (jsData.has("qrcode")) {
                        entDetail.strQrcode = jsData.getString("qrcode");
                    }
                    if (jsData.has("authCode")) {
                        entDetail.strAuthCode = jsData.getString("authCode");
                    }
                    if (jsData.has("customerNo")) {
                        entDetail.strCustomerNo = jsData.getString("customerNo");
                    }
                    if (jsData.has("fastBillEffectiveEnd")) {
                        entDetail.strFastBillEffectiveEnd = jsData.getString("fastBillEffectiveEnd");
                    }
                    if (jsData.has("fastBillStatus")) {
                        entDetail.strFastBillStatus = jsData.getString("fastBillStatus");
                    }
                    if (jsData.has("electronicStatus")) {
                        entDetail.strElectronicStatus = jsData.getString("electronicStatus");
                    }
                    if (jsData.has("payStatus")) {
                        entDetail.strPayStatus = jsData.getString("payStatus");
                    }
                    if (jsData.has("clientType")) {
                        entDetail.strClientType = jsData.getString("clientType");
                    }
                    if (jsData.has("baiwangTaxSoftwareVersion")) {
                        entDetail.strBaiwangTaxSoftwareVersion = jsData.getString("baiwangTaxSoftwareVersion");
                    }
                    bRetCode = true;
                } else {
                    if (jsData.has("resultMsg")) {
                        strResultMsg.append(jsData.getString("resultMsg"));
                    }
                }
            }
        }
        catch (JSONException e)
        {
            strResultMsg.append(e.getMessage());
        }
        return bRetCode;
    }

    /**
     * Uses the same envelope as ParseLoginData, filling payResult from "data". A true return only
     * means the envelope succeeded; the trade outcome itself is in strTradeStatus.
     */
    public static boolean ParseMicropay(String strData, StringBuffer strResultMsg, JsonMicropayResult payResult)
    {
        boolean bRetCode = false;
        try {
            JSONObject jsData = new JSONObject(strData);

            if (jsData.has("resultCode")) {
                String strResultCode = jsData.getString("resultCode");
                if (strResultCode.equals("0")) {
                    jsData = jsData.getJSONObject("data");
                    if (jsData.has("amount")) {
                        // The amount must be a number or a numeric string, for example 100 or
                        // "100". Otherwise the parse stops, leaving only the fields set before it.
                        payResult.nAmount = jsData.getInt("amount");
                    }
                    if (jsData.has("tradeMsg")) {
                        payResult.strTradeMsg = jsData.getString("tradeMsg");
                    }
                    if (jsData.has("tradeStatus")) {
                        payResult.strTradeStatus = jsData.getString("tradeStatus");
                    }
                    if (jsData.has("payType")) {
                        payResult.strPayType = jsData.getString("payType");
                    }
                    if (jsData.has("orderNo")) {
                        payResult.strOrderNo = jsData.getString("orderNo");
                    }
                    bRetCode = true;
                } else {
                    if (jsData.has("resultMsg")) {
                        strResultMsg.append(jsData.getString("resultMsg"));
                    }
                }
            }
        }
        catch (JSONException e)
        {
            strResultMsg.append(e.getMessage());
        }
        return bRetCode;
    }
}

/*
 * Holder that ParsePayResult fills from a "content" object. nAmount starts at 0, and strings stay
 * null when absent.
 */
package com.evtavex;

class JsonOrderStatus
{
    int         nAmount = 0;
    String      strCreateTime;
    String      strCustomerName;
    String      strCustomerNo;
    String      strOrderNo;
    String      strPaySuccTime;
    String      strPayType;
    String      strPayTypeDetail;
    String      strSettleMode;
    String      strStatus;
    String      strTransType;
}

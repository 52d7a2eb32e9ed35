/*
 * Holder that ParseMicropay fills; nAmount defaults to 0.
 */
package com.evtavex;

class JsonMicropayResult
{
    int     nAmount = 0;
    String  strTradeMsg;
    String  strTradeStatus;
    String  strPayType;
    String  strOrderNo;
}

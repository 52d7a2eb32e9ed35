/*
 * Holder that ParseCustomerDetail fills. Strings stay null when their key is absent, bStatus
 * defaults to false and nMembershipLevel to 0.
 */
package com.evtavex;

class JsonEntDetail
{
    String strEnterpriseName;
    String strTaxNo;
    String strPhoneNo;
    String strLinkMan;
    boolean bStatus = false;
    int nMembershipLevel = 0;
    String strQrcode;
    String strAuthCode;
    String strCustomerNo;
    String strFastBillEffectiveEnd;
    String strFastBillStatus;
    String strElectronicStatus;
    String strPayStatus;
    String strClientType;
    String strBaiwangTaxSoftwareVersion;
}

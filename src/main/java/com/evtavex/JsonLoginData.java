/*
 * Holder for the login reply's entName, randomCode and token.
 */
package com.evtavex;

class JsonLoginData
{
    String   strEntName;
    String   strRandomCode;
    String   strToken;
}

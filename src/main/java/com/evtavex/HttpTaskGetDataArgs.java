/*
 * Bundles one queued HTTP request: the reply handler, GET or POST, the message type ordinal, the
 * URL, post fields and user data.
 */
package com.evtavex;

import android.os.Handler;

class HttpTaskGetDataArgs
{
    public Handler  msgHandler = null;
    HttpTaskType    taskType;
    public int      msgType;
    public String   strUrl;
    public String   strPostfields;
    public String   strUserData;
}

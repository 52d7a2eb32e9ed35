/*
 * Outcome of an HTTP task; its ordinal travels in Message.arg1 to handlers.
 */
package com.evtavex;

enum HttpTaskResult
{
    HttpTaskResult_Success,
    HttpTaskResult_Error,
}

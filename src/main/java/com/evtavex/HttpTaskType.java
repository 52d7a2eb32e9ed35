/*
 * Selects the request method for HttpTaskGetDataArgs; both LoginActivity requests use GET.
 */
package com.evtavex;

enum HttpTaskType
{
    HttpTaskType_Get,
    HttpTaskType_Post,
}

package com.evtavex;

/**
 * The push channel of the server's pay results.
 */
class SocketRecvThread extends Thread
{
}

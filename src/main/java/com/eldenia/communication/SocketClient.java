package com.eldenia.communication;

/**
 * Base TCP client of the app's socket clients (MySocketClient, NtripClient, NtripServer, NetHubClient,
 * JMateLogConnectThread): connect with a time-out, the socket's input and output streams, disconnect.
 * The API is that of commons-net's SocketClient, which it extends.
 */
public abstract class SocketClient extends org.apache.commons.net.SocketClient
{
}

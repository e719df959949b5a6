package com.eldenia.jmate.communication;

/**
 * Receives the bytes of the station's video stream as they arrive.
 */
public interface JMateVideoHandler
{
	void videoDataArrived(byte[] data, int length);
}

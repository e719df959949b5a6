package com.eldenia.jmate.communication.json.stream;

import com.eldenia.jmate.communication.json.Point2ui;
import com.eldenia.jmate.communication.json.RequestBase;

//request
//{
//  "type" : "cam_video_stream",
//  "token": "2",
//  "address": "smarttr",
//  "port": 2014,
//  "size": {"dx": 800, "dy":600}
//}
public class CmdCameraVideoStream_Request extends RequestBase
{
	/**
	 * dstSize is created here, so callers only set its dx and dy.
	 */
	public CmdCameraVideoStream_Request()
	{
		super("cam_video_stream");
		dstSize = new Point2ui();
	}

	public String address = ""; // address or ip
	/**
	 * Defaults to 0 when left unset.
	 */
	public int port;
	public Point2ui dstSize; // Dx, Dy 
}

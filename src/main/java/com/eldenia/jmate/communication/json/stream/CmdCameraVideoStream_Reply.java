package com.eldenia.jmate.communication.json.stream;

import com.eldenia.jmate.communication.json.Point2ui;
import com.eldenia.jmate.communication.json.ReplyBase;

//request
//{
//  "type" : "cam_video_stream",
//  "token": "2",
//  "address": "smarttr",
//  "port": 2014,
//  "size": {"dx": 800, "dy":600}
//}
public class CmdCameraVideoStream_Reply extends ReplyBase
{
	/**
	 * dstSize is created here so it is never null on a new reply.
	 */
	public CmdCameraVideoStream_Reply ()
	{
		super("cam_video_stream");
		dstSize = new Point2ui();
	}

	/**
	 * Defaults to 0 until filled from the reply.
	 */
	public int connId;
	public Point2ui dstSize;
}

package com.eldenia.jmate.communication.json.stream;

import com.eldenia.jmate.communication.json.Point2ui;
import com.eldenia.jmate.communication.json.Rect2ui;
import com.eldenia.jmate.communication.json.ReplyBase;

// video_stream_id 
// {
//  "type" : "cam_set_stream_params",
//  "conn_id" : "0",
//  "err_code" : 0, // General error
//  "src_rect": {"x": 0, "y":0, "dx": 640, "dy": 480},
//  "dst_size": {"dx": 640, "dy":480}
// }
public class CmdCameraSetStreamParams_Reply extends ReplyBase
{
	/**
	 * Both members are built here, so a new reply never holds null for them.
	 */
	public CmdCameraSetStreamParams_Reply()
	{
		super("cam_set_stream_params");
		srcRect = new Rect2ui();
		dstSize = new Point2ui();
	}
	
	/**
	 * Example values: origin 0,0, size 640 by 480.
	 */
	public Rect2ui srcRect;
	public Point2ui dstSize;
}

package com.eldenia.jmate.communication.json.stream;

import com.eldenia.jmate.communication.json.Point2ui;
import com.eldenia.jmate.communication.json.Rect2ui;
import com.eldenia.jmate.communication.json.RequestBase;

//video_stream_id 
//{
//  "type" : "cam_set_stream_params",
//  "conn_id" : "0",
//  "err_code" : 0, // General error
//  "src_rect": {"x": 0, "y":0, "dx": 640, "dy": 480},
//  "dst_size": {"dx": 640, "dy":480}
//}
public class CmdCameraSetStreamParams_Request extends RequestBase
{
	/**
	 * Both members are created up front, so callers can set dx and dy directly without a null
	 * check.
	 */
	public CmdCameraSetStreamParams_Request()
	{
		super("cam_set_stream_params");
		srcRect = new Rect2ui();
		dstSize = new Point2ui();
	}
	
	/**
	 * Source area of the camera image. Example: x 0, y 0, dx 640, dy 480.
	 */
	public Rect2ui srcRect;
	public Point2ui dstSize;
}

package com.eldenia.peltetro;

/**
 * One PelteTro registration record. The screen shows tenateID and the tail of both tokens.
 */
public class PelteTroDevice {

	public String C;
	public String Idd;
	public String Model;
	public String SN;
    public String URL;

    public String tenateID;  
	public String accessToken;
	public String refreshToken;
}

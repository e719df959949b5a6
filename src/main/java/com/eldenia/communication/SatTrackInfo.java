/*
 * Holds one boolean flag array per satellite system, sized per system; the comments give the
 * global index range each array covers.
 */
package com.eldenia.communication;

public class SatTrackInfo {
	
	public SatTrackInfo(){
		gps = new boolean[37];	//0..36
		glo = new boolean[24];	//37..60
		gal = new boolean[30];	//61..90
		qzss = new boolean[4];
		beidoo = new boolean[37]; //91..127	BDS Satellites
		sbas = new boolean[22];
		irnss = new boolean[14];	//196..209
	}

	public boolean[] gps;

	public boolean[] glo;

	public boolean[] gal;

	public boolean[] qzss;

	public boolean[] beidoo;

	public boolean[] sbas;
	
	public boolean[] irnss;
}

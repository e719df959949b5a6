/*
 * Plain holder for antenna offset, height, id and rapid flag values.
 */
package com.eldenia.opusprocess;

public class RawFileInfo {
	public String antennaVerticalOffset;
	public boolean isSlantHeight;
	public String antennaId;
	public String antennaHgt;
	public boolean isRapid;
}

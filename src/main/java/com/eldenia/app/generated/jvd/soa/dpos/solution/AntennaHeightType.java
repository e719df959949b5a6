/*
 * Maps the JSON codes "1", "2" and "3" to three antenna height constants through Gson's
 * @SerializedName.
 */
package com.eldenia.app.generated.jvd.soa.dpos.solution;

import com.google.gson.annotations.SerializedName;

// Enum for "AntennaHeightType"
public enum AntennaHeightType {
	@SerializedName("1")
	VSHMP,
	@SerializedName("2")
	SSHMP,
	@SerializedName("3")
	VARP,
}

/*
 * Converts the processing mode between its JSON codes "1" to "3" and three constants via Gson.
 */
package com.eldenia.app.generated.jvd.soa.dpos.solution;

import com.google.gson.annotations.SerializedName;

// Enum for "ProcessingMode"
public enum ProcessingMode {
	@SerializedName("1")
	PJPP,
	@SerializedName("2")
	PJPPS,
	@SerializedName("3")
	PJPPC,
}

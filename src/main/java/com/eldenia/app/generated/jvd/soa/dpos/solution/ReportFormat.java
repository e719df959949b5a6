/*
 * Gson maps the JSON codes "1" and "2" to the two report formats.
 */
package com.eldenia.app.generated.jvd.soa.dpos.solution;

import com.google.gson.annotations.SerializedName;

// Enum for "ReportFormat"
public enum ReportFormat {
	@SerializedName("1")
	DPOS,
	@SerializedName("2")
	DPOSEx,
}

/*
 * Maps the JSON codes "1" to "4" to four solution kinds through Gson's @SerializedName.
 */
package com.eldenia.app.generated.jvd.soa.dpos.solution;

import com.google.gson.annotations.SerializedName;

// Enum for "SolutionType"
public enum SolutionType {
	@SerializedName("1")
	NoSolution,
	@SerializedName("2")
	StandAlone,
	@SerializedName("3")
	Fix,
	@SerializedName("4")
	Float,
}

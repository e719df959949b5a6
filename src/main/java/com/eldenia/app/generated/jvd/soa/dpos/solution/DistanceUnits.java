/*
 * Maps the JSON codes "0", "1" and "2" to meters and the two foot units. Codes start at "0" here,
 * while the other enums in this package start at "1".
 */
package com.eldenia.app.generated.jvd.soa.dpos.solution;

import com.google.gson.annotations.SerializedName;

// Enum for "DistanceUnits"
public enum DistanceUnits {
	@SerializedName("0")
	Meters,
	@SerializedName("1")
	USSurveyFeet,
	@SerializedName("2")
	InternationalFeet,
}

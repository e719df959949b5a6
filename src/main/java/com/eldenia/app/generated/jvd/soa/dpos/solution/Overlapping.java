/*
 * Gson maps the JSON codes "1" and "2" to the ACK and NACK constants.
 */
package com.eldenia.app.generated.jvd.soa.dpos.solution;

import com.google.gson.annotations.SerializedName;

// Enum for "Overlapping"
public enum Overlapping {
	@SerializedName("1")
	ACK,
	@SerializedName("2")
	NACK,
}

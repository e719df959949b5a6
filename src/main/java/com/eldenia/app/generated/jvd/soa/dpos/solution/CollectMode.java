/*
 * Lets Gson read and write the collect mode as the codes "1" to "3" instead of constant names.
 */
package com.eldenia.app.generated.jvd.soa.dpos.solution;

import com.google.gson.annotations.SerializedName;

// Enum for "CollectMode"
public enum CollectMode {
	@SerializedName("1")
	Base,
	@SerializedName("2")
	Common,
	@SerializedName("3")
	Bad,
}

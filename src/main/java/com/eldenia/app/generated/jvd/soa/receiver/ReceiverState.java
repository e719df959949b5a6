/*
 * Gson maps the JSON values "0", "1" and "2" to these constants.
 */
package com.eldenia.app.generated.jvd.soa.receiver;

import com.google.gson.annotations.SerializedName;

public enum ReceiverState {
	@SerializedName("0")Undetermined,
	@SerializedName("1")Connected,
	@SerializedName("2")Lost,
}

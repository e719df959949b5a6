/*
 * Three project states that Gson writes and reads as the strings 1, 2 and 3; any other string is
 * read as null.
 */
package com.eldenia.app.generated.JvdUserCenter.DPOS;

import com.google.gson.annotations.SerializedName;

public enum DposProjectDtoState {
    @SerializedName("1")
    Pending,

    @SerializedName("2")
    Ready,

    @SerializedName("3")
    Failed,
}

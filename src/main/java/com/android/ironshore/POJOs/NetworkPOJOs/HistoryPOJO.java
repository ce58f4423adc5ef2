/*
 * Carries a session token, which Gson writes under the JSON key "token".
 */
package com.android.ironshore.POJOs.NetworkPOJOs;

import com.google.gson.annotations.SerializedName;

public class HistoryPOJO {

    @SerializedName("token")
    String token;

    public HistoryPOJO(String token) {
        this.token = token;
    }
}

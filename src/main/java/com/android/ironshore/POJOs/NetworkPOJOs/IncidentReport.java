/*
 * Request body for reporting an incident at a location. Gson writes each field under its annotated
 * key, and latitude and longitude travel as strings, not numbers.
 */
package com.android.ironshore.POJOs.NetworkPOJOs;

import com.android.ironshore.util.StringConstants;
import com.google.gson.annotations.SerializedName;

public class IncidentReport {

    @SerializedName("token")
    private String token;

    @SerializedName("clientId")
    private String clientId;

    @SerializedName("Lat")
    private String lat;

    @SerializedName("Lon")
    private String lon;

    @SerializedName("Version")
    private String version;

    @SerializedName("testmode")
    private String testMode;


    public IncidentReport(String token, String location_lat, String location_lon, boolean isTest) {
        this.token = token;
        // Client id and version are set here rather than taken from the caller, so every report
        // built by this constructor carries the same values.
        this.clientId = StringConstants.CLIENT_ID;
        this.lat = location_lat;
        this.lon = location_lon;
        this.version = "1.0.9";
        // The flag is sent as the text "true" or "false", so the server receives a JSON string,
        // not a JSON boolean.
        this.testMode = Boolean.toString(isTest);
    }
}

/*
 * Request body that sends one image for an incident, together with a token. Gson writes each field
 * under its annotated key, so the Java names differ from the JSON names "MIMEtype" and
 * "Base64Image".
 */
package com.android.ironshore.POJOs.NetworkPOJOs;

import com.google.gson.annotations.SerializedName;

public class IncidentPhoto {

    @SerializedName("token")
    private String token;

    @SerializedName("incidentId")
    private String incidentId;

    @SerializedName("MIMEtype")
    private String mimeType;

    @SerializedName("Base64Image")
    private String base64Image;

    public IncidentPhoto(String token, String incidentId, String base64Image) {
        this.token = token;
        this.incidentId = incidentId;
        // The MIME type is set to PNG whatever image data the caller passes in.
        mimeType = "image/png";
        this.base64Image = base64Image;
    }

}

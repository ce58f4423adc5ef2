package com.android.ironshore.POJOs.ResponsePOJOs;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One reported incident as the history call answers it. The list shows its date as day and month.
 */
public class IncidentHistory {

    @SerializedName("incidentId")
    private String incidentId;

    @SerializedName("date")
    private Date date;

    @SerializedName("address")
    private String address;

    public String getIncidentId() {
        return incidentId;
    }

    public String getDay() {
        return new SimpleDateFormat("dd", Locale.getDefault()).format(date);
    }

    public String getMonth() {
        return new SimpleDateFormat("MMM", Locale.getDefault()).format(date);
    }

    public String getAddress() {
        return address;
    }
}

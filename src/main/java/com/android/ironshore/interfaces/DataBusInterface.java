package com.android.ironshore.interfaces;

/**
 * Receives incident report data and a photo source to upload.
 */
public interface DataBusInterface {

    void incidentReportData(String reportData);
    void uploadPhoto(String source);
}

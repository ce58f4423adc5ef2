package com.android.ironshore.interfaces;

/**
 * Receives the id of a reported incident, and requests to upload a photo to an incident.
 */
public interface DataBusInterface {

    void incidentReportData(String incidentId);
    void uploadPhoto(String incidentId);
}

/*
 * Collects the alerts of one check as JSON objects with SEVERITY, DESCRIPTION, TYPE, PREVIOUSVALUE
 * and NEWVALUE keys in a single array. Adding any alert marks the event as failed, and nothing
 * here resets that flag. Callers can log each alert or ask whether any alert's severity lies above
 * a given level.
 */
package net.fenmetor.hackguardenterprise.logic.worker.event;

import net.fenmetor.hackguardenterprise.logging.AppLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkerEvent {

    public JSONArray events;
    public boolean isFailedEvent = false;

    public WorkerEvent(){
        events = new JSONArray();
    }

    /**
     * With org.json, passing null as previousValue or newValue leaves that key out of the object.
     * A JSONException skips the remaining puts, but the partial object is still appended.
     */
    public void addFailure(int severity, int errorDescription, String type, Object previousValue, Object newValue) {
        isFailedEvent = true;
        JSONObject json = new JSONObject();
        try {
            json.put("SEVERITY", severity);
            json.put("DESCRIPTION", errorDescription);
            json.put("TYPE", type);
            json.put("PREVIOUSVALUE", previousValue);
            json.put("NEWVALUE", newValue);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        events.put(json);
    }

    public void addTestFailAlert() {
        isFailedEvent = true;
        JSONObject json = new JSONObject();
        try {
            json.put("SEVERITY", WorkerEventSeverity.INFO.getValue());
            json.put("DESCRIPTION", AlertConstants.ERROR_TEST);
            json.put("TYPE", "DEMO");
            json.put("PREVIOUSVALUE", "0"); //default value
            json.put("NEWVALUE", "1"); //manipulated value
        }catch (JSONException e) {
            e.printStackTrace();
        }
        events.put(json);
    }

    public boolean isFailedEvent(){
        return isFailedEvent;
    }

    public void logString() {
        // A JSONException ends the loop, so the events after it are not logged.
        try {
            for (int i = 0; i < events.length(); i++) {
                AppLogger.log(((JSONObject) events.get(i)).toString());
            }
        } catch (JSONException e) {
            //ignore
        }
    }

    /**
     * The comparison is strict: with MEDIUM (2), an alert of SEVERITY 3 returns true and one of
     * SEVERITY 2 does not. Alerts without a SEVERITY key are passed over.
     */
    public boolean containsSeverityWorseThan(WorkerEventSeverity alertSeverity) {

        for (int i = 0; i < events.length(); i++) {
            try {
                JSONObject json = (JSONObject) events.get(i);

                if (json != null) {
                    if (json.has("SEVERITY")) {
                        if (alertSeverity.isSeverityLessThan((Integer)json.get("SEVERITY"))) {
                            return true;
                        }
                     }
                }
            } catch (JSONException e) {
                //a malformed event is reported as an alert rather than failing silently
                e.printStackTrace();
                return true;
            }
        }

        return false;
    }

}

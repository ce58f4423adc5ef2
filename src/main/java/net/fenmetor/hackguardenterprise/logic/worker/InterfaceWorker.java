/*
 * Contract for a check: runCheck runs it, getLatestResults returns results.
 */
package net.fenmetor.hackguardenterprise.logic.worker;

import org.json.JSONArray;

public interface InterfaceWorker {

    public boolean runCheck();
    public JSONArray getLatestResults();
}

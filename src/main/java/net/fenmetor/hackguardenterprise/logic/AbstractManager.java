/*
 * Base for managers that own an array of workers. runChecks runs each worker's check, and
 * getLatestResults flattens each worker's result array into one JSON array. A subclass must fill
 * workers in its constructor, since both methods loop over it.
 */
package net.fenmetor.hackguardenterprise.logic;

import android.content.Context;

import net.fenmetor.hackguardenterprise.logic.worker.Worker;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class AbstractManager implements InterfaceManager {
	public Worker[] workers;

	private Context context;

	public AbstractManager(Context context) {
		this.context = context;
	}

	/* (non-Javadoc)
	 * @see net.fenmetor.hackguardenterprise.logic.InterfaceManager#runChecks()
	 */
	@Override
	public boolean runChecks() {
		boolean allPassed = true;
		// No early exit, so every worker runs after a failure. The result is true only if all
		// pass, and an empty array gives true.
		for (Worker worker : workers) {
			if (!worker.runCheck()) {
				allPassed = false;
			}
		}
		return allPassed;
	}

	private void storeResults() {
		getLatestResults();
	}

	/* (non-Javadoc)
	 * @see net.fenmetor.hackguardenterprise.logic.InterfaceManager#getLatestResults()
	 */
	@Override
	public JSONArray getLatestResults() {
		JSONArray arr = new JSONArray();
		for (Worker worker : workers) {
			JSONArray w_arr = worker.getLatestResults();
			// A worker with no result yet returns null and adds nothing.
			if (w_arr != null) {
				if (w_arr.length() > 0) {
					for (int i = 0; i < w_arr.length(); i++) {
						try {
							arr.put(w_arr.get(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return arr;
	}
}

package net.fenmetor.hackguardenterprise.logic;

import org.json.JSONArray;

/**
 * In AbstractManager, runChecks is true only when every worker's check passed.
 */
public interface InterfaceManager {
	
	/**
	 * Run the checks
	 * Loop through each worker and run its check
	 * @return true or false depending on the results
	 */
	public abstract boolean runChecks();

	/**
	 * 
	 * @return latest results from all the workers
	 */
	public abstract JSONArray getLatestResults();

}

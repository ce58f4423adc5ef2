/*
 * Manager with a single CheckSumWorker, which compares hashes of the app's mapped files, assets
 * and apk entries with a stored baseline.
 */
package net.fenmetor.hackguardenterprise.logic;

import android.content.Context;

import net.fenmetor.hackguardenterprise.logic.worker.CheckSumWorker;
import net.fenmetor.hackguardenterprise.logic.worker.Worker;

public class CheckSumManager extends AbstractManager {
	
	public CheckSumManager(Context context) {
		super(context);
		workers = new Worker[] { new CheckSumWorker(context) };
	}
}

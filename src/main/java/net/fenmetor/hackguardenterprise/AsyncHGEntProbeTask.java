/*
 * Runs one status check on the given SecurityManager, passing false, on a background thread. The
 * task returns no result and publishes no progress.
 */
package net.fenmetor.hackguardenterprise;

import android.os.AsyncTask;
import android.util.Log;

import net.fenmetor.hackguardenterprise.logic.SecurityManager;

public class AsyncHGEntProbeTask extends AsyncTask {
	private static AsyncHGEntProbeTask mInstance;
	private boolean running = true;
	private SecurityManager securityManager;
	
	public AsyncHGEntProbeTask(SecurityManager securityManager) {
		this.securityManager = securityManager;
	}

	@Override
	protected void onProgressUpdate(Object... values) {
	}

	@Override
	protected Object doInBackground(Object... params) {
		Log.v("START","START");
		securityManager.checkSystemAndDisplayStatus(false);
		return null;
	}

	public void stop() {
		running = false;
	}
}

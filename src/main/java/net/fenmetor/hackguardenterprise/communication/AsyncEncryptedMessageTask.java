/*
 * Runs the messenger's encrypted send on a background thread, passing the task arguments straight
 * through and returning its response string or null.
 */
package net.fenmetor.hackguardenterprise.communication;

import android.os.AsyncTask;

public class AsyncEncryptedMessageTask extends AsyncTask {
	private HGProbeMessenger messenger;
	
	public AsyncEncryptedMessageTask(HGProbeMessenger messenger) {
		 this.messenger = messenger;
	}

	@Override
	protected Object doInBackground(Object... args) {
		return (this.messenger.encryptedMessageToHGServer(args));
	} 
}

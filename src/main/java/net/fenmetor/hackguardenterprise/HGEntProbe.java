/*
 * Holds one lazily created probe. When started with a context, it builds a SecurityManager, asks
 * the messenger manager to check its handshake, and runs an immediate status check with true. It
 * then schedules one more check with false to run 300 ms later on a Handler. The started flag
 * stops a second start from repeating this set-up until stop clears it.
 */
package net.fenmetor.hackguardenterprise;

import android.content.Context;
import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

import net.fenmetor.hackguardenterprise.communication.HGProbeMessengerManager;
import net.fenmetor.hackguardenterprise.communication.NetworkConstants;
import net.fenmetor.hackguardenterprise.logging.AppLogger;
import net.fenmetor.hackguardenterprise.logic.SecurityManager;
import net.fenmetor.hackguardenterprise.logic.worker.event.WorkerEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HGEntProbe {
	private static HGEntProbe mInstance;

	private Timer timer;
	private SecurityManager securityManager;
	private HGProbeMessengerManager hgMessengerMgr;

	private Handler timerHandler;
	private Runnable timerRunnable;
	private TimerTask timerTask;
	private Context mainContext;
	
	private boolean started = false;
	
	protected HGEntProbe() {

	}

	public static HGEntProbe getInstance() {
		if (mInstance == null) {
			mInstance = new HGEntProbe();
		}
		return mInstance;
	}

	/**
	 * Start probe with parent context
	 * 
	 * @param mainContext
	 */
	public void start(Context mainContext) {
		if (!this.started) {
			this.mainContext = mainContext;
			this.started = true;
			
			timer = new Timer();
			securityManager = new SecurityManager(mainContext);
			hgMessengerMgr = HGProbeMessengerManager.getInstance(mainContext);
			hgMessengerMgr.checkHandShake();

			securityManager.checkSystemAndDisplayStatus(true);

			// A Handler made with no Looper argument binds to the calling thread's looper. So
			// start must run on a thread that has one, and the delayed check runs on that same
			// thread.
			timerHandler = new Handler();
			timerRunnable = new Runnable() {

				@Override
				public void run() {
					AppLogger.log("CHECK SYSTEM", "check system");
					securityManager.checkSystemAndDisplayStatus(false);
				}
			};

			// Posted once only: the runnable does not post itself again.
			timerHandler.postDelayed(timerRunnable, 300L);
		}
	}

	public void sendDemoAlert() {
		WorkerEvent demoEvent = new WorkerEvent();
		demoEvent.addTestFailAlert();
		JSONArray events = demoEvent.events;
		for (int i = 0; i < events.length(); i++) {
			try {
				JSONObject event = (JSONObject) events.get(i);
				HGProbeMessengerManager msgMgr = HGProbeMessengerManager
						.getInstance(mainContext);
				// The timestamp is in whole seconds, for example 12345 ms becomes 12.
				event.put(NetworkConstants.TIMESTAMP, System.currentTimeMillis() / 1000);
				msgMgr.sendMessage(event, NetworkConstants.CHECKSUM_WORKER_URL_PATH, NetworkConstants.APP_EVENT);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * started is reset only if start created the handler and runnable. The timer and task are
	 * cancelled whenever they are set.
	 */
	public void stop() {
		if (timerHandler!= null && timerRunnable != null){
			timerHandler.removeCallbacks(timerRunnable);
			this.started = false;
			AppLogger.log("TIMER HANDLER REMOVED CALLBACKS");
		}
	
		
		if (timerTask != null)
			timerTask.cancel();
		if (timer != null)
			timer.cancel();
	}
}

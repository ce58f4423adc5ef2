package net.fenmetor.hackguardenterprise.communication;

import android.content.Context;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends encrypted messages to the server, queueing them for a later retry when no handshake is available
 * or the server answers with an error.
 */
public class HGProbeMessengerManager {

    //----------------------------------------
    // Private Members
    //----------------------------------------
    private Context context;
    private HGProbeMessenger messenger;

    private static final long HANDSHAKE_RETRY_MILLIS = 10000L;

    private Thread queueThread = null;
    /**
     * Each entry is {message, action, data}. The worker thread reads them in that order and skips
     * any entry of another length.
     */
    private ConcurrentLinkedQueue<Object[]> fifo = new ConcurrentLinkedQueue<>();


    //---------------------------------------------
    // Singleton
    //---------------------------------------------
    private static HGProbeMessengerManager mInstance= null;

    protected HGProbeMessengerManager() {
    }

    /**
     * Only the first call's context is kept. Later calls return the same instance and ignore their
     * argument.
     */
    public static synchronized HGProbeMessengerManager getInstance(Context context){
        if(null == mInstance){
            mInstance = new HGProbeMessengerManager();
            mInstance.setup(context);
        }

        return mInstance;
    }

    private void setup(Context context) {
        this.context = context;

        messenger = new HGProbeMessenger(this.context);
    }

    //---------------------------------------------
    // Public Methods
    //---------------------------------------------
    public void checkHandShake(){
        // With a handshake a ping is sent. Otherwise a handshake is started only while the network
        // is up, and nothing is queued.
        if (messenger.haveAccessAndAuthentication(context)) {
            messenger.sendPing();
        } else {
            if (HGProbeMessenger.isNetworkConnected(context)){
                messenger.asyncServerHandShake();
            }
        }
    }

    /**
     * When a handshake exists, message is changed in place by adding the app ID. The same object
     * is queued if the send fails.
     */
    public void sendMessage(JSONObject message, String action, String data) {
        boolean processed = false;

        if (messenger.haveAccessAndAuthentication(context)) {
            try {
                //ensure the AppID is in the message
                message.put(NetworkConstants.APPID, messenger.appIdValue);
            } catch (JSONException ignored) {}

            String response = messenger.asyncEncryptedMessageToHGServer(message, action, data);
            // A null or empty reply, or JSON with a top-level "error" key, counts as a failure, so
            // the message is queued below.
            if ((null == response) || (0 == response.length()) || (checkResponseHasError(response))) {
                //Do nothing and fall down to process once we have a handshake
            } else {
                processed = true;
            }
        }

        if (! processed ) {
            synchronized (this) {
                //We do not have a handshake or had an error in our message send...do it again later...
                fifo.offer(new Object[]{message, action, data});

                // At most one worker runs at a time. If it is still alive, the new entry is left
                // for it to pick up: under this lock it either sees the entry or has cleared
                // queueThread.
                if (null == queueThread || !queueThread.isAlive()) {
                    queueThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            while (!queueEmptied()) {
                                // Items are polled only after a handshake. The reply to a retried send
                                // is not checked, so each item is sent once more and then dropped.
                                if (messenger.haveAccessAndAuthentication(context)) {
                                    Object[] item = fifo.poll();
                                    if (item.length == 3) {
                                        messenger.asyncEncryptedMessageToHGServer((JSONObject) item[0], item[1].toString(), item[2].toString());
                                    }
                                } else {
                                    if (HGProbeMessenger.isNetworkConnected(context)){
                                        messenger.asyncServerHandShake();
                                    }
                                    // Gives the handshake time before asking again, instead of
                                    // starting a new one on every turn of the loop.
                                    try {
                                        Thread.sleep(HANDSHAKE_RETRY_MILLIS);
                                    } catch (InterruptedException e) {
                                        return;
                                    }
                                }
                            }
                        }
                    });
                    queueThread.start();
                }
            }
        }

    }

    //----------------------------------------
    // Private Methods
    //----------------------------------------
    /**
     * The worker's exit check, under the same lock as the offer in sendMessage.
     */
    private synchronized boolean queueEmptied() {
        if (fifo.isEmpty()) {
            queueThread = null;
            return true;
        }
        return false;
    }

    private boolean checkResponseHasError(String response) {
        // A null reply or non-JSON text counts as no error. Only a key named exactly "error"
        // counts.
        boolean ret = false;
        if (null != response) {
            try {
                JSONObject json = new JSONObject(response);
                for(Iterator<String> iter = json.keys(); iter.hasNext();) {
                    String key = iter.next();
                    if (key.equals("error")) {
                        ret = true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }


}

/*
 * Talks JSON over HTTPS to a fixed server. A two-step handshake sets up a session id and a
 * symmetric key, and later messages are encrypted with that key and tagged with the session id.
 * serverHandShake posts the app id and receives a server key and session id. It then sends device
 * and app data plus a freshly generated key, all encrypted under the server key, and decrypts the
 * reply with the new key and the returned IV to get the access token. The session id, IV and key
 * live in fields and in the default shared preferences, so haveAccessAndAuthentication can restore
 * them.
 */
package net.fenmetor.hackguardenterprise.communication;

import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;

import javax.net.ssl.HttpsURLConnection;

import net.fenmetor.hackguardenterprise.communication.https.SSLContextManager;
import net.fenmetor.hackguardenterprise.data.manager.AppDataManager;
import net.fenmetor.hackguardenterprise.data.manager.DeviceDataManager;
import net.fenmetor.hackguardenterprise.data.model.AppData;
import net.fenmetor.hackguardenterprise.logging.AppLogger;
import net.fenmetor.hackguardenterprise.utils.Crypto;
import net.fenmetor.hackguardenterprise.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class HGProbeMessenger {

	private ServiceConnection serviceConnection;
	private boolean isBound = false;

	/**
	 * Session id decrypted from the second handshake reply. It is sent as the session field of
	 * every encrypted message.
	 */
	private String accessToken = null;
	/**
	 * Read once at construction and sent with the handshake, update and ping messages.
	 */
	public String appIdValue = null;
	/**
	 * IV from the second handshake reply. It is used to decrypt that reply and is persisted
	 * together with the key.
	 */
	private String finalIV = null;
	/**
	 * Key generated locally during the handshake and sent to the server inside the encrypted
	 * device data. Every later encrypted message uses it.
	 */
	private String finalEncryptToken = null;
	private Context context;

	public HGProbeMessenger(Context context) {
		this.context = context;
		this.appIdValue = Util.getAppId(context);
	}

	/**
	 * Blocks the calling thread until the background send returns. Interruption or task failure
	 * gives null. The send runs on the thread pool, not the serial executor, so a caller that is
	 * itself a task, such as AsyncHGEntProbeTask's check, does not wait on itself.
	 */
	public String asyncEncryptedMessageToHGServer(JSONObject msgJSON,
			String urlString, String probeActionName) {

		try {
			Object rtnObject = new AsyncEncryptedMessageTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new Object[] { msgJSON, urlString,
							probeActionName }).get();
			// A null task result, which covers any failure inside the send, is passed on as null.
			if (rtnObject != null)
				return rtnObject.toString();
			else
				return null;

		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String encryptedMessageToHGServer(Object[] args) {

		// The arguments arrive in the order message, URL path, action name. Any other count
		// returns null without sending.
		if (args.length != 3) {
			return null;
		}

		JSONObject msgJSON = (JSONObject) args[0];
		String urlString = (String) args[1];
		String probeActionName = (String) args[2];

		try {
			// Crypto.encrypt returns the encrypted fields as a map. The action, the session id
			// and, when present, the plaintext app id are added next to them as plain fields.
			HashMap<String, String> encryptedData = Crypto.encrypt(
					msgJSON.toString(), finalEncryptToken);
			encryptedData.put(NetworkConstants.ACTION, probeActionName);
			encryptedData.put(NetworkConstants.SESSIONID, accessToken);

			if (msgJSON.has(NetworkConstants.APPID))
				encryptedData.put(NetworkConstants.APPID, msgJSON.getString(NetworkConstants.APPID));

			return sendMessageToHGServer(new JSONObject(encryptedData),
					urlString);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Posts the JSON body and returns the response text. Any non-200 answer or exception gives
	 * null.
	 */
	private String sendMessageToHGServer(JSONObject msgJSON, String urlString) {

		HttpsURLConnection urlConnection = null;
		BufferedReader br = null;
		String line;
		StringBuilder sb = null;
		try {

			// The path is appended to a fixed base, so "api/ping" goes to the server's api/ping
			// endpoint.
			String url = "https://hg-server.example/" + urlString;
			urlConnection = (HttpsURLConnection) new URL(url).openConnection();
			// Uses the socket factory of the shared SSL context rather than the platform default.
			// This is where the key, certificate and algorithm exceptions caught below can come
			// from.
			urlConnection.setSSLSocketFactory(SSLContextManager.getInstance()
					.getContext().getSocketFactory());
			// Redirects are not followed, so a 3xx answer takes the non-OK branch and returns
			// null.
			urlConnection.setInstanceFollowRedirects(false);
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setRequestProperty("Content-Type", "application/json");
			urlConnection.setRequestProperty("Accept", "application/json");
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("charset", "utf-8");
			urlConnection.setRequestProperty("Content-Length",
					Integer.toString(msgJSON.toString().length()));
			urlConnection.setUseCaches(false);
			OutputStreamWriter wr = new OutputStreamWriter(
					urlConnection.getOutputStream());
			wr.write(msgJSON.toString());
			wr.flush();
			wr.close();
			AppLogger.log("SENT MESSAGE");

			sb = new StringBuilder();
			// Only a 200 answer yields a body. Each line is read as UTF-8 with a newline appended,
			// so the result ends with a newline.
			if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
				br = new BufferedReader(new InputStreamReader(
						urlConnection.getInputStream(), "utf-8"));
				while ((line = br.readLine()) != null) {
					sb.append(line + "\n");
				}
				br.close();
				return sb.toString();
			} else {
				AppLogger.log("RESPONSE CODE NOT HTTP OK - messenger");
				return null;
			}
		} catch (IOException e) {
			AppLogger.logError("URLCONNECTION ERROR", e.toString());
		} catch (KeyManagementException exception) {
			AppLogger.logError("URLCONNECTION ERROR", exception.toString());
		} catch (CertificateException exception) {
			AppLogger.logError("URLCONNECTION ERROR", exception.toString());
		} catch (KeyStoreException exception) {
			AppLogger.logError("URLCONNECTION ERROR", exception.toString());
		} catch (NoSuchAlgorithmException exception) {
			AppLogger.logError("URLCONNECTION ERROR", exception.toString());
		} catch (Exception exception) {
			// Any other exception is logged under a separate tag. Every failure path returns null.
			AppLogger.logError("URLCONNECTION ERROR2", exception.toString());
		}
		return null;
	}

	/**
	 * Runs the handshake on AsyncTask's default serial executor and returns at once. The session
	 * fields are not set yet when this call returns.
	 */
	public void asyncServerHandShake() {
		new AsyncTask() {

			@Override
			protected Object doInBackground(Object... args) {
				serverHandShake();
				return null;
			}

		}.execute();
	}

	private void serverHandShake() {
		// When offline, the handshake is skipped and any loaded credentials stay as they are.
		if (!isNetworkConnected(context)) {
			AppLogger.logError("Network", "Connection Down");
		} else {
			try {
				// Step one sends the fixed begin-handshake JSON, plus the app id, unencrypted.
				JSONObject handShakeJSON = new JSONObject(
						NetworkConstants.BEGIN_HANDSHAKE_JSON_STRING);
				handShakeJSON.put(NetworkConstants.APPID, appIdValue);
				// Both handshake steps post to the same path.
				String serverResponse = sendMessageToHGServer(handShakeJSON,
						NetworkConstants.BEGIN_HANDSHAKE_URL_PATH);

				// A null response makes this throw, and the catches below log it, leaving the
				// session fields unchanged.
				JSONObject encryptJSON = new JSONObject(serverResponse);

				if (checkResponse(NetworkConstants.BEGIN_HANDSHAKE, encryptJSON)) {
					AppData appData = AppDataManager.getAppData(context,
							context.getPackageName());
					JSONObject appJson = appData.toJSON();
					JSONObject deviceJson = DeviceDataManager
							.getDeviceData(context);

					// App fields are merged into the device JSON. A key present in both ends up
					// with the app value.
					Iterator<String> keys = appJson.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						deviceJson.put(key, appJson.get(key));
					}

					// The field is replaced with a new key before the second step runs. If that
					// step fails, the field keeps this key without a matching session.
					finalEncryptToken = Crypto.generateKeyString();
					deviceJson.put(NetworkConstants.ENCRYPT_TOKEN, finalEncryptToken);
					deviceJson.put("LAST_LAUNCH", System.currentTimeMillis());

					String encryptToken = encryptJSON.getString(NetworkConstants.ENCRYPT_TOKEN);
					String sessionId = encryptJSON.getString(NetworkConstants.SESSIONID);

					// Step two encrypts the merged data with the key the server sent in step one.
					// It is tagged with the second-handshake action, the step-one session id and
					// the app id.
					HashMap<String, String> encryptedData = Crypto.encrypt(
							deviceJson.toString(), encryptToken);
					encryptedData.put(NetworkConstants.ACTION, NetworkConstants.SECOND_HANDSHAKE);
					encryptedData.put(NetworkConstants.SESSIONID, sessionId);
					encryptedData.put(NetworkConstants.APPID, appIdValue);
					serverResponse = sendMessageToHGServer(new JSONObject(
							encryptedData), NetworkConstants.BEGIN_HANDSHAKE_URL_PATH);

					encryptJSON = new JSONObject(serverResponse);
					if (checkResponse(NetworkConstants.SECOND_HANDSHAKE, encryptJSON)) {
						// The reply's data field is decrypted with the local key and the reply's
						// IV. The session id inside it becomes the access token.
						String data = encryptJSON.getString(NetworkConstants.DATA);
						finalIV = encryptJSON.getString(NetworkConstants.IV);
						String dataStr = Crypto.decrypt(data,
								finalEncryptToken, finalIV);

						JSONObject dataObj = new JSONObject(dataStr);
						accessToken = dataObj.getString(NetworkConstants.SESSIONID);

						// Persisting the values lets a later process restore the session through
						// haveAccessAndAuthentication.
						saveSessionId(accessToken);
						saveEncryptAndIV(finalIV, finalEncryptToken);

					}
				}

			} catch (JSONException je) {
				je.printStackTrace();
				AppLogger.log("ERROR MESSENGER");
			} catch (Exception e) {
				e.printStackTrace();
				AppLogger.log("ERROR MESSENGER");
			}
		}
	}

	/**
	 * Returns true for either handshake action name and false for any other. The response object
	 * is not examined.
	 */
	private boolean checkResponse(String action, JSONObject responseJSON) {

		boolean rtnBool = false;

		switch (action) {

		case NetworkConstants.BEGIN_HANDSHAKE:
			rtnBool = true;
			break;

		case NetworkConstants.SECOND_HANDSHAKE:
			rtnBool = true;
			break;

		}
		return rtnBool;
	}

	/**
	 * Sends the same merged app and device JSON as the handshake, plus the current time in
	 * milliseconds and the app id, encrypted to api/update. It blocks until the reply arrives. The
	 * JSONException it throws comes from building the payload, not from reading the reply.
	 */
	public void sendUpdate() throws JSONException {
		AppData appData = AppDataManager.getAppData(context, context.getPackageName());
		JSONObject appJson = appData.toJSON();
		JSONObject deviceJson = DeviceDataManager.getDeviceData(this.context);

		Iterator<String> keys = appJson.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			deviceJson.put(key, appJson.get(key));
		}

		deviceJson.put("LAST_LAUNCH", System.currentTimeMillis());
		deviceJson.put(NetworkConstants.APPID, this.appIdValue);

		String responseStr = asyncEncryptedMessageToHGServer(deviceJson,
				"api/update", NetworkConstants.UPDATE);
		if (responseStr != null && responseStr.length() > 0) {
			String errorString = "";
			try {
				JSONObject responseJSON = new JSONObject(responseStr);

				for (Iterator<String> iterator = responseJSON.keys(); iterator
						.hasNext();) {
					String key = iterator.next();
					if (key.equals("error"))
						errorString = responseJSON.getString(key);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends the app id as an encrypted ping and blocks the calling thread until the reply, which
	 * decides the next step.
	 */
	public void sendPing() {
		JSONObject pingJSON = new JSONObject();
		try {
			pingJSON.put(NetworkConstants.APPID, this.appIdValue);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String responseStr = asyncEncryptedMessageToHGServer(pingJSON,
				"api/ping", NetworkConstants.PING);
		if (responseStr != null && responseStr.length() > 0) {
			String errorString = "";
			try {
				JSONObject responseJSON = new JSONObject(responseStr);

				// Scans the reply's keys for "error". A reply that is not valid JSON leaves
				// errorString empty and so counts as success.
				for (Iterator<String> iterator = responseJSON.keys(); iterator
						.hasNext();) {
					String key = iterator.next();
					if (key.equals("error"))
						errorString = responseJSON.getString(key);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// A non-empty error starts a new handshake; otherwise the device data is refreshed. A
			// null or empty reply also leads to a new handshake, in the else branch below.
			if (!errorString.equals("")) {
				// handshake failed, try to reauthenticate
				asyncServerHandShake();
			} else {
				try {
					sendUpdate();
				} catch (JSONException e) {
					AppLogger.logError("error", "jsonexception send update");
				}
			}
		} else {
			// handshake failed, try to reauthenticate
			asyncServerHandShake();
		}

	}

	/**
	 * Reloads the stored session id, IV and key into the fields. It then reports true only when
	 * the device is online and a non-null session id is held.
	 */
	public boolean haveAccessAndAuthentication(Context context) {
		boolean haveAuth = false;
		loadSessionId();
		loadEncryptAndIV();

		if (isNetworkConnected(context)) {
			if (accessToken != null && accessToken != "") {
				haveAuth = true;
			}
		}
		return haveAuth;
	}

	private void loadSessionId() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this.context);
		String restoredText = settings.getString("HGEntProbeSessionId", "");

		// If the key is absent, getString returns the same empty literal passed as the default, so
		// the field keeps its current value.
		if (restoredText != null && restoredText != "") {
			accessToken = restoredText;
		}
	}

	private void loadEncryptAndIV() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this.context);

		String ivString = settings.getString("HGEntProbeIV", "");
		if (ivString != null && ivString != "") {
			finalIV = ivString;
		}

		String encryptString = settings.getString("HGEntProbeEncrypt", "");
		if (encryptString != null && encryptString != "") {
			finalEncryptToken = encryptString;
		}
	}

	/**
	 * Both values go into the default preferences file, with a commit after each put.
	 */
	private void saveEncryptAndIV(String iv, String token) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this.context);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString("HGEntProbeIV", iv);
		editor.commit();

		editor.putString("HGEntProbeEncrypt", token);
		editor.commit();
	}

	private void saveSessionId(String sessionId) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this.context);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString("HGEntProbeSessionId", sessionId);
		editor.commit();
	}

	/**
	 * Returns true when any Wi-Fi or mobile network is both connected and available. Other network
	 * types are ignored, and a null context, manager or network list gives false.
	 */
	public static boolean isNetworkConnected(Context context) {

		if (context == null) {
			return false;
		}

		boolean result = false;
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connMgr != null) {
			NetworkInfo[] networks = connMgr.getAllNetworkInfo();

			if (networks == null) {
				return result;
			}
			for (NetworkInfo ni : networks) {
				if (ni.getTypeName().equalsIgnoreCase("WIFI"))
					if (ni.isConnected())
						if (ni.isAvailable())
							result = true;
				if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
					if (ni.isConnected())
						if (ni.isAvailable())
							result = true;
			}
		}
		return result;
	}
}

package net.fenmetor.hackguardenterprise.logic.worker;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.fenmetor.hackguardenterprise.communication.HGProbeMessengerManager;
import net.fenmetor.hackguardenterprise.communication.NetworkConstants;
import net.fenmetor.hackguardenterprise.logging.AppLogger;
import net.fenmetor.hackguardenterprise.logic.worker.event.AlertConstants;
import net.fenmetor.hackguardenterprise.logic.worker.event.WorkerEvent;
import net.fenmetor.hackguardenterprise.logic.worker.event.WorkerEventSeverity;
import net.fenmetor.hackguardenterprise.storage.DBStorage;
import net.fenmetor.hackguardenterprise.utils.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckSumWorker extends Worker {

	private String workerType = "CheckSum";
	
	//Holds the previously recorded file hashes
	private HashMap<String, String> latestMap;
	
	private WorkerEvent latestResultEvent = null;
	
	
	public CheckSumWorker(Context context) {
		super(context);
		// The inherited workertype "checksum" keys the WORKER_DATA and WORKER_EVENTS rows. The
		// field workerType "CheckSum" only labels failures inside events.
		this.workertype = "checksum";
	}

	@Override
	public boolean runCheck() {
		boolean ret = true;
		// With no baseline in memory or in the database, latestMap stays null. The first
		// comparison then reports nothing, and the current map becomes the stored baseline.
		HashMap<String, String> currentMap = getHashMap(context);
		HashMap<String, String> list;
		if (latestMap == null || latestMap.size() == 0) {
			list = getWorkerDataFromDB();
			latestMap = list;
			if (list == null || list.size() == 0) {
				latestMap = requestHashesFromServer();
			}
		}
		// When Util.isAppRunning is false, the check passes and the baseline is left unchanged,
		// although the hashes were already computed above.
		if (Util.isAppRunning(context)) {
			latestResultEvent = compareMapWithLatest(currentMap);
			// Only a missing baseline is replaced by the current map and stored. A change is
			// therefore reported on every run until the files match the baseline again.
			if (latestMap == null) {
				latestMap = currentMap;
				storeWorkerDataInDB();
			}
			storeWorkerEventsInDBAndServer(latestResultEvent);
				
			latestResultEvent.logString();
			
			// Any event with a severity worse than INFO fails the check.
			if (latestResultEvent.containsSeverityWorseThan(WorkerEventSeverity.INFO)) {
				ret = false;
			}
					

		}
		return ret;
	}

	/**
	 * Compares a Map with the currently stored map
	 * 
	 * @param theMap
	 * @return a WorkerEvent object which will contain JSON about
	 *         failures/anomalies
	 */
	private WorkerEvent compareMapWithLatest(HashMap<String, String> theMap) {
		// An empty current map gives one CRITICAL failure, and the comparisons below are skipped
		// once the event counts as failed.
		WorkerEvent event = new WorkerEvent();
		if (theMap == null || theMap.size() == 0) {
			event.addFailure(WorkerEventSeverity.CRITICAL.getValue(),AlertConstants.ERROR_NO_FILES_FOUND, workerType, String.valueOf(latestMap), theMap);
		}
		if ((!event.isFailedEvent()) && (latestMap != null)) {
			// count of items in hash map differs
			if (theMap.keySet().size() != latestMap.keySet().size()) {
				event.addFailure(WorkerEventSeverity.MEDIUM.getValue(), AlertConstants.ERROR_NUMBER_OF_FILES_DIFFERS, workerType, latestMap.toString(), theMap.toString());
			}
			// Added files are looked for whatever the counts, since one file removed and another
			// added leave them equal. With baseline {a,b} and current {a,c,d}, c and d are
			// reported as added. b is reported only by the last loop.
			for (String key : theMap.keySet()) {
				if (!latestMap.containsKey(key)) {
					AppLogger.log("Missing file is HERE", key);
					// construct JSON data to hold this info, and add it
					// to the event
					JSONObject json_obj = new JSONObject();

					try {
						json_obj.put(key, theMap.get(key));
						event.addFailure(WorkerEventSeverity.HIGH.getValue(), AlertConstants.ERROR_FILE_ADDED, workerType,
								key, json_obj.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}
			// There are more latest files than current files
			if (theMap.keySet().size() < latestMap.keySet().size()) {
				for (String key : latestMap.keySet()) {
					if (!theMap.containsKey(key)) {
						AppLogger.log("Missing file is", key);
						JSONObject json_obj = new JSONObject();

						try {
							json_obj.put(key, latestMap.get(key));
							event.addFailure(WorkerEventSeverity.HIGH.getValue(), AlertConstants.ERROR_FILE_REMOVED,
									workerType, json_obj.toString(), key);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
			// Iterate through latests files
			for (String key : latestMap.keySet()) {
				// current map does not contain the key
				if ((!theMap.containsKey(key)) && (!latestMap.get(key).equals("DNE"))) {

					// Keys stored as "DNE" were already missing at baseline, so their absence is
					// not reported again. A key removed in the branch above is reported a second
					// time here, at MEDIUM.
					JSONObject json_obj = new JSONObject();

					try {
						json_obj.put(key, latestMap.get(key));
						event.addFailure(WorkerEventSeverity.MEDIUM.getValue(),
								AlertConstants.ERROR_FILE_NO_LONGER_EXISTS, workerType, json_obj.toString(), key);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				// Current hash differs from latest hash
				if (theMap.get(key) != null) {
					if (latestMap.get(key) != null) {
						// Values compare as plain strings. A file that appears where "DNE" or "No
						// File" was recorded therefore counts as a CRITICAL hash change.
						if (!theMap.get(key).equals(latestMap.get(key))) {
							JSONObject json_obj_latest = new JSONObject();
							JSONObject json_obj_now = new JSONObject();
							try {
								json_obj_latest.put(key, latestMap.get(key));
								json_obj_now.put(key, theMap.get(key));
								
								event.addFailure(WorkerEventSeverity.CRITICAL.getValue(), AlertConstants.ERROR_FILE_HASH_DIFFERS, workerType,
										json_obj_latest.toString(), json_obj_now.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}
					}
				}
			}

		}
		return event;
	}
	
	/*
	 * SQL store worker events
	 */

	private void storeWorkerEventsInDBAndServer(WorkerEvent theEvent) {
		JSONArray array = theEvent.events;
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject json_obj = (JSONObject) array.get(i);
				
				if (json_obj != null) {
					if (json_obj.has("SEVERITY")) {
						// SEVERITY and DESCRIPTION must be Integers. Any other type throws a
						// ClassCastException, which is not caught here.
						int severity = (Integer) json_obj.get("SEVERITY");
						if (WorkerEventSeverity.INFO.isSeverityLessThan(severity)) {
							// Overwrites the oldest WORKER_EVENTS row instead of inserting one, so
							// the table never grows. If the table is empty, nothing is written.
							String query_str = String.format("UPDATE WORKER_EVENTS SET WORKERTYPE=?, EVENTTYPE=?, DETAILS=?, timestamp=current_timestamp WHERE ID in (SELECT ID FROM WORKER_EVENTS ORDER BY timestamp ASC LIMIT 1);");
							DBStorage db = DBStorage.getInstance(context);
							db.SQL(query_str, true, new String[] { 
									workertype, 
									WorkerEventSeverity.findByInt(severity).toString(),
									Integer.toString((Integer) json_obj.get("DESCRIPTION")),
							});
							
							
							// Send server messages
							HGProbeMessengerManager messengerManager = HGProbeMessengerManager.getInstance(context);
							// Seconds since the epoch, e.g. 5250 ms becomes 5. This changes the
							// same object held in events, so getLatestResults later includes
							// TIMESTAMP.
							json_obj.put(NetworkConstants.TIMESTAMP, ( System.currentTimeMillis() / 1000L ));
							messengerManager.sendMessage(json_obj, NetworkConstants.CHECKSUM_WORKER_URL_PATH, NetworkConstants.APP_EVENT);
						}
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	} 
	
	/**
	 * Formats the current time in GMT and parses it back, returning the Date text. Returns "" if
	 * parsing fails.
	 */
	private String getUTCTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		try {
			Date dt = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss").parse(sdf.format(new Date()));
	        return dt.toString();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return "";
	}


	private void storeWorkerDataInDB() {
	
		// Stored data that reads back empty or unparsable counts as absent, so another row is
		// inserted. Only the first row is ever read back.
		HashMap<String, String> list = getWorkerDataFromDB();
		
		if (list != null && list.size() != 0) {
			String query_str = String.format("UPDATE WORKER_DATA SET DATA=?, timestamp=current_timestamp WHERE WORKERTYPE=\"%s\";", workertype);
			
			JSONObject hashMap_json = new JSONObject(latestMap);
			DBStorage db = DBStorage.getInstance(context);
			db.SQL(query_str, true, new String[] { hashMap_json.toString() });
			
		} else {
			JSONObject hashMap_json = new JSONObject(latestMap);
			DBStorage db = DBStorage.getInstance(context);
			db.SQL("INSERT INTO WORKER_DATA (data, workertype) values (?, ?);", true, new String[] { hashMap_json.toString(), workertype } );
		}
		
 	} 
	
	private HashMap<String, String> getWorkerDataFromDB() {
		
		DBStorage db = DBStorage.getInstance(context);
		// Returns null when no row exists or when DATA is not a JSON object. DATA must be a
		// String, or the cast throws.
		JSONArray j_array = db.SQLQuery("WORKER_DATA", new String[] { "DATA" }, "workertype = ?", new String[] { workertype }, null, null, null, null);
		if (j_array != null && j_array.length() > 0) {
				try {
				String data =  (String) ((JSONObject) j_array.get(0)).get("DATA");
				return Util.jsonToMap(new JSONObject(data)); 
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	

	/**
	 * No hashes are fetched from a server.
	 * 
	 * @return always null
	 */
	private HashMap<String, String> requestHashesFromServer() {
		return null;
	}

	/**
	 * Does nothing.
	 * 
	 * @param theEvent
	 *            Worker Event
	 */
	private void sendWorkerEventsToServer(WorkerEvent theEvent) {
	}

	@Override
	public JSONArray getLatestResults() {
		// Null until runCheck has compared once. After that it returns the last event's own array,
		// not a copy.
		if (latestResultEvent == null) {
			return null;
		}
		return latestResultEvent.events;
	}

	/**
	 * Extracts each entry of the zip file to a temporary file and stores
	 * its SHA-256 checksum under the entry name.
	 * 
	 * @param zipFileName
	 * @param h
	 * @param c
	 * @return the given map with the entry hashes added
	 */

	private static HashMap<String, String> unzip(String zipFileName,
			HashMap<String, String> h, Context c) {
		// Every entry is written to one temp file in the app files directory, recreated for each
		// entry, so calls must not overlap.
		final int BUFFER = 1024;
		byte buffer[] = new byte[BUFFER];
		// Input Stream to read .zip filename, closed on every path out of the try
		try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFileName))) {

			String fn = c.getFilesDir().toString();
			String name = fn + File.separator + "hgprobetemp";

			File tempFile = new File(name);

			ZipEntry entry;
			// loop over entries in the zip file
			while ((entry = zis.getNextEntry()) != null) {
				int count;
				if (tempFile.exists()) {
					tempFile.delete();
				}
				tempFile.createNewFile();
				// the output is closed before the hash is stored, also when a read fails
				try (FileOutputStream fos = new FileOutputStream(tempFile)) {
					// Read out the data from the zip stream
					// until there is nothing left
					while ((count = zis.read(buffer)) > 0) {
						// ZipInputStream.read returns -1 at the end of the current entry, so each
						// temp file holds exactly one entry.
						fos.write(buffer, 0, count);
					}
				}

				// A directory entry gives an empty file and so gets the hash of zero bytes. Entry
				// names are relative, e.g. "classes.dex".
				h.put(entry.getName(), getSHA256ChecksumByStream(new FileInputStream(tempFile)));
			}

			zis.closeEntry();

		} catch (IOException e) {
			// On an IO error, entries hashed so far stay in the map and the rest are skipped.
			e.printStackTrace();
		}
		return h;
	}
	
	

	/**
	 * Method pulls all of the mapped .dex and .apk files from the current
	 * process and puts them in a HashMap with their file name and no checksum.
	 * 
	 * @return
	 */
	private static HashMap<String, String> getMapping() {
		// Returns an empty map if /proc/<pid>/maps cannot be read.
		HashMap<String, String> map_return = new HashMap<String, String>();
		String info = "/proc/" + android.os.Process.myPid() + "/maps";

		Log.v("MAP FILE", info);
		
		
		String line = null; // Init our string

		try {
			// Try to open the file.
			BufferedReader mappingFileStream = new BufferedReader(
					new FileReader(info));

			// Read the file until it is empty.
			while ((line = mappingFileStream.readLine()) != null) {
				// Pull only the file portions of the map file that contain '/'
				// and end with .dex or .apk
				if ((line.contains(File.separator))
						&& (line.endsWith(".dex") || line.endsWith(".apk"))) {
					// The path is the text after the last space. A line ending "0
					// /data/app/base.apk" gives the key "/data/app/base.apk". A path containing a
					// space keeps only its last part. A file mapped several times collapses into
					// one key.
					int spaceloc = line.lastIndexOf(" ") + 1;
					// Add the mapping to our HashMap
					map_return.put(line.substring(spaceloc), "");
				}

			}
			// Close the file stream.
			mappingFileStream.close();
		} catch (FileNotFoundException e) {
			// mapping file not exist
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return map_return;
	}

	/**
	 * Computes the hash map and logs the native library directory.
	 * @param context
	 */
	
	public static void sendToHackGuard(Context context){
		
		getHashMap(context);
		Log.e("libdirectory",context.getApplicationInfo().nativeLibraryDir);
	   
	}
	
	
	/**
	 * Writes one "name:hash" line per entry to a package-named file, replacing any old file. All
	 * exceptions are ignored.
	 */
	public static void saveToFile(Context c){
		try{
			HashMap<String, String> current =getHashMap(c);
			Log.e("libdirectory",c.getApplicationInfo().nativeLibraryDir);
		File file = new File("/mnt/sdcard/"+c.getPackageName()+".txt");
			if (!file.exists()) {
		        file.createNewFile();
		    } else {
		    	file.delete();
		    	file.createNewFile();
		    }
		BufferedWriter out = new BufferedWriter(new FileWriter(file));
		for (String k: current.keySet()){
		     // write each name-value-pair
			out.write(k+":"+current.get(k));
			out.newLine();
		}
		out.close();
		} catch (Exception e){}
	}
	
	
	/**
	 * Method that loads the mapped files, the asset files and the apk entries
	 * into a HashMap with their SHA-256 hashes. Mapped files that are
	 * directories are put in as "Directory", missing ones as "DNE".
	 * 
	 * @return
	 */
	public static HashMap<String, String> getHashMap(Context context) {

		// Keys come from mapped files, then assets, then apk entries. A later source with the same
		// key overwrites the earlier value. Possible values are a hex hash, "Directory", "DNE",
		// "No File" or "".
		HashMap<String, String> h;
		
		// Fill HashMap with every mapped file
		h = getMapping();

		// Place hashes into the HashMap only if file is not a directory
		for (String f : h.keySet()) {

			// check if file exists, if so, place hash in HashMap
			File test = new File(f);
			if (test.exists()) {
				if (test.isFile()) {
					// Replacing the value of an existing key is not a structural change, so it is
					// allowed while iterating keySet. Adding a key here would throw
					// ConcurrentModificationException.
					h.put(f, getSHA256Checksum(f));
				} else {
					// the file is a directory
					h.put(f, "Directory");
				}
			} else {
				// file does not exist
				h.put(f, "DNE");
			}
		}

		// Add asset files that end with .so, .dex, .apk, .xml or .jar
		h = addAssets("", h, context);
		
		/*
		 * Unzip the apk and check the checksums of its entries
		 */
	
		h= unzip(context.getApplicationInfo().publicSourceDir, h,context); 

		return h;
	}

	/*
	 * Method to add the asset directory files to the HashMap. They should come
	 * back hashed.
	 */
	private static HashMap<String, String> addAssets(String path,
			HashMap<String, String> h, Context context) {
		// Get asset list
		AssetManager asset = context.getAssets();

		try {
			// Pull all asset files into a String[]
			String[] files = asset.list(path);
			// AssetManager.list returns an empty array for a file, which is how files are told
			// apart from folders. An empty folder is handled like a file.
			if (files.length > 0) {


				// If the representation is not of a file add files below it
				for (String i : files) {
					// Keys are asset paths, e.g. folder "a" holding "b.xml" gives "a/b.xml". An
					// IOException drops only that subtree.
					h = addAssets(path.isEmpty() ? i : path + "/" + i, h, context);
				}
			} else {
				// If the representation is of a file add it to the HashMap but
				// only if it ends with .so, .dex, .apk, .xml or .jar
				if (path.endsWith(".so") || path.endsWith(".dex")
						|| path.endsWith(".apk") || path.endsWith(".xml")
						|| path.endsWith(".jar")) {
					// The asset is read through AssetManager.
					h.put(path, getSHA256ChecksumByStream(asset.open(path)));// where we put all the checksum
				}
			}
		} catch (IOException e) {
			// IO errors are ignored
		}

		return h;
	}

	/**
	 * 
	 * @param lFilename
	 * @return SHA-256 digest of the file, or null if it does not exist
	 * @throws Exception
	 */
	private static byte[] getCheckSumByteArray(String lFilename)
			throws Exception {
		File file = new File(lFilename);

		if (file.exists()) {
			return getCheckSumByteArrayByStream(new FileInputStream(lFilename));
		}
		return null;
	}

	/**
	 * Reads the stream to its end and closes it, also when a read fails.
	 */
	private static byte[] getCheckSumByteArrayByStream(InputStream fis)
			throws Exception {
		try (fis) {
			// Reading in 1024-byte chunks keeps memory use fixed, whatever the file size.
			byte[] buffer = new byte[1024];
			MessageDigest sha;
			sha = MessageDigest.getInstance("SHA-256");
			sha.reset();
			int nread = fis.read(buffer);
			while (nread != -1) {
				sha.update(buffer, 0, nread);

				nread = fis.read(buffer);
			}

			return sha.digest();
		}
	}

	/**
	 * 
	 * @param lFilename
	 * @return hex SHA-256 checksum, or "No File" if the file does not exist
	 */
	private static String getSHA256Checksum(String lFilename) {
		String result = "";
		try {
			byte[] b = getCheckSumByteArray(lFilename);
			if (b != null) {
				for (int i = 0; i < b.length; i++) {
					// Adding 0x100 forces three hex digits, and substring(1) keeps the last two so
					// leading zeros survive. Byte 0x0A becomes "10a", then "0a". A 32-byte digest
					// gives 64 characters.
					result += Integer.toString((b[i] & 0xff) + 0x100, 16)
							.substring(1);
				}
			} else {

				result = "No File";
			}
		} catch (Exception e) {
			// If reading fails, the result is "".
			e.printStackTrace();
		}
		return result;
	}

	private static String getSHA256ChecksumByStream(InputStream stream) {
		String result = "";
		try {
			byte[] b = getCheckSumByteArrayByStream(stream);
			for (int i = 0; i < b.length; i++) {
				result += Integer.toString((b[i] & 0xff) + 0x100, 16)
						.substring(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}

/*
 * Builds a map from names to lowercase hex SHA-256 digests for three sources: the paths listed in
 * this process's /proc maps file, each file under the app's assets, and each entry of the
 * installed APK. getHashMap drives it: getMapping supplies the first keys, each existing path is
 * hashed by file, then addAssets and unzip add their keys to the same map in that order, so a
 * later source overwrites an equal key. Both digest helpers share one stream routine. saveToFile
 * writes the finished map out as key:value lines.
 */
package net.fenmetor.hackguardenterprise.logic.worker;

import android.content.Context;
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
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Hasher {

    /**
     * Each entry is copied to one reused temp file in the app's files directory and hashed from
     * there, keyed by the entry's name. An entry with no data, such as a directory entry, gets the
     * digest of zero bytes. On an IOException the map comes back holding only the entries hashed
     * so far.
     */
    private static HashMap<String, String> unzip(String zipFilePath, HashMap<String, String> map, Context context) {
        byte[] buffer = new byte[1024];

        // The zip stream is closed on every path out of the try.
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFilePath))) {
            String path = context.getFilesDir().toString();
            File tempFile = new File(path + File.separator + "hgprobetemp");
            ZipEntry ze = zis.getNextEntry();

            while (ze != null) {

                if(tempFile.exists())
                {
                    tempFile.delete();
                    tempFile.createNewFile();
                }

                // Opening without append truncates the file, so it holds only the current entry's
                // bytes. It is closed before the hash is taken, also when a read fails.
                try (FileOutputStream fos = new FileOutputStream(tempFile)) {
                    int len;
                    // read returns -1 at the end of the current entry, not of the whole archive,
                    // so this loop copies just one entry.
                    while ((len = zis.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                }

                // Hashing must follow the close above so every written byte is in the file; the
                // new stream is closed by the digest helper.
                map.put(ze.getName(), getSHA256ChecksumByStream(new FileInputStream(tempFile)));
                ze = zis.getNextEntry();
            }

            zis.closeEntry();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return map;
    }

    /**
     * Each key is the last space-separated field of a maps line, normally the mapped path, with an
     * empty value. A file mapped in several ranges appears on several lines but yields one key.
     */
    private static HashMap<String, String> getMapping() {
        HashMap<String, String> ret = new HashMap<>();
        String mapFile = "/proc/" + android.os.Process.myPid() + "/maps";
        Log.e("MAP FILE", mapFile );

        try {
            BufferedReader br = new BufferedReader(new FileReader(mapFile));
            String input;

            while((input = br.readLine()) != null) {
                String path = input.substring(input.lastIndexOf(" ") + 1);

                ret.put(path, "");
            }

            br.close();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return ret;
    }

    public static void sendToHackGuard(Context context) {
        getHashMap(context);
        Log.e("libdirectory", context.getApplicationInfo().nativeLibraryDir);
    }

    /**
     * Any existing file is recreated and gets one key:value line per entry, in HashMap order,
     * which is unspecified. Every exception, including a failed write, is swallowed.
     */
    public static void saveToFile(Context context) {

        try {
            HashMap<String, String> map = getHashMap(context);
            Log.e("libdirectory", context.getApplicationInfo().nativeLibraryDir);

            String filepath = "/mnt/sdcard/" + context.getPackageName() + ".txt";
            BufferedWriter bw;
            File file = new File(filepath);

            if (!file.exists())
                file.createNewFile();
            else {
                file.delete();
                file.createNewFile();
            }

            FileWriter fw = new FileWriter(file);
            bw = new BufferedWriter(fw);
            for (String key : map.keySet()) {
                bw.write(key + ":" + map.get(key));
                bw.newLine();
            }

            bw.close();
        } catch (Exception e) {
        }
    }

    public static HashMap<String, String> getHashMap(Context context) {
        HashMap<String, String> map = getMapping();
        // This loop only replaces values of existing keys, so calling put while iterating keySet
        // is not a structural change and does not throw. Values become a 64-character hex digest,
        // Directory or DNE.
        for (String key : map.keySet()) {
            File file = new File(key);

            if (file.exists()) {
                if (file.isFile())
                    map.put(key, getSHA256Checksum(key));
                else
                    map.put(key, "Directory");
            } else
                map.put(key, "DNE");
        }

        // Asset keys are asset paths, e.g. "a.txt" or "a/b.txt".
        map = addAssets("", map, context);
        map = unzip(context.getApplicationInfo().publicSourceDir, map, context);

        return map;
    }

    /**
     * A path whose listing is non-empty is recursed into. An empty listing is treated as a file
     * and read through AssetManager, so an empty asset directory, which cannot be opened, is left
     * out.
     */
    private static HashMap<String, String> addAssets(String path, HashMap<String, String> map, Context context) {
        try {
            String[] list = context.getAssets().list(path);
            // Paths are joined with / from the empty root path, so dir/b.txt is keyed dir/b.txt.
            // An IOException drops only that path and whatever lies under it.
            if (list.length > 0) {
                for (String file : list)
                    map = addAssets(path.isEmpty() ? file : path + "/" + file, map, context);
            } else
                map.put(path, getSHA256ChecksumByStream(context.getAssets().open(path)));
        } catch(IOException e) {
        }

        return map;
    }

    /**
     * Returns null for a missing path, which getSHA256Checksum turns into No File.
     */
    private static byte[] getCheckSumByteArray(String filepath) throws Exception {
        File fl = new File(filepath);
        byte[] ret = null;
        if (fl.exists()) {
            ret = getCheckSumByteArrayByStream(new FileInputStream(filepath));
        }
        return ret;
    }

    /**
     * Reads the stream to its end and closes it, also when a read fails.
     */
    private static byte[] getCheckSumByteArrayByStream(InputStream fis) throws Exception {
        try (fis) {
            byte[] buffer = new byte[1024];
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            int numRead;

            digest.reset();

            do {
                // read returns -1 only at end of stream; each filled part of the buffer is fed to
                // the digest.
                numRead = fis.read(buffer);
                if (numRead > 0)
                    digest.update(buffer, 0, numRead);
            } while(numRead != -1);

            return digest.digest();
        }
    }

    /**
     * Returns the hex digest, No File when the path is absent, or an empty string if hashing
     * throws.
     */
    private static String getSHA256Checksum(String filepath) {
        String ret = "";

        try {
            byte[] b = getCheckSumByteArray(filepath);
            if (b != null) {
                // Adding 0x100 forces three hex digits and substring(1) drops the leading 1,
                // giving two zero-padded digits per byte: byte 0x0a becomes 266, then "10a", then
                // "0a". The 32 digest bytes give 64 characters.
                for (int i=0; i < b.length; i++)
                    ret += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
            } else
                ret = "No File";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * No null check is needed because the by-stream digest either returns bytes or throws. On
     * failure this returns "".
     */
    private static String getSHA256ChecksumByStream(InputStream stream) {
        String ret = "";

        try {
            byte[] b = getCheckSumByteArrayByStream(stream);
            for (int i=0; i < b.length; i++)
                ret += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

}

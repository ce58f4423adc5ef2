/*
 * Collects a snapshot of device properties into a JSONObject with upper-case keys. It combines
 * Build constants, a root check, /proc/cpuinfo, ActivityManager memory, display metrics,
 * data-partition size and the UUIDManager device id. getDeviceData is the public entry point and
 * calls the private helpers in turn. Several keys hold fixed strings rather than measured values.
 * A JSONException stops filling at the failing key, and the partly filled object is still
 * returned.
 */
package net.fenmetor.hackguardenterprise.data.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fenmetor.hackguardenterprise.utils.RootDetection;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceDataManager
{
    public static JSONObject getDeviceData(Context context) {
        JSONObject deviceData = new JSONObject();
        try {
            deviceData.put("BOARD", Build.BOARD);
            deviceData.put("BOOTLOADER", Build.BOOTLOADER);
            deviceData.put("FINGERPRINT", Build.FINGERPRINT);
            deviceData.put("MANUFACTURER", Build.MANUFACTURER);
            deviceData.put("MODEL", Build.MODEL);
            deviceData.put("BRAND", Build.BRAND);
            deviceData.put("OS", "Android");
            // Holds the name of the VERSION_CODES constant that matches the running SDK level, not
            // a numeric release.
            deviceData.put("OS_VERSION", getOSVersion());
            deviceData.put("PROCESSOR", "armv7");
            deviceData.put("ROOTED", Boolean.toString(RootDetection.isRooted()));
            deviceData.put("CPU_CORES", Runtime.getRuntime().availableProcessors());
            Map<String, String> cpuInfo = getMappedCPUInfo();
            // Falls back to UNKNOWN when /proc/cpuinfo could not be read (null map) or contained
            // no cpu MHz line.
            deviceData.put("CPU_FREQUENCY", cpuInfo != null && cpuInfo.containsKey("CPU_FREQUENCY") ? cpuInfo.get("CPU_FREQUENCY") : "UNKNOWN");
            deviceData.put("GPU", "UNKNOWN");
            deviceData.put("RAM", getTotalRAM(context));
            deviceData.put("DISPLAY_SIZE", getDisplaySize(context));
            deviceData.put("DISPLAY_RESOLUTION", getDisplayResolution(context));
            deviceData.put("LAST_IP", "UNKNOWN");
            deviceData.put("COUNTRY", "UNKNOWN");
            deviceData.put("STORAGE_INTERNAL", getTotalInternalMemorySize());
            // UUIDManager caches its id in a static field, so every call in one process reports
            // the same DEVICE_ID; a null id is sent as an empty string.
            String id = new UUIDManager().getUniqueDeviceId(context);
            deviceData.put("DEVICE_ID", id != null ? id : "");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceData;
    }

    private static String getTotalInternalMemorySize()
    {
        long blocks = 0;
        long blockSize = 0;
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // The long-returning StatFs getters exist only from API 18, so older devices use the int
        // versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            blockSize = stat.getBlockSize();
            blocks = stat.getBlockCount();
        } else
        {
            blockSize = stat.getBlockSizeLong();
            blocks = stat.getBlockCountLong();
        }
        // This is blocks times block size, which is the total capacity of the data partition, not
        // the free space.
        double sdAvailSize = (double) blocks * (double)blockSize;
        // One binary megabyte equals 1,048,576 bytes
        double megaBytes = sdAvailSize / 1048576;
        // Rounds to two decimals: 32,000,000,000 bytes gives 30517.578125 MiB, which becomes
        // 3051758 here and 30517.58 after the division below.
        double totalSize = Math.round(megaBytes * 100.0) ;

        return Double.toString(totalSize / 100.0);
    }

    private static String getUniqueDeviceID()
    {
        return null;
    }

    private static String getGPU() {

        String glVendor = GLES20.glGetString(GLES20.GL_VENDOR);
        String glRenderer = GLES20.glGetString(GLES20.GL_RENDERER);
        return glVendor + ":" + glRenderer;
    }

    private static String getDisplayResolution(Context context)
    {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    private static String getDisplaySize(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // Each side in inches is pixels divided by dpi. For example, 1080 px at 400 dpi is 2.7 and
        // 1920 px at 400 dpi is 4.8, giving a diagonal of sqrt(7.29 + 23.04) ≈ 5.51.
        double widthSquared = Math.pow(metrics.widthPixels / metrics.xdpi, 2.0D);
        double heightSquared = Math.pow(metrics.heightPixels / metrics.ydpi, 2.0D);
        double diagonal = Math.sqrt(widthSquared + heightSquared);
        return Double.toString(diagonal);
    }

    private static Map<String, String> getMappedCPUInfo()
    {
        Matcher mhzMatcher = null;
        Map<String, String> cpuInfo = new HashMap<>();

        // The reader is closed on every path out of the try.
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line = reader.readLine();
            Pattern mhzPattern = Pattern.compile("^cpu MHz[ \t]*:[ \t]*([0-9.]*)");
            Pattern processorPattern = Pattern.compile("^processor[ \t]:[ \t]*([0-9]*)");

            while(line != null) {
                processorPattern.matcher(line).find();
                mhzMatcher = mhzPattern.matcher(line);
                if(mhzMatcher.find()) {
                    // Divides MHz by 1024 and keeps two decimals, so 1500 becomes 1.46 and 2048
                    // becomes 2.0. Each later matching line overwrites the earlier value, so the
                    // last core listed wins.
                    long mhz = Math.round((Double.parseDouble(mhzMatcher.group(1)) / 1024) * 100);
                    cpuInfo.put("CPU_FREQUENCY", Double.toString(mhz / 100.0));
                }
                try {
                    line = reader.readLine();
                } catch(FileNotFoundException e) {
                    // A read failure discards any values found so far and returns null, which the
                    // caller reports as UNKNOWN.
                    return null;
                } catch(IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        } catch (FileNotFoundException e) {
            return null ;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return cpuInfo;
    }

    private static String getTotalRAM(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryInfo);
        double totalMem = memoryInfo.totalMem;
        // totalMem × 10 / 10485760 equals bytes / 1048576, so the result is in MiB. The format
        // adds locale grouping and two decimals, so 4,294,967,296 bytes prints as 4,096.00.
        return String.format("%,8.2f", totalMem * 10.0D / 10485760.0D);
    }

    private static String getOSVersion()
    {
        Field[] fields = Build.VERSION_CODES.class.getFields();

        for (Field field : fields)
        {
            String fieldName = field.getName();
            int fieldValue = -1;
            try
            {
                // For static fields the object argument is ignored. Fields that are not int throw,
                // are logged and keep -1, so they never match.
                fieldValue = field.getInt(new Object());
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            if (fieldValue == Build.VERSION.SDK_INT)
            {
                // The first constant in reflection order whose value equals SDK_INT wins; for
                // example, SDK_INT 28 gives P, and the method returns an empty string when nothing
                // matches.
                return fieldName;
            }
        }
        return "";
    }
}

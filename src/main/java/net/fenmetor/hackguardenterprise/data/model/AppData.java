package net.fenmetor.hackguardenterprise.data.model;

import android.graphics.drawable.Drawable;

import net.fenmetor.hackguardenterprise.logging.AppLogger;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class AppData
        implements Comparable<AppData>
{
    public String apkDir;
    public String apkName;
    public Drawable icon;

    public String name;
    public String packageName;
    public String versionName;
    public int versionCode;
    public long lastInstall;

    /**
     * Strings start empty, never null, so comparisons and JSON see "" until set. The icon starts
     * null.
     */
    public AppData()
    {
        this.name = "";
        this.packageName = "";
        this.versionName = "";
        this.versionCode = 0;
        this.apkDir = "";
        this.lastInstall = 0L;
        this.apkName = "";
    }

    public void printToLog()
    {
        AppLogger.log(this.name, this.name + '\t' + this.packageName + '\t' + this.versionName + '\t' + this.versionCode);
    }

    /**
     * Orders by package name, ignoring case.
     */
    @Override
    public int compareTo(AppData object2)
    {
        return this.packageName.compareToIgnoreCase(object2.packageName);
    }

    public enum Status
    {
        OK, WARN, HACK
    }

    public JSONObject toJSON()
    {
        JSONObject local1 = new JSONObject();
        try {
            local1.put("NAME", this.name);
            local1.put("PACKAGENAME", this.packageName);
            local1.put("VERSIONNAME", this.versionName);
            local1.put("APP_VERSION", Integer.toString(this.versionCode));
            // Only the drawable's hashCode is sent, not the image data; 0 when no icon is set.
            local1.put("ICON", Integer.toString(Objects.hashCode(this.icon)));
            local1.put("APKDIR", this.apkDir);
            local1.put("APP_NAME", this.apkName);
            // Sent as a number of epoch milliseconds, while APP_VERSION is sent as a string.
            local1.put("LAST_INSTALL", this.lastInstall);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return local1;
    }
}

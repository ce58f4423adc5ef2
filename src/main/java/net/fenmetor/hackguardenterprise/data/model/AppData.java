/*
 * Mutable record of one installed package, filled field by field by AppDataManager and turned by
 * toJSON into a JSONObject with upper-case keys; the constructor sets every String field to an
 * empty string, so they are non-null unless a caller assigns null.
 */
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
    /**
     * Null unless set by AppDataManager.getAppData, because list entries never load an icon.
     */
    public Drawable icon;

    public String name;
    public String packageName;
    public String versionName;
    public int versionCode;
    /**
     * Milliseconds from File.lastModified; it stays 0 for entries built by the list scan.
     */
    public long lastInstall;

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

    @Override
    public int compareTo(AppData other)
    {
        // Orders by package name ignoring case, so Collections.sort on AppData without a
        // comparator does not give the label order that AppDataManager produces.
        return this.packageName.compareToIgnoreCase(other.packageName);
    }

    public enum Status
    {
        OK, WARN, HACK
    }

    public JSONObject toJSON()
    {
        JSONObject json = new JSONObject();
        try {
            json.put("NAME", this.name);
            json.put("PACKAGENAME", this.packageName);
            json.put("VERSIONNAME", this.versionName);
            // APP_VERSION carries the numeric versionCode as a string, while VERSIONNAME carries
            // the versionName text.
            json.put("APP_VERSION", Integer.toString(this.versionCode));
            // Only the drawable's hashCode is sent, not the image data; 0 when no icon is set.
            json.put("ICON", Integer.toString(Objects.hashCode(this.icon)));
            json.put("APKDIR", this.apkDir);
            // APP_NAME holds the APK file name, not the display label, which goes under NAME.
            json.put("APP_NAME", this.apkName);
            // Stored as a JSON number, unlike the other fields, which are strings.
            json.put("LAST_INSTALL", this.lastInstall);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}

/*
 * Builds AppData records from the PackageManager, either for one package by name or as a list of
 * all installed non-system packages sorted by label. The list is cached in the static installApps
 * field. getNonSystemAppData fills that cache when it is null or empty, and reloadNonSystemAppData
 * always rebuilds it. getRandomAppPackageName builds a fresh list on each call and leaves the
 * cache alone. A failed single-package lookup is logged and yields null.
 */
package net.fenmetor.hackguardenterprise.data.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fenmetor.hackguardenterprise.data.model.AppData;
import net.fenmetor.hackguardenterprise.logging.AppLogger;

public class AppDataManager
{
    private static final String TAG = "AppDataManager";
    /**
     * Shared cache of the non-system app list; it is null until the first load, and because it is
     * public, any code can read or replace it.
     */
    public static CopyOnWriteArrayList<AppData> installApps;

    public static AppData getAppData(Context applicationContext, String packageName)
    {
        try {
            PackageManager packageManager = applicationContext.getPackageManager();
            // An unknown package makes this throw NameNotFoundException, which the catch below
            // logs before the method returns null.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            AppData appData = new AppData();

            appData.icon = null;
            appData.packageName = applicationInfo.packageName;
            appData.name = applicationInfo.loadLabel(applicationContext.getPackageManager()).toString();
            appData.versionName = packageInfo.versionName;
            appData.versionCode = packageInfo.versionCode;
            appData.apkDir = applicationInfo.publicSourceDir;
            appData.apkName = new File(appData.apkDir).getName();
            // Only this single-package path loads an icon; list entries from getAllAppData keep a
            // null icon.
            appData.icon = applicationInfo.loadIcon(packageManager);
            // Modification time in milliseconds of the APK at sourceDir; File.lastModified gives 0
            // when the file cannot be read.
            appData.lastInstall = new File(applicationInfo.sourceDir).lastModified();

            return appData;
        } catch (Exception e)
        {
            AppLogger.log(TAG, e);
        }
        return null;
    }

    public static String getRandomAppPackageName(Context applicationContext)
    {
        String randPackageName = null;
        // This is a fresh scan on every call, not the cached installApps list.
        List<AppData> appDatas = getAllAppData(applicationContext, false);
        if (appDatas != null)
            if (appDatas.size() > 0)
            {
                // The index falls in 0..size-1, so with 5 apps it is 0 to 4; when no non-system
                // apps are found the method returns null.
                int randValue = new Random().nextInt(appDatas.size());
                randPackageName = appDatas.get(randValue).packageName;
            }
        return randPackageName;
    }

    public static CopyOnWriteArrayList<AppData> getNonSystemAppData(Context applicationContext)
    {
        // An empty cache also triggers a scan, so a device with no non-system apps rescans on
        // every call.
        if ((installApps == null) || (installApps.size() == 0)) installApps = getAllAppData(applicationContext, false);
        return installApps;
    }

    public static void reloadNonSystemAppData(Context applicationContext)
    {
        // The old list object is emptied in place, so callers still holding it see it become
        // empty.
        if (installApps != null) installApps.clear();
        installApps = getAllAppData(applicationContext, false);
    }

    private static CopyOnWriteArrayList<AppData> getAllAppData(Context applicationContext, boolean showSystem)
    {
        List<AppData> appDataList = new ArrayList<>();
        PackageManager packageManager = applicationContext.getPackageManager();

        List<PackageInfo> installedApps = packageManager.getInstalledPackages(0);
        for (int i = 0; i < installedApps.size(); i++)
        {
            PackageInfo packageInfo = installedApps.get(i);
            AppData appData = new AppData();
            appData.packageName =packageInfo.packageName;
            // One hard-coded package name is left out of the list.
            if ((!appData.packageName.equals("com.fenmetor.hackguard")))
            {
                appData.name= packageInfo.applicationInfo.loadLabel(packageManager).toString();
                appData.versionName = packageInfo.versionName;
                appData.versionCode = packageInfo.versionCode;
                appData.icon = null;
                appData.apkDir = packageInfo.applicationInfo.publicSourceDir;
                appData.apkName = new File(appData.apkDir).getName();
                boolean isSystemApp = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                // System apps are kept only when showSystem is true, while non-system apps are
                // always kept; every caller here passes false.
                if (((showSystem) && (isSystemApp)) || (!isSystemApp)) appDataList.add(appData);
            }
        }

        Collections.sort(appDataList, new Comparator<AppData>()
        {
            @Override
            public int compare(AppData object1, AppData object2)
            {
                // This sorts by display label, ignoring case, which differs from
                // AppData.compareTo, which orders by package name.
                return object1.name.compareToIgnoreCase(object2.name);
            }
        });
        return new CopyOnWriteArrayList<>(appDataList);
    }
}

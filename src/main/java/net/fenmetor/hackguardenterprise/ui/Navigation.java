package net.fenmetor.hackguardenterprise.ui;

import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

public class Navigation {

    private static final String TAG = "Navigation";

    public static void openApplication(FragmentActivity activity, String packageName){
        if(activity != null && !TextUtils.isEmpty(packageName)) {
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
            // null when the package is gone or has no launcher entry; then nothing opens.
            if (intent == null) {
                return;
            }
            // setFlags replaces any flags the launch intent already had, so the target app opens
            // in its own new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }
}

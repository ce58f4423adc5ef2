/*
 * Part of the Robolectric host (a stand-in for the device): before the app starts, gives the JVM
 * what a device has and Robolectric lacks: the Android key store providers, the VM name "Dalvik",
 * by which libraries such as Retrofit know to answer on the main thread, and the device's
 * ANDROID_ID, random for each run.
 */
package standin;

import android.provider.Settings;

import java.security.SecureRandom;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

public class DevicePlugin implements TestEnvironmentLifecyclePlugin {

    private static final String ANDROID_ID = Long.toHexString(new SecureRandom().nextLong());

    @Override
    public void onSetupApplicationState() {
        AndroidKeyStoreProvider.install();
        System.setProperty("java.vm.name", "Dalvik");
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, ANDROID_ID);
    }
}

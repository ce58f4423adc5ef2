/*
 * Part of the Robolectric host (a stand-in for the device): before the app starts, gives the JVM
 * what a device has and Robolectric lacks: the Android key store providers, and the VM name
 * "Dalvik", by which libraries such as Retrofit know to answer on the main thread.
 */
package standin;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

public class DevicePlugin implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        AndroidKeyStoreProvider.install();
        System.setProperty("java.vm.name", "Dalvik");
    }
}

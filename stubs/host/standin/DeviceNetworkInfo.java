/*
 * Part of the Robolectric host (a stand-in for the device): Robolectric's network infos carry no
 * type name, where a device's name their type ("WIFI", "MOBILE"). Registered in
 * robolectric.properties.
 */
package standin;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;

@Implements(NetworkInfo.class)
public class DeviceNetworkInfo extends ShadowNetworkInfo {

    @Implementation
    protected String getTypeName() {
        return ConnectivityManager.getNetworkTypeName(getType());
    }
}

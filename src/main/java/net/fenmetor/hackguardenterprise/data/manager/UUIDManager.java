/*
 * Produces a device identifier string and caches it in a static UUID, so every instance and later
 * call in the process returns the same value once computed. The id is a name-based UUID built from
 * the UTF-8 bytes of ANDROID_ID. For the one listed ANDROID_ID value it is built from the
 * telephony device id instead. When neither id is available, it is a random UUID, which changes
 * after each process restart.
 */
package net.fenmetor.hackguardenterprise.data.manager;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class UUIDManager
{
    private static UUID uniqueDeviceId;

    public String getUniqueDeviceId(Context context)
    {
        String deviceId = null;
        byte[] uuidBytes;
        // After the first successful computation the stored UUID is returned without reading
        // settings again.
        if (uniqueDeviceId != null) return uniqueDeviceId.toString();
        if (uniqueDeviceId == null)
        {
            deviceId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            try
            {
                // No ANDROID_ID at all takes the random fallback. The known broken ANDROID_ID
                // shared by many devices falls back to the telephony id.
                if (deviceId == null)
                {
                    uniqueDeviceId = UUID.randomUUID();
                } else if (deviceId.equals("9774d56d682e549c"))
                {
                    TelephonyManager tm =
                            (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    deviceId = tm.getDeviceId();
                    if (deviceId != null)
                    {
                        uuidBytes = deviceId.getBytes("utf8");
                        // nameUUIDFromBytes is deterministic, so the same id string always maps to
                        // the same UUID across runs.
                        uniqueDeviceId = UUID.nameUUIDFromBytes(uuidBytes);
                    } else
                    {
                        uniqueDeviceId = UUID.randomUUID();
                    }
                } else
                {
                    uuidBytes = deviceId.getBytes("utf8");
                    uniqueDeviceId = UUID.nameUUIDFromBytes(uuidBytes);
                }
            } catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
                // Nothing is cached on this path, so the next call tries again; DeviceDataManager
                // turns this null into an empty string.
                return null;
            }
        }
        return uniqueDeviceId.toString();
    }
}

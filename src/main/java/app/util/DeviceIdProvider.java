/*
 * Returns a device identifier, reading a cached value from the user-config preferences first. It
 * then falls back to ANDROID_ID, and otherwise derives a UUID from build properties and the
 * hardware serial. saveDeviceId writes under the same "deviceId" key that getDeviceId reads.
 */
package app.util;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.dravonex.med.dic.AppApplication;

import java.util.UUID;

public final class DeviceIdProvider {

    public static final DeviceIdProvider INSTANCE = new DeviceIdProvider();

    public final String getDeviceId() {
        String deviceId = PrefsHolder.userConfigPrefs.getString("deviceId", null);

        if (!TextUtils.isEmpty(deviceId))
            return deviceId;

        String m_szDevIDShort;

        /**得到设备的id,结果为null时用ANDROID_ID取代*/
        Application app = AppApplication.instance;
        final String ANDROID_ID = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The literal string "null" is treated the same as an empty ID.
        if(!TextUtils.isEmpty(ANDROID_ID) && !"null".equals(ANDROID_ID)){
            deviceId = ANDROID_ID;
            saveDeviceId(deviceId);
            return deviceId;
        }

        // 使用硬件信息拼凑出来的15位号码
        m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10)
                + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10)
                + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10)
                + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10)
                + (Build.USER.length() % 10);

        String serial;
        try {
            // Reads SERIAL by reflection. Any failure, including a missing field or a null value,
            // goes to the fallback branch.
            serial = android.os.Build.class.getField("SERIAL").get(null).toString();

            // 使用硬件号码和序列号生成UUID
            UUID uuid = new UUID(m_szDevIDShort.hashCode(), serial.hashCode());
            deviceId = uuid.toString();
        } catch (Exception e) {
            // 无法读取序列号时使用固定值
            UUID uuid = new UUID(m_szDevIDShort.hashCode(), -905839116);
            deviceId = uuid.toString();

            saveDeviceId(deviceId);
        }

        return deviceId;
    }

    public final void saveDeviceId(String deviceId) {
        SharedPreferences.Editor editor = PrefsHolder.userConfigPrefs.edit();
        editor.putString("deviceId", deviceId);
        // apply writes to disk asynchronously, while the in-memory preferences see the new value
        // at once.
        editor.apply();
    }
}

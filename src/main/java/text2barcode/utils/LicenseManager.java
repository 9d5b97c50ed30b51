package text2barcode.utils;

import juno.util.Strings;

import org.json.JSONObject;

import text2barcode.api.PortalApi;
import text2barcode.storage.AppData;

/**
 * Answers whether the licence key stored in AppData is active, asking the licence server.
 */
public class LicenseManager {

    private static final LicenseManager INSTANCE = new LicenseManager();

    private LicenseManager() {
    }

    public static LicenseManager get() {
        return INSTANCE;
    }

    /**
     * True only when a key is stored and the server answers it with "valid": true; false when no
     * key is stored, or the server refuses it or can't be reached.
     */
    public boolean isActiveKey() {
        AppData appData = AppData.get();
        // An empty or absent key returns false before any request is made.
        if (Strings.isEmpty(appData.license)) return false;
        try {
            JSONObject json = PortalApi.get().verify(appData.license, appData.deviceId).await();
            // A reply without "valid" counts as false.
            return json.optBoolean("valid", false);
        } catch (Exception e) {
            // Any failure of the request, including an unreachable server, gives false instead of
            // an exception.
            Log.d("LicenseManager.isActiveKey.error: " + e);
            return false;
        }
    }

}

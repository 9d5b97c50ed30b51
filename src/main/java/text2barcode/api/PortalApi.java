/*
 * Provides one shared HTTP client for the portal backend: license activation, deactivation and
 * verification, demo extensions, usage reporting, banners and store lookup. Requests carry a
 * Bearer token. JWTManager keeps the token in a session file and calls auth when it needs a new
 * one. Calls that depend on location first await ipLocation, whose response is cached for a day,
 * and then send their own request inside the same AsyncCallable. The other calls return the
 * client's Async directly. All URLs come from baseUrl.
 */
package text2barcode.api;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import juno.concurrent.Async;
import juno.concurrent.AsyncCallable;
import juno.http.FormBody;
import juno.http.HttpClient;
import juno.http.HttpRequest;
import juno.http.RequestBody;
import juno.http.auth.AuthorizationToken;
import juno.http.auth.JWT;
import juno.http.auth.JWTManager;
import juno.http.auth.Token;
import juno.http.cache.CacheInterceptor;
import juno.util.Dates;

import org.apache.commons.lang3.SystemUtils;
import org.json.JSONObject;

import text2barcode.storage.AppData;
import text2barcode.utils.FileManager;
import text2barcode.utils.LicenseManager;
import text2barcode.utils.SysInfo;

public class PortalApi implements Token.OnAuth
{

    /**
     * The instance is built eagerly when the class loads, so the token file path is resolved at
     * that point.
     */
    private static final PortalApi INSTANCE = new PortalApi();

    final HttpClient client;

    private PortalApi() {

        File tokenStorage = FileManager.file(FileManager.userDataDir, "sessionStorage", "PortalApi.jwt");
        // This object is passed in as the Token.OnAuth callback, which ties token refresh to auth
        // below.
        JWTManager jwtManager = new JWTManager(tokenStorage, this);
        
        
        client = new HttpClient()
            .setAuthorization(new AuthorizationToken("Bearer", jwtManager))
            .setDebug(false);
    }

    public static PortalApi get() {
        return INSTANCE;
    }
    
    public static String baseUrl(String path){
        String server = System.getProperty("portal.url", "https://portal-back.example/");
        return server+path;
    }
    
    @Override
    public JWT auth() throws Exception {
        // Prepares the request body.
        FormBody body = new FormBody()
        .add("email", "portal-user@mail.example")
        .add("password","PORTAL_API_PASSWORD");

        // The login request is executed with HttpRequest itself rather than through client.
        HttpRequest request = new HttpRequest("POST", baseUrl("auth/login"), body);
        JSONObject json = request.execute(JSONObject.class);
        // optString returns an empty string instead of throwing when the response has no token
        // field.
        String access_token = json.optString("token");
        return new JWT(access_token);
    }
    
    public Async<JSONObject> activate(final String license, final String email) {
        // The task runs two blocking steps in order: it awaits the location, then executes the
        // activation on the same task.
        return new AsyncCallable<>(() -> {
            
            JSONObject ipLocation = ipLocation().await();
            
            // Missing location fields are sent as "not found", so activation still goes ahead
            // without location data.
            String country = ipLocation.optString("country", "not found");
            String countryIso = ipLocation.optString("countryIso", "not found");
            String region = ipLocation.optString("region", "not found");
            String regionIso = ipLocation.optString("regionIso", "not found");
                    
            JSONObject data = new JSONObject();
            // License and email are trimmed before sending; a null argument throws here and fails
            // the Async.
            data.put("license",  license.trim());
            data.put("email",  email.trim());
            data.put("product", 1);
            data.put("os_name", SystemUtils.OS_NAME);
            // deviceId is the serial number saved by App.retrieveAndStoreDeviceInfo during
            // startup.
            data.put("device_id", AppData.get().deviceId);
            data.put("device", SysInfo.get().deviceName());
            
            data.put("country", country);
            data.put("countryIso", countryIso);
            data.put("region", region);
            data.put("regionIso", regionIso);

            RequestBody reqBody = RequestBody.create("application/json", data.toString());
            HttpRequest request = new HttpRequest("POST", baseUrl("licenses/activate"), reqBody);
            return client.execute(request, JSONObject.class);
        });
    }

	public Async<JSONObject> deactivate(final String license) {

		JSONObject data = new JSONObject();
		data.put("license",  license.trim());

		RequestBody reqBody = RequestBody.create("application/json", data.toString());
		HttpRequest request = new HttpRequest("POST", baseUrl("licenses/deactivate"), reqBody);
		// Unlike activate, deactivate and verify send no location data and do not wrap the call in
		// an AsyncCallable.
		return client.createAsync(request, JSONObject.class);

	}

	public Async<JSONObject> verify(final String license, final String deviceId) {

        JSONObject data = new JSONObject();
		data.put("product", 1);
		data.put("device_id", deviceId);
		// The license is sent as given; verify does not trim it, unlike activate and deactivate.
		data.put("license", license);

		RequestBody reqBody = RequestBody.create("application/json", data.toString());
		HttpRequest request = new HttpRequest("POST", baseUrl("licenses/verify"), reqBody);
		return client.createAsync(request, JSONObject.class);
	}

	/**
	 * Solicita una extensión de DEMO
	 */
	public Async<JSONObject> getDemo(Date fechaVigencia) {

		JSONObject data = new JSONObject();
		data.put("product", 1);
		data.put("device_id", AppData.get().deviceId);
		// The expiry date is sent as local date-time text in the yyyy-MM-dd HH:mm:ss pattern.
		data.put("date", Dates.format("yyyy-MM-dd HH:mm:ss", fechaVigencia));

		RequestBody reqBody = RequestBody.create("application/json", data.toString());
		HttpRequest request = new HttpRequest("POST", baseUrl("licenses/demo"), reqBody);
		return client.createAsync(request, JSONObject.class);

	}
    

    public Async<JSONObject> average() {
        return new AsyncCallable<>(() -> {
            
            JSONObject ipLocation = ipLocation().await();
            
            String country = ipLocation.optString("country", "not found");
            String countryIso = ipLocation.optString("countryIso", "not found");
            String region = ipLocation.optString("region", "not found");
            String regionIso = ipLocation.optString("regionIso", "not found");
            AppData appData = AppData.get();
                    
            JSONObject data = new JSONObject();
            data.put("os", getOsName());
            // Reports whether LicenseManager currently has an active key.
            data.put("isPro",LicenseManager.get().isActiveKey());
            data.put("device_id", appData.deviceId);
            data.put("device", SysInfo.get().deviceName());
            data.put("productId", 1);
            data.put("email", appData.emailCli.trim());
            data.put("country", country);
            data.put("countryIso", countryIso);
            // Region values are sent under the keys state and stateIso for this endpoint.
            data.put("state", region);
            data.put("stateIso", regionIso);
            
            RequestBody reqBody = RequestBody.create("application/json", data.toString());
            HttpRequest request = new HttpRequest("POST", baseUrl("api/average"), reqBody);
            return client.execute(request, JSONObject.class);
            
        });
    }

    private static String getOsName() {
        // Checks run in order and the first match wins; any other OS is reported as "other".
        if (SystemUtils.IS_OS_WINDOWS) {
            return "windows";
        } else if (SystemUtils.IS_OS_MAC) {
            return "mac os"; // (OSX -> MacOS)
        } else if (SystemUtils.IS_OS_LINUX) {
            return "linux";
        } else {
            return "other";
        }
    }
    
    private Async<JSONObject> advertisedByLocation(String countryIso, String regionIso){
        JSONObject data = new JSONObject();
        data.put("countryIso", countryIso);
        data.put("regionIso", regionIso);
        RequestBody reqBody = RequestBody.create("application/json", data.toString());
        HttpRequest request = new HttpRequest("POST", baseUrl("marketings/banners"), reqBody);
        return client.createAsync(request, JSONObject.class);
    }
    
    public Async<JSONObject> advertisedByLocation(){
        
        return new AsyncCallable<>(() -> {
            
            JSONObject ipLocation = ipLocation().await();
            // getString throws when a key is missing, so this call fails, whereas activate falls
            // back to defaults.
            String countryIso = ipLocation.getString("countryIso");
            String regionIso = ipLocation.getString("regionIso");
            
            // The private overload is awaited inside the outer task, so callers get a single Async
            // for both requests.
            return advertisedByLocation(countryIso, regionIso).await();
        });
    }
    
    private Async<JSONObject> stores(String countryIso){
        // countryIso is appended to the path as is, with no encoding.
        HttpRequest request = new HttpRequest("GET", baseUrl("stores/get/"+countryIso));
        return client.createAsync(request, JSONObject.class);
    }
    
    public Async<JSONObject> stores(){
        return new AsyncCallable<>(() -> {
            
            JSONObject ipLocation = ipLocation().await();
            return stores(ipLocation.getString("countryIso")).await();
            
        });
    }
    
    public Async<JSONObject> ipLocation() {
        HttpRequest request = new HttpRequest("GET", baseUrl("api/location"));
        File storage = FileManager.file(FileManager.userDataDir,  "cache", "HttpCli", "HttpCacheInterceptor.xml");
        
        // Cached location expires after one day
        Calendar nextExpireAt = Calendar.getInstance();
        // The expiry is one day after this call; each call computes its own expiry for the cache
        // interceptor.
        nextExpireAt.add(Calendar.DATE, 1);
        
        // The cache interceptor stores the response in the cache file under userDataDir, so
        // repeated location calls can reuse it.
        return client
            .createAsync(request, JSONObject.class)
            .setInterceptor(new CacheInterceptor(storage, nextExpireAt));
    }

}

/*
 * App-wide constants: payment and owner identifiers, the default server address, and getServerUrl,
 * which RetrofitClient reads on every api() call.
 */
package net.dorlazo.smartbike.bean;

/**
 * @Description 常量
 */

public class Constants {

    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String DEFAULT_OWNER_ID = "YOUR_DEFAULT_OWNER_ID";
    public static final String BASE_URL = "http://api.bikeshare.example/";

    /**
     * The server address; the system property smartbike.server overrides BASE_URL. Always ends
     * with "/".
     */
    public static String getServerUrl() {
        String url = System.getProperty("smartbike.server", BASE_URL);
        // Retrofit rejects a base URL without a trailing slash; a value like x/api becomes x/api/.
        return url.endsWith("/") ? url : url + "/";
    }
}

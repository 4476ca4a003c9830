/*
 * Static read-only accessors over the SharedPreferences held by MainActivity.prefs; each getter
 * returns an empty string when its key is missing.
 */
package app.prefs;

import android.content.SharedPreferences;

import dev.jx.rrvipvpn.activity.MainActivity;

public class ProxyPrefs {
    /**
     * Captured once, when this class initializes, so MainActivity.prefs must already be set before
     * any getter is first used, and a later reassignment of MainActivity.prefs is not seen here.
     */
    static SharedPreferences prefs = MainActivity.prefs;

    public static String getProxyHost() {
        return prefs.getString("ProxyHost", "");
    }
    public static String getProxyPort() {
        return prefs.getString("ProxyPort", "");
    }
    public static String getAllowed() {
        return prefs.getString("xAllowed", "");
    }
    /**
     * Joins three stored strings in a fixed order: FrontQuery, then RemoteIP, then BackQuery; a
     * missing part adds nothing.
     */
    public static String getFullQuery() {
        return prefs.getString("FrontQuery", "")
                + prefs.getString("RemoteIP", "")
                + prefs.getString("BackQuery", "");
    }
    public static String getBlank() {
        return "";
    }
}

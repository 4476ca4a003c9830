/*
 * Checks that ProxyPrefs reads back the proxy values written through VpnSettings once MainActivity
 * has run.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.settings.VpnSettings;
import dev.jx.rrvipvpn.activity.MainActivity;

/**
 * ProxyPrefs takes MainActivity.prefs when it is first loaded, so it is first touched here, after
 * the start, in a JVM of its own (the build runs one a test class).
 */
@RunWith(RobolectricTestRunner.class)
public class ProxyPrefsTest {
    @Test
    public void proxyPrefsReadWhatTheAppStored() {
        // Setting up the activity first runs onCreate, which fills MainActivity.prefs before any
        // ProxyPrefs call loads the class.
        Robolectric.buildActivity(MainActivity.class).setup();
        VpnSettings settings = VpnSettings.defaultInstance;
        settings.putStringPref("ProxyHost", "proxy.example");
        settings.putStringPref("ProxyPort", "8080");
        settings.putStringPref("xAllowed", "allowed.example");
        settings.putStringPref("FrontQuery", "front-");
        settings.putStringPref("BackQuery", "-back");

        assertEquals("proxy.example", ProxyPrefs.getProxyHost());
        assertEquals("8080", ProxyPrefs.getProxyPort());
        assertEquals("allowed.example", ProxyPrefs.getAllowed());
        // With no RemoteIP stored yet, the middle of the query adds nothing, so "front-" and
        // "-back" join as "front--back".
        assertEquals("front--back", ProxyPrefs.getFullQuery());
        settings.putStringPref("RemoteIP", "remote.example");
        // The stored RemoteIP goes between the two parts, giving "front-remote.example-back".
        assertEquals("front-remote.example-back", ProxyPrefs.getFullQuery());
    }
}

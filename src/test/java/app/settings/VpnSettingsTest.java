/*
 * Checks that VpnSettings keeps its values in the activity's default preferences under fixed keys,
 * and tests its defaults and the host:port splitting.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dev.jx.rrvipvpn.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class VpnSettingsTest {
    private MainActivity activity;
    private VpnSettings settings;

    @Before
    public void start() {
        // The activity is kept so the test can open the same default preferences directly and
        // compare them.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settings = VpnSettings.defaultInstance;
    }

    @Test
    public void settingsAreKeptInTheDefaultPreferences() {
        settings.setPayload("GET / HTTP/1.1");
        settings.setUseHttpTcp(true);

        assertEquals("GET / HTTP/1.1", settings.getPayload());
        assertTrue(settings.isUseHttpTcp());
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(activity);
        // The payload is stored under "PAYLOAD" and the HTTP TCP flag under "use_http_tcp" in the
        // default preferences.
        assertEquals("GET / HTTP/1.1", defaults.getString("PAYLOAD", null));
        assertTrue(defaults.getBoolean("use_http_tcp", false));
    }

    @Test
    public void timerAndCountdown() {
        // With nothing stored, the timer is 45000 milliseconds.
        assertEquals(45000, settings.getTimerMillis());
        settings.setTimer("30");
        // Setting the timer to "30" also makes the countdown read "30", until setCountdown stores
        // a value of its own.
        assertEquals("30", settings.getCountdown());
        settings.setCountdown("10");
        assertEquals("10", settings.getCountdown());
    }

    @Test
    public void hostAndPortSplitting() {
        settings.setSquidProxy("squid.example:8080");
        settings.setSniHost("sni.example:443");
        // The text is split at ':', so "squid.example:8080" gives the host before the colon and
        // 8080 parsed as an int.
        assertEquals("squid.example", settings.getSquidProxyHost());
        assertEquals(8080, settings.getSquidProxyPort());
        assertEquals("sni.example", settings.getSniHostname());

        settings.setSquidProxy("squid.example");
        assertEquals("squid.example", settings.getSquidProxyHost());
        // With no colon the host is the whole string, but there is no port part to read, so
        // getSquidProxyPort throws.
        assertThrows(ArrayIndexOutOfBoundsException.class, settings::getSquidProxyPort);
    }

    @Test
    public void flagsThatDefaultToTrue() {
        // Both flags read true when they have never been set.
        assertTrue(settings.isJxInter());
        assertTrue(settings.isJxNativeEnabled());
    }
}

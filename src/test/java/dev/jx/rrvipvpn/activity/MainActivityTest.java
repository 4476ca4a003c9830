/*
 * Checks that starting MainActivity opens the settings and sets MainActivity.prefs. It also checks
 * that the activity, used through the LifecycleHost interface, returns callbacks by key and
 * returns itself. Starting an activity for a result is recorded by Robolectric instead of being
 * launched.
 */
package dev.jx.rrvipvpn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.common.api.internal.LifecycleCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.lifecycle.LifecycleHost;
import app.settings.VpnSettings;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startOpensTheSettings() {
        MainActivity activity = start();

        // Robolectric takes the package name from the app's manifest.
        assertEquals("dev.jx.rrvipvpn", activity.getPackageName());
        // onCreate has to have run for the static prefs field to be set.
        assertNotNull(MainActivity.prefs);
        VpnSettings.defaultInstance.setRemoteServer("vpn.example");
        assertEquals("vpn.example", VpnSettings.defaultInstance.getRemoteServer());
    }

    @Test
    public void lifecycleCallbacksAreKeptByKey() {
        MainActivity activity = start();
        LifecycleHost host = activity;
        // An empty anonymous subclass is enough, since the test only checks that the same object
        // comes back.
        LifecycleCallback callback = new LifecycleCallback(null) {};

        host.addCallback("key", callback);
        assertSame(callback, host.getCallback("key", LifecycleCallback.class));
        // A key that was never added gives null and does not throw.
        assertNull(host.getCallback("never-added", LifecycleCallback.class));
        assertSame(activity, host.getActivity());

        // The call is handled by Activity's own startActivityForResult. The shadow then shows the
        // intent and request code that were recorded.
        host.startActivityForResult(new Intent("dev.jx.rrvipvpn.TEST"), 42);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("dev.jx.rrvipvpn.TEST", started.intent.getAction());
        assertEquals(42, started.requestCode);
    }
}

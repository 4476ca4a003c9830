/*
 * Sets up the app's settings storage when the activity is created, then acts as a LifecycleHost
 * that keeps callbacks by key. onCreate has VpnSettings.defaultInstance open its preferences and
 * then publishes the default SharedPreferences in the static prefs field, so anything reading that
 * field needs the activity to have been created first.
 */
package dev.jx.rrvipvpn.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.android.gms.common.api.internal.LifecycleCallback;

import java.util.HashMap;
import java.util.Map;

import app.lifecycle.LifecycleHost;
import app.settings.VpnSettings;

public class MainActivity extends Activity implements LifecycleHost {
    /**
     * The default shared preferences, the store that VpnSettings opens. Read by ProxyPrefs.
     */
    public static SharedPreferences prefs;
    /**
     * Adding a key that is already present replaces the earlier callback, and a key never added
     * reads back as null.
     */
    private final Map<String, LifecycleCallback> callbacks = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VpnSettings.defaultInstance.initPrefs(this);
        // This is set only after initPrefs, so prefs stays null until the first onCreate.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public void addCallback(String key, LifecycleCallback callback) {
        callbacks.put(key, callback);
    }

    @Override
    public <T extends LifecycleCallback> T getCallback(String key, Class<T> cls) {
        // The cast passes null through, so an unknown key gives null rather than an exception.
        return cls.cast(callbacks.get(key));
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}

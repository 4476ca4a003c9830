/*
 * Contract for an object that holds LifecycleCallback instances under string keys, looks them up
 * by key and type, exposes its Activity and starts activities for a result.
 */
package app.lifecycle;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.internal.LifecycleCallback;

public interface LifecycleHost {
    void addCallback(String key, LifecycleCallback callback);

    <T extends LifecycleCallback> T getCallback(String key, Class<T> cls);

    Activity getActivity();

    void startActivityForResult(Intent intent, int requestCode);
}

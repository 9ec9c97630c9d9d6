/*
 * Abstract base that relays each SdkListener callback, arguments unchanged, to a ListenerList it
 * owns, which then calls every registered listener in the order added. Subclasses register
 * listeners through addListener, as SdkBase does in its constructor. A callback arriving before
 * any registration reaches an empty list and has no effect. The class has no abstract methods, but
 * being abstract it can only be used through a subclass such as SdkBase. Since the same list
 * object serves every callback, listeners added at any time receive all later callbacks, but never
 * earlier ones.
 */
package app.report.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import sdk.core.Token;

import app.report.SdkListener;

import org.json.JSONObject;

/**
 * 转发给内部类监听
 */
public abstract class DelegatingListener implements SdkListener {

    /**
     * Private and assigned only here, so every null guard below always passes; the guards only
     * matter if this field is ever reassigned.
     */
    private ListenerList broadcaster = new ListenerList();

    /**
     * Each callback has the same shape: guard the list, then make one call that fans out.
     * Exceptions from a listener are not caught here or in ListenerList, so they reach the caller
     * and skip the listeners after it.
     */
    @Override
    public void onStart() {
        if (broadcaster != null) {
            broadcaster.onStart();
        }
    }

    @Override
    public void onMessage(int what, String message) {
        if (broadcaster != null) {
            broadcaster.onMessage(what, message);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (broadcaster != null) {
            broadcaster.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onAttach(Context context) {
        if (broadcaster != null) {
            broadcaster.onAttach(context);
        }
    }

    @Override
    public void onCreate(Context context, Bundle savedInstanceState) {
        if (broadcaster != null) {
            broadcaster.onCreate(context, savedInstanceState);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (broadcaster != null) {
            broadcaster.onNewIntent(intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (broadcaster != null) {
            broadcaster.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (broadcaster != null) {
            broadcaster.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onEvent(Token token, String event, boolean result) {
        if (broadcaster != null) {
            broadcaster.onEvent(token, event, result);
        }
    }


    /**
     * Appends to the broadcast list without checks. A duplicate listener is then called twice per
     * callback, and a null one throws NullPointerException on the next broadcast.
     */
    public void addListener(SdkListener listener) {
        if (broadcaster != null) {
            broadcaster.add(listener);
        }
    }

    @Override
    public void onTrack(String eventName, String eventTime) {
        if (broadcaster != null) {
            broadcaster.onTrack(eventName, eventTime);
        }
    }

    @Override
    public void onReport(String name, JSONObject json) {
        if (broadcaster != null) {
            broadcaster.onReport(name, json);
        }
    }

    @Override
    public void onResume() {
        if (broadcaster != null) {
            broadcaster.onResume();
        }
    }

    @Override
    public void onCustomReport(String name, JSONObject json) {
        if (broadcaster != null) {
            broadcaster.onCustomReport(name, json);
        }
    }

    @Override
    public void onPause() {
        if (broadcaster != null) {
            broadcaster.onPause();
        }
    }

    @Override
    public void onStop() {
        if (broadcaster != null) {
            broadcaster.onStop();
        }
    }

    @Override
    public void onDestroy() {
        if (broadcaster != null) {
            broadcaster.onDestroy();
        }
    }

    @Override
    public void onRestart() {
        if (broadcaster != null) {
            broadcaster.onRestart();
        }
    }

    @Override
    public void onLowMemory() {
        if (broadcaster != null) {
            broadcaster.onLowMemory();
        }
    }
}

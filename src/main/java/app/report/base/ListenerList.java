/*
 * Broadcasts each SdkListener callback to the listeners it holds, calling them one by one in the
 * order they were added, each with the same unchanged arguments. DelegatingListener owns one
 * instance and relays every callback into it, and addListener ends up in add here. With no
 * listeners a callback does nothing. Nothing in the loops catches exceptions, so the first
 * listener that throws stops the broadcast and the exception reaches the caller. The constructor
 * is package-private, so instances are created only inside this package.
 */
package app.report.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import sdk.core.Token;

import app.report.SdkListener;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 *    内部访问相关回调依次执行相应方法
 */
public class ListenerList implements SdkListener {

    /**
     * Ordered and allowing duplicates or null. Its contents change only through add, and nothing
     * is ever removed.
     */
    private ArrayList<SdkListener> listeners = new ArrayList<SdkListener>();

    ListenerList() {

    }

    /**
     * For-each over an ArrayList uses a fail-fast iterator. If a listener calls add on this list
     * during a broadcast, the next step throws ConcurrentModificationException. Every callback
     * below iterates the same way.
     */
    @Override
    public void onStart() {
        for (SdkListener listener : listeners) {
            listener.onStart();
        }
    }

    @Override
    public void onMessage(int what, String message) {
        for (SdkListener listener : listeners) {
            listener.onMessage(what, message);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (SdkListener listener : listeners) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onAttach(Context context) {
        for (SdkListener listener : listeners) {
            listener.onAttach(context);
        }
    }

    @Override
    public void onCreate(Context context, Bundle savedInstanceState) {
        for (SdkListener listener : listeners) {
            listener.onCreate(context, savedInstanceState);
        }
    }


    @Override
    public void onNewIntent(Intent intent) {
        for (SdkListener listener : listeners) {
            listener.onNewIntent(intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        for (SdkListener listener : listeners) {
            listener.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        for (SdkListener listener : listeners) {
            listener.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onEvent(Token token, String event, boolean result) {
        for (SdkListener listener : listeners) {
            listener.onEvent(token, event, result);
        }
    }

    /**
     * Appends at the end, so the new listener is called after all earlier ones. The same listener
     * added twice is called twice per callback.
     */
    public void add(SdkListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onTrack(String eventName, String eventTime) {
        for (SdkListener listener : listeners) {
            listener.onTrack(eventName, eventTime);
        }
    }

    @Override
    public void onReport(String name, JSONObject json) {
        // The same JSONObject reference is passed to every listener, so a change one listener
        // makes to it is seen by the listeners after it.
        for (SdkListener listener : listeners) {
            listener.onReport(name, json);
        }
    }

    @Override
    public void onResume() {
        for (SdkListener listener : listeners) {
            listener.onResume();
        }
    }

    @Override
    public void onCustomReport(String name, JSONObject json) {
        for (SdkListener listener : listeners) {
            listener.onCustomReport(name, json);
        }
    }

    @Override
    public void onPause() {
        for (SdkListener listener : listeners) {
            listener.onPause();
        }
    }

    @Override
    public void onStop() {
        for (SdkListener listener : listeners) {
            listener.onStop();
        }
    }

    @Override
    public void onDestroy() {
        for (SdkListener listener : listeners) {
            listener.onDestroy();
        }
    }

    @Override
    public void onRestart() {
        for (SdkListener listener : listeners) {
            listener.onRestart();
        }
    }

    @Override
    public void onLowMemory() {
        for (SdkListener listener : listeners) {
            listener.onLowMemory();
        }
    }
}

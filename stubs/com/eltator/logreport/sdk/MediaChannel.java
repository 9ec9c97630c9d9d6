// Stand-in for the media channel's report plug-in (com.eltator.logreport.sdk.MediaChannel), which
// ships outside this tree and which app.report.ReportSdk loads by name. The real plug-in sends
// the reports to the media channel's attribution service; this one prints each report it receives
// (name and JSON, track event and time, custom report, event and result) and keeps the printed
// lines for a caller to read. Lifecycle callbacks do nothing.
package com.eltator.logreport.sdk;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.report.base.NoOpListener;
import sdk.core.Token;

public class MediaChannel extends NoOpListener {

    private static final List<String> RECEIVED = Collections.synchronizedList(new ArrayList<String>());

    /** The lines printed so far, oldest first. */
    public static List<String> received() {
        return new ArrayList<>(RECEIVED);
    }

    private static void print(String line) {
        RECEIVED.add(line);
        System.out.println("[MediaChannel] " + line);
    }

    @Override
    public void onReport(String name, JSONObject json) {
        print("report " + name + " " + json);
    }

    @Override
    public void onTrack(String eventName, String eventTime) {
        print("track " + eventName + " " + eventTime);
    }

    @Override
    public void onCustomReport(String name, JSONObject json) {
        print("custom " + name + " " + json);
    }

    @Override
    public void onEvent(Token token, String event, boolean result) {
        print("event " + event + " " + result + (token != null ? " " + token.getToken() : ""));
    }
}

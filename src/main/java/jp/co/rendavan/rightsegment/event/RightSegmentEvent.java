/*
 * Each overload builds a HashMapEX with "eventid", an optional "params" value and, for JSON
 * payloads, a "json" marker of "arr" or "obj". sendEvent variants pass it to the superclass, which
 * queues a background post and returns true at once. browserEvent variants send the same keys as a
 * browser query string instead. Array and int overloads convert their input and call the list or
 * String overload.
 */
package jp.co.rendavan.rightsegment.event;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.rendavan.android.HashMapEX;
import jp.co.rendavan.rightsegment.browser.RightSegmentBrowser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * Eventに関するサービスを提供するクラス。
 *
 *
 */
public class RightSegmentEvent extends RightSegmentEventInThreadSupport {

    /**
     * No "params" key is sent.
     */
    public static boolean sendEvent(String eventId) {
        HashMapEX param = new HashMapEX();
        param.set("eventid", eventId);
        return sendEvent(param);
    }

    public static boolean sendEvent(String eventId, boolean value) {
        HashMapEX param = new HashMapEX();
        param.set("eventid", eventId);
        // A boolean is sent as "1" for true and "0" for false.
        param.set("params", (value) ? "1" : "0");
        return sendEvent(param);
    }

    public static boolean sendEvent(String eventId, String value) {
        HashMapEX param = new HashMapEX();
        param.set("eventid", eventId);
        param.set("params", value);
        return sendEvent(param);
    }


    public static boolean sendEvent(String eventId, String[] values) {
        ArrayList<String> list = new ArrayList<>();
        // The array is copied into a list so it is sent as a JSON array; a null array throws
        // NullPointerException here.
        for (String i : values) {
            list.add(i);
        }
        return sendEvent(eventId, list);
    }

    public static boolean sendEvent(String eventId, int value) {
        // The int is sent as plain text, e.g. 42 becomes "42", with no "json" marker.
        return sendEvent(eventId, String.valueOf(value));
    }

    public static boolean sendEvent(String eventId, ArrayList<String> array) {
        HashMapEX param = new HashMapEX();
        param.set("eventid", eventId);
        // E.g. a list of "a" and "b" becomes the string ["a","b"], marked "arr".
        param.set("params", (new JSONArray(array)).toString());
        param.set("json", "arr");
        return sendEvent(param);
    }

    public static boolean sendEvent(String eventId, HashMap<String, String> dict) {
        HashMapEX param = new HashMapEX();
        param.set("eventid", eventId);
        // E.g. a map of k to v becomes {"k":"v"}, marked "obj".
        param.set("params", (new JSONObject(dict)).toString());
        param.set("json", "obj");
        return sendEvent(param);
    }

    /**
     * The string is sent as given, not parsed, and is always marked "obj".
     */
    public static boolean sendEventJSON(String eventId, String json) {
        HashMapEX param = new HashMapEX();
        param.set("eventid", eventId);
        param.set("params", json);
        param.set("json", "obj");
        return sendEvent(param);
    }

    /**
     * Returns browserLaunch's result, which is true.
     */
    public static boolean browserEvent(String eventId) {
        HashMapEX param = new HashMapEX();
        param.set("eventid", eventId);
        return RightSegmentBrowser.browserLaunch(param);
    }

    public static boolean browserEvent(String eventId, boolean value) {
        HashMapEX param = new HashMapEX();
        param.set("eventid", eventId);
        param.set("params", (value) ? "1" : "0");
        return RightSegmentBrowser.browserLaunch(param);
    }

    public static boolean browserEvent(String eventId, String value) {
        HashMapEX param = new HashMapEX();
        param.set("eventid", eventId);
        param.set("params", value);
        return RightSegmentBrowser.browserLaunch(param);
    }

    /**
     * Same conversion as the sendEvent array overload.
     */
    public static boolean browserEvent(String eventId, String[] values) {
        ArrayList<String> list = new ArrayList<>();
        for (String i : values) {
            list.add(i);
        }
        return browserEvent(eventId, list);
    }

    public static boolean browserEvent(String eventId, int value) {
        return browserEvent(eventId, String.valueOf(value));
    }

    public static boolean browserEvent(String eventId, ArrayList<String> array) {
        HashMapEX param = new HashMapEX();
        param.set("eventid", eventId);
        param.set("params", (new JSONArray(array)).toString());
        param.set("json", "arr");
        return RightSegmentBrowser.browserLaunch(param);
    }

    public static boolean browserEvent(String eventId, HashMap<String, String> dict) {
        HashMapEX param = new HashMapEX();
        param.set("eventid", eventId);
        param.set("params", (new JSONObject(dict)).toString());
        param.set("json", "obj");
        return RightSegmentBrowser.browserLaunch(param);
    }

    /**
     * Marked "obj" whatever the string holds.
     */
    public static boolean browserEventJSON(String eventId, String json) {
        HashMapEX param = new HashMapEX();
        param.set("eventid", eventId);
        param.set("params", json);
        param.set("json", "obj");
        return RightSegmentBrowser.browserLaunch(param);
    }
}

package jp.tjkapp.adfurikun;

import java.util.List;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunApplicationLogSender;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk;

/**
 * Static pass-throughs to the SDK's logging entry points; no state is kept here.
 */
public class AdfurikunEventSender {

    /**
     * Event tag transmits.
     * @param events list to send
     * @param event_type the type of event
     */
    public static void logApplicationLaunched(List<String> events, String event_type) {
        AdfurikunSdk.logApplicationLaunched(events, event_type);
    }

    /**
     * transmit log.
     * @param custom_event_name
     */
    public static void sendApplicationLog(String custom_event_name) {
        // Delegates with a null tracking ID, so the log is sent without one.
        AdfurikunEventSender.sendApplicationLog(custom_event_name, null);
    }

    /**
     * transmit log.
     * @param custom_event_name
     * @param tracking_id
     */
    public static void sendApplicationLog(String custom_event_name, String tracking_id) {
        AdfurikunApplicationLogSender.sendApplicationLog(custom_event_name, tracking_id);
    }
}

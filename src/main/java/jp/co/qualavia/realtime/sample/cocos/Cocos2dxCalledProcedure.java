/*
 * Static entry points called from the Cocos2d-x side, all acting on one shared SocketConnector;
 * each forwards to it or to its current SocketIO, and failures go back through the connector's
 * onError instead of being thrown.
 */
package jp.co.qualavia.realtime.sample.cocos;

import jp.co.qualavia.realtime.sample.SocketConnector;

import org.json.JSONException;
import org.json.JSONObject;

// Cocos2dxから呼び出すプロシージャ
public class Cocos2dxCalledProcedure {

    /**
     * Shared by every procedure, so connect, send and disconnect all act on the same socket.
     */
    public static SocketConnector connector = new SocketConnector();

    public static void connect (String url) {
        System.out.println("Cocos2dxCalledProcedure connect: " + url);
        connector.connect(url);
    }

    public static void disconnect () {
        System.out.println("Cocos2dxCalledProcedure disconnect");
        connector.disconnect();
    }

    public static void reconnect () {
        System.out.println("Cocos2dxCalledProcedure reconnect");
        // Errors, including a missing socket, are reported through onError, as in sendMessage.
        try {
            connector.getSocket().reconnect();
        } catch (Exception e) {
            connector.onError("Error occurred when execute reconnect: " + e.getMessage());
        }
    }

    public static boolean isConnected () {
        // Reports false when no socket exists, for example before connect or after disconnect.
        return connector != null && connector.getSocket() != null ? connector.getSocket().isConnected() : false;
    }

    public static void sendMessage (String message) {

        try {
            // サーバーへメッセージを送る
            System.out.println("Cocos2dxCalledProcedure sendMessage: " + message);
            connector.getSocket().send(message);
        } catch (Exception e) {
            connector.onError("Error occurred when execute sendEvent: " + e.getMessage());
        }
    }

    public static void sendEvent (String eventName, String args) {
        // send json string
        System.out.println("Cocos2dxCalledProcedure sendEvent eventName: " + eventName + ", args: " + args);
        try {
            // args must be JSON object text; malformed text throws JSONException, which is only
            // printed, so the native side gets no error for it.
            connector.getSocket().emit(eventName, new JSONObject(args));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            connector.onError("Error occurred when execute sendEvent: " + e.getMessage());
        }
    }
}

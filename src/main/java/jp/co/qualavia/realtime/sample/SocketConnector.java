/*
 * Wraps a Socket.IO client connection and relays its lifecycle, messages, events and errors to the
 * Cocos2d-x side through ProcedureToCocos2dx. connect(String) stores the url, and connectSocket
 * replaces any current socket, installs an asset-based TLS context for https urls and connects
 * with the one shared callback. The callback forwards traffic to the native side and, on errors,
 * sleeps and reconnects up to five times before reporting. The socket field is shared by callers
 * and the callback, and both replace or clear it.
 */
package jp.co.qualavia.realtime.sample;

import android.util.Log;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIO;
import io.socket.SocketIOException;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import jp.co.qualavia.realtime.sample.cocos.ProcedureToCocos2dx;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketConnector {

    /**
     * Replaced on each connect and cleared by disconnect or the retry path; volatile so a
     * replacement made on one thread is seen by the others.
     */
    private volatile SocketIO socket;
    /**
     * Set by connect(String) and reused by connect() and by the retries in onError.
     */
    private String url;
    private ProcedureToCocos2dx procedure = new ProcedureToCocos2dx();

    /**
     * Always drops the current socket before opening a new one, so repeated connects or retries
     * never leave two sockets open. A socket that connect was called on (it has a callback) is
     * disconnected, even while it is still handshaking. Failures are passed to onError, not thrown.
     */
    private void connectSocket () {

        if (socket != null) {
            if (socket.getCallback() != null) {
                socket.disconnect();
            }
            socket = null;
        }
        try {
            if (socket == null) {
                socket = new SocketIO(url);
            }
            // The factory is installed as the library-wide default before connect, so this
            // handshake uses it, and so does every socket created afterwards.
            if (url.matches("https.*")) {
                // SSL設定
                SocketIO.setDefaultSSLSocketFactory(getSSLContext());
            }
            socket.connect(socketIOCallback);
        }
        catch (Exception e) {
            System.out.println("=========================");
            e.printStackTrace();
            System.out.println("=========================");
            procedure.onError("connect error");
        }
    }

    public void connect (String _url) {
        url = _url;
        this.connect();
    }

    public void connect () {

        // Calling connect() before any connect(String) throws to the caller instead of going
        // through onError.
        if (url == null) {
            throw new IllegalStateException("[Fatal] url is not set.");
        }
        connectSocket();
    }

    public void disconnect () {

        try {
            System.out.println("SocketConnector disconnect");
            if (socket != null) {
                System.out.println("socket != null");
            }
            // Only a socket that connect was called on is disconnected; the field is cleared and
            // the native side is notified in every case that does not throw.
            if (socket != null && socket.getCallback() != null) {
                socket.disconnect();
            }
            socket = null;
            procedure.onDisconnect();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a TLS context whose only trusted certificate is the one in the asset named sslcrt,
     * placed as the single entry of an empty in-memory key store.
     */
    private SSLContext getSSLContext () {
        SSLContext context = null;
        try {

            context = SSLContext.getInstance("TLS");
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            Certificate ca;
            try (InputStream crt = Cocos2dxActivity.getActicity().getResources().getAssets().open("sslcrt")) {
                ca = cf.generateCertificate(crt);
            }

            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null arguments creates an empty store, which must happen before
            // setCertificateEntry.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);

            context.init(null, tmf.getTrustManagers(), null);
        } catch (FileNotFoundException e) {
            throw  new IllegalStateException("[IllegalState] SSL通信を行う場合は、SSLサーバーのCRTファイルをassertsフォルダに配置してください");
        } catch (Exception e) {
            e.printStackTrace();
            context = null;
        }
        return context;
    }

    /**
     * Null before the first connect and after disconnect; the callers in Cocos2dxCalledProcedure
     * do not check and rely on their catch blocks.
     */
    public SocketIO getSocket () {
        return socket;
    }

    /** socket.io callbacks **/
    IOCallback socketIOCallback = new IOCallback() {
        private int errCount = 0;
        @Override
        public void onMessage (JSONObject json, IOAcknowledge ack) {
            try {
                System.out.println("Server said:" + json.toString(2));
                procedure.onMessage(json.toString(0));
            } catch (JSONException e) {
                e.printStackTrace();
                procedure.onError("JSONError occurred when execute onMessage: " + e.getMessage());
            } catch (Exception e) {
                procedure.onError("Error occurred when execute onMessage: " + e.getMessage());
            }
        }

        @Override
        public void onMessage (String data, IOAcknowledge ack) {
            try {
                System.out.println("Server said: " + data);
                procedure.onMessage(data);
            } catch (Exception e) {
                procedure.onError("Error occurred when execute onMessage: " + e.getMessage());
            }
        }

        @Override
        public void onError (SocketIOException socketIOException) {

            System.out.println("an Error occured cnt = " + errCount);
            socketIOException.printStackTrace();
            errCount = errCount + 1;

            // リトライ前に少し待つ
            try {
                // The one-second wait runs on whichever thread delivered the error, before any
                // retry.
                Thread.sleep(1000L);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

            // Errors 1 to 5 reconnect without telling the native side, unless disconnect has dropped
            // the socket meanwhile. The sixth resets the count and passes only that error's message
            // on.
            if (errCount <= 5) {

                if (socket != null) {
                    // A run of six failures spends at least six seconds in these waits before the
                    // native side hears of it, since errors one to five each wait one second and
                    // retry.
                    socket.disconnect();
                    socket = null;
                    connectSocket();
                }

            } else {
                // 5回リトライして駄目だったらエラーコール
                errCount = 0;
                String message = socketIOException.getMessage();
                procedure.onError(message);
            }
        }

        @Override
        public void onDisconnect () {
            try {
                System.out.println("Connection terminated.");
                procedure.onDisconnect();
            } catch (Exception e) {
                procedure.onError("Error occurred when execute onDisconnect: " + e.getMessage());
            }
        }

        @Override
        public void onConnect () {
            Log.d("cocos2dx jni", "Socket conected!!");
            // errCount is cleared only after the native side is told, so the next failure starts a
            // fresh run of five retries.
            procedure.onConnect();
            errCount = 0;
        }

        @Override
        public void on (String event, IOAcknowledge ack, Object... args) {

            // Only the first argument is forwarded, as text. An event with no arguments is
            // forwarded with an empty text.
            String message = args.length > 0 ? String.valueOf(args[0]) : "";
            System.out.println("Message Received: " + message);
            procedure.onEvent(event, message);
        }
    }; // end socketIOCallback

    /**
     * Lets Cocos2dxCalledProcedure report its own failures through the same native error channel.
     */
    public void onError (String message) {
        procedure.onError(message);
    }
}

/*
 * Native callbacks handing connection state, messages, events and errors to the Cocos2d-x side;
 * each needs a linked native implementation.
 */
package jp.co.qualavia.realtime.sample.cocos;

// Android上からcocos2dxへ渡すプロシージャ
public class ProcedureToCocos2dx {
    
    public native void onMessage (String message);

    public native void onEvent (String eventName, String args);

    public native void onError (String error);

    public native void onConnect ();

    public native void onDisconnect ();

}

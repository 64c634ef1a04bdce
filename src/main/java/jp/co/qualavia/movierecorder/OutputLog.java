/*
 * Wraps Android debug logging behind a constant switch, with a helper that logs the caller's stack
 * frames.
 */
package jp.co.qualavia.movierecorder;

import android.util.Log;

/**
 * Output log.
 */
public class OutputLog {

    /**
     * While this is false, Debug writes nothing, so StackTrace output is dropped too.
     */
    private static final boolean OUTPUT = false;

/*
 * Output log.
 */
    public static void Debug(String tag, String msg) {

        if (OUTPUT) {
            Log.d(tag, msg);
        }
    }

/*
 * Output a stack trace.
 */
    public static void StackTrace(String tag) {

        Exception e = new Exception();

        StackTraceElement stackTraceElements[] = e.getStackTrace();
        // Starts at 1 to skip StackTrace's own frame.
        for (int i = 1; i < stackTraceElements.length; i++) {
            String logMessage = stackTraceElements[i].getLineNumber()
                    + "行目:" + stackTraceElements[i].getClassName()
                    + "." + stackTraceElements[i].getMethodName()
                    + "\t(" + stackTraceElements[i].getFileName() + ")";
            Debug(tag, logMessage);
        }
    }
}

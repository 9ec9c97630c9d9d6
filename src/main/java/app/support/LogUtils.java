/*
 * Writes Android log lines prefixed with the calling method, file and line number. Each public
 * method first checks the enabled switch. It then captures its caller from a fresh exception's
 * stack trace into shared static fields, and formatMessage joins those fields with the message.
 * All logging methods are synchronized on the class, so the capture and format steps of one call
 * are not interleaved with another's.
 */
package app.support;

import android.util.Log;

public class LogUtils {
    private static String tag = "gamesdk";
    private static boolean enabled = true;

    /**
     * Set by captureCaller just before formatMessage reads them; the logging methods are
     * synchronized so that another thread's call cannot overwrite them in between.
     */
    private static String methodName;
    private static String fileName;
    private static int lineNumber;

    /**
     * No separator follows the closing parenthesis. The message "ready" from onCreate at
     * MainActivity.java:42 becomes "onCreate(MainActivity.java:42)ready".
     */
    private static String formatMessage(String msg) {
        return new StringBuffer().append(methodName)
                .append("(").append(fileName).append(":")
                .append(lineNumber).append(")")
                .append(msg).toString();
    }

    // Element 1 of the trace is the caller of error()/info()
    private static void captureCaller(StackTraceElement[] traceElements) {
        // The trace must be created inside the public method itself. If it were created one call
        // deeper, index 1 would point at that intermediate method instead of the real caller.
        fileName = traceElements[1].getFileName();
        methodName = traceElements[1].getMethodName();
        lineNumber = traceElements[1].getLineNumber();
    }

    private static boolean isEnabled() {
        return enabled;
    }

    public static synchronized void error(String msg) {
        if (!isEnabled()) {
            return;
        }
        // Only the stack trace of this exception is used; it is never thrown.
        Exception exception = new Exception();
        StackTraceElement[] traceElements = exception.getStackTrace();
        captureCaller(traceElements);
        Log.e(tag, formatMessage(msg));
    }

    public static synchronized void info(String msg) {
        if (!isEnabled()) {
            return;
        }
        Exception exception = new Exception();
        StackTraceElement[] traceElements = exception.getStackTrace();
        captureCaller(traceElements);
        Log.i(tag, formatMessage(msg));
    }

    public static synchronized void e(String msg) {
        if (!isEnabled()) {
            return;
        }
        captureCaller(new Exception().getStackTrace());
        Log.e(tag, formatMessage(msg));
    }

    public static synchronized void d(String msg) {
        if (!isEnabled()) {
            return;
        }
        captureCaller(new Exception().getStackTrace());
        Log.d(tag, formatMessage(msg));
    }

    public static synchronized void i(String msg) {
        if (!isEnabled()) {
            return;
        }
        captureCaller(new Exception().getStackTrace());
        Log.i(tag, formatMessage(msg));
    }

    /**
     * Logs at error level under the given tag instead of the class tag.
     */
    public static synchronized void log(String tag, String msg) {
        if (!isEnabled()) {
            return;
        }
        captureCaller(new Exception().getStackTrace());
        Log.e(tag, formatMessage(msg));
    }

    public static synchronized void info(String tag, String msg) {
        if (!isEnabled()) {
            return;
        }
        captureCaller(new Exception().getStackTrace());
        Log.i(tag, formatMessage(msg));
    }

    /**
     * Produces the same output as info(tag, msg): info level under the given tag.
     */
    public static synchronized void print(String tag, String msg) {
        if (!isEnabled()) {
            return;
        }
        captureCaller(new Exception().getStackTrace());
        Log.i(tag, formatMessage(msg));
    }

    /**
     * The throwable is passed to Log.e, so its stack trace is logged after the message.
     */
    public static synchronized void error(String tag, String msg, Throwable tr) {
        if (!isEnabled()) {
            return;
        }
        captureCaller(new Exception().getStackTrace());
        Log.e(tag, formatMessage(msg), tr);
    }
}

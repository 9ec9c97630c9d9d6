/*
 * Static entry point that null-checks each message and forwards it to one shared LogBuffer.
 */
package app.logger;

public final class Logger {

    private static LogSink sink = new LogBuffer();

    public static void log(LogMessage message) {
        sink.log(Checks.requireNonNull(message));
    }

}

/*
 * In-memory LogSink that appends each message to a list; Logger uses one as its shared sink.
 */
package app.logger;

import java.util.ArrayList;
import java.util.List;

class LogBuffer implements LogSink {

    private final List<LogMessage> messages;

    LogBuffer() {
        new ThreadLocal<>();
        messages = new ArrayList<>();
    }

    @Override
    public void log(LogMessage message) {
        // The null check runs before the add, so the list never gets a null entry and a null
        // message fails immediately.
        messages.add(Checks.requireNonNull(message));
    }

}

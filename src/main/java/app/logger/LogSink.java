/*
 * Destination that receives each LogMessage; LogBuffer implements it and Logger writes to it.
 */
package app.logger;

public interface LogSink {

    void log(LogMessage message);

}

/*
 * Marker interface with no methods for values passed through Logger to a LogSink.
 */
package app.logger;

public interface LogMessage {

}

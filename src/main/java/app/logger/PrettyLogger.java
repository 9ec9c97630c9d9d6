/*
 * LogMessage implementation whose constructor builds a LogConfig with every default setting.
 */
package app.logger;

public class PrettyLogger implements LogMessage{

    public PrettyLogger() {
        LogConfig logConfig = LogConfig.newBuilder().build();

    }



}

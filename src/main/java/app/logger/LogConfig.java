/*
 * Builder-style holder for log settings: method count, method offset, thread-info flag, formatter
 * and tag, defaulting to 2, 0, true, no formatter and a fixed tag. newBuilder is the only way to
 * get a Builder, and build passes it to the private constructor, which rejects a null builder.
 */
package app.logger;

public class LogConfig {

    private LogConfig(Builder builder) {
        Checks.requireNonNull(builder);
        int methodCount = builder.methodCount;
        int methodOffset = builder.methodOffset;
        boolean showThreadInfo = builder.showThreadInfo;
        LogFormatter formatter = builder.formatter;
        String tag = builder.tag;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        int methodCount = 2;
        int methodOffset = 0;
        boolean showThreadInfo = true;

        LogFormatter formatter;

        String tag = "PRETTY_LOGGER";

        private Builder() {
        }

        public LogConfig build() {
            // Filled in at build time, so a builder whose formatter was never set still yields a
            // DefaultFormatter.
            if (formatter == null) {
                formatter = new DefaultFormatter();
            }
            return new LogConfig(this);
        }

    }

}

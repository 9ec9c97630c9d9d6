package app.logger;

/**
 * Formatter type of a log configuration; DefaultFormatter is the one used when none is set.
 */
public interface LogFormatter {

}

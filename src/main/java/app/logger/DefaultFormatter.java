/*
 * Empty LogFormatter implementation that LogConfig.Builder uses whenever no formatter has been
 * set.
 */
package app.logger;

public class DefaultFormatter implements LogFormatter {

}

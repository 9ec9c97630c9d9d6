/*
 * Returns its argument unchanged, throwing a message-less NullPointerException when it is null.
 */
package app.logger;

final class Checks {

    static <T> T requireNonNull(T object) {
        if (object == null) {
            throw new NullPointerException();
        }
        return object;
    }


}

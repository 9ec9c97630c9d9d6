/*
 * A single-method predicate that reports whether a string value is accepted.
 */
package sdk.core;

public interface StringFilter {

    boolean accept(String value);

}

/*
 * Public interface with no methods; implementing it adds no obligations.
 */
package app.callback;

public interface Marker {
}

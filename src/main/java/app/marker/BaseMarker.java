/*
 * Empty abstract class with no members; only its subclasses can be instantiated.
 */
package app.marker;

public abstract class BaseMarker {
}

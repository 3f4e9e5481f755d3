/*
 * Two-valued enum whose constants FULL and NONE carry no fields or behaviour.
 */
package app.mode;

public enum RetentionMode {
    FULL,
    NONE
}

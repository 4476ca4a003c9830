/*
 * Holds two integer resource identifiers as compile-time constants.
 */
package app.res;

/**
 * Fixed resource identifiers.
 */
public final class ResourceIds {
    public static final int firstId = 2131230868;
    public static final int secondId = 2131231228;
}

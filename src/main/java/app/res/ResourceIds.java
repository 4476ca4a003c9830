package app.res;

/**
 * Fixed resource identifiers, assigned once in the static initializer.
 */
public final class ResourceIds {
    public static final int firstId;
    public static final int secondId;

    static {
        firstId = 2131230868;
        secondId = 2131231228;
    }
}

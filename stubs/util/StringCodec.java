package util;

/**
 * Stand-in for the app's decoder of its own hidden strings. No working decoder is written: both
 * methods return their argument unchanged, so the hidden text stays as it stands.
 */
public class StringCodec {
    public static String decodeLiteral(String literal) {
        return literal;
    }

    public static String decodeStored(String stored) {
        return stored;
    }
}

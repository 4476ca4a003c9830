/*
 * Wraps certificate text in OpenVPN's inline <ca> and </ca> lines.
 */
package util;

/**
 * Formats the stored certificate text as OpenVPN's inline CA block.
 */
public class CertFormatter {
    public static String format(String cert) {
        return "<ca>\n" + cert + "\n</ca>\n";
    }
}

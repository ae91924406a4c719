package com.galvanor.purchase.android;

/**
 * The standard Base64 encoding (RFC 4648 alphabet, "=" padding, no line breaks), used for billing
 * keys and signatures and for stored values.
 */
public class Base64 {

    private Base64() {
    }

    public static String encode(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }

    /**
     * Line breaks and other white space in the input are skipped.
     */
    public static byte[] decode(String source) throws Base64DecoderException {
        try {
            return android.util.Base64.decode(source, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException("bad Base64 input: " + e.getMessage());
        }
    }
}

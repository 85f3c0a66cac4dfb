/*
 * Static string helpers: Base64 encoding, a SHA-1 hex digest and a seeded character shuffle that
 * needs no call order.
 */
package samsung.analytics.helper;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;
import java.util.Random;

public abstract class StringCodec {

    public static final int mode;
    public static final long seed;

    static {
        mode = 0;
        seed = -1928884197;
    }

    public static String encodeBase64(String text) {
        // getBytes() uses the platform default charset, unlike sha1Hex's UTF-8, and Base64.DEFAULT
        // wraps output with line breaks.
        byte[] encodedBytes = Base64.encode(text.getBytes(), Base64.DEFAULT);
        return new String(encodedBytes);
    }

    public static String sha1Hex(String text) {
        // Stays empty if SHA-1 is unavailable, so callers then get "" back.
        String hex = "";

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.reset();
            md.update(text.getBytes(StandardCharsets.UTF_8));
            byte[] digest = md.digest();

            Formatter f = new Formatter();
            for (byte b : digest) {
                // "%02x" keeps leading zeros, so the 20-byte digest always becomes 40 lowercase
                // hex characters.
                f.format("%02x", b);
            }

            hex = f.toString();
            f.close();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return hex;
    }

    // deterministic shuffle: the fixed seed always gives the same order
    public static String shuffle(String text) {
        Random random = new Random(seed);
        char[] chars = text.toCharArray();
        // Fisher–Yates: each position i swaps with j in 0..i, so "abc" makes two swaps while
        // strings of length 0 or 1 return unchanged.
        for (int i = chars.length - 1; i > 0; --i) {
            int j = random.nextInt(i + 1);
            char temp = chars[j];
            chars[j] = chars[i];
            chars[i] = temp;
        }

        return new String(chars);
    }
}

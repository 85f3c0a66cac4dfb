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
        // The seed is fixed, so shuffle produces the same permutation for every string of a given
        // length.
        seed = -1928884197;
    }

    public static String encodeBase64(String str) {
        byte[] encodedBytes = Base64.encode(str.getBytes(), 0);
        String encoded = new String(encodedBytes);
        return encoded;
    }

    public static String sha1Hex(String str) {
        String res = "";

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.reset();
            byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
            md.update(bytes);
            byte[] digest = md.digest();

            Formatter f = new Formatter();
            for (byte b : digest) {
                // Each digest byte becomes two lowercase hex digits, so the result is 40
                // characters.
                f.format("%02x", b);
            }

            res = f.toString();
            f.close();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // If SHA-1 is unavailable, this returns the empty string.
        return res;
    }

    // deterministic shuffle: the fixed seed always gives the same order
    public static String shuffle(String str) {
        Random random = new Random(seed);
        char[] chars = str.toCharArray();
        // This is a Fisher-Yates pass from the end. For example, with "abc", index 2 swaps with a
        // slot in 0..2, then index 1 swaps with a slot in 0..1.
        for (int i = chars.length - 1; i > 0; --i) {
            int i2 = random.nextInt(i + 1);
            char temp = chars[i2];
            chars[i2] = chars[i];
            chars[i] = temp;
        }

        return new String(chars);
    }
}

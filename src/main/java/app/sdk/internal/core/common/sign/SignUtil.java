/*
 * sign digests the UTF-8 bytes with a fresh MD5 MessageDigest and formats each digest byte as two
 * hex digits.
 */
package app.sdk.internal.core.common.sign;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signs a string as the lower-case hex MD5 of its UTF-8 bytes.
 */
public class SignUtil {
    public String sign(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff maps the signed byte to 0..255, so -1 prints as "ff" and not
                // "ffffffff"; %02x pads, so 10 prints as "0a", which gives 32 characters for the
                // 16-byte digest.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Rethrown unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}

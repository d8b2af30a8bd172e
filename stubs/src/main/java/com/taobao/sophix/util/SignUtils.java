// Stand-in for the Sophix SDK's signing helper: HmacSHA256 under the app secret, as lowercase hex.
package com.taobao.sophix.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignUtils {
    /** The hex HMAC of data, null when it cannot be made (e.g. no secret). */
    public static String hmac(String data, String secret) {
        try {
            return hex(mac(secret).doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            Log2.warn("SignUtils", "hmac failed", "error", e);
            return null;
        }
    }

    public static Mac mac(String secret) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return mac;
    }

    public static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
        }
        return sb.toString();
    }
}

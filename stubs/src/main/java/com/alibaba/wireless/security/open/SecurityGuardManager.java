// Stand-in for Alibaba SecurityGuard (com.alibaba.wireless.security.open.SecurityGuardManager), a
// plain one: its AVMP component signs with HMAC-SHA256 keyed by the app's package name and gives
// the signature as lower-case hex (UTF-8 bytes).
package com.alibaba.wireless.security.open;

import android.content.Context;

import com.alibaba.wireless.security.jaq.JAQException;
import com.alibaba.wireless.security.jaq.avmp.IJAQAVMPSignComponent;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The first getInstance call fixes the package-name key for the process. getInterface gives a
 * fresh signer only for the AVMP type and null otherwise, and avmpSign throws code 2 before
 * initialize.
 */
public class SecurityGuardManager {
    private static SecurityGuardManager instance;
    private final String key;

    private SecurityGuardManager(Context context) {
        key = context.getPackageName();
    }

    public static synchronized SecurityGuardManager getInstance(Context context) {
        if (instance == null) {
            instance = new SecurityGuardManager(context.getApplicationContext());
        }
        return instance;
    }

    public <T> T getInterface(Class<T> type) {
        return type == IJAQAVMPSignComponent.class ? type.cast(new AvmpSigner()) : null;
    }

    private class AvmpSigner implements IJAQAVMPSignComponent {
        private Mac mac;

        @Override
        public boolean initialize() throws JAQException {
            try {
                mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
                return true;
            } catch (GeneralSecurityException e) {
                throw new JAQException(e.getMessage(), 1);
            }
        }

        @Override
        public synchronized byte[] avmpSign(int signType, byte[] input) throws JAQException {
            if (mac == null) {
                throw new JAQException("not initialized", 2);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(input)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString().getBytes(StandardCharsets.UTF_8);
        }
    }
}

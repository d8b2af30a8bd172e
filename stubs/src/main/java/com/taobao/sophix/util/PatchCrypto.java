// Stand-in for the Sophix SDK's patch crypto. A patch file token is the AES key followed by the
// 16-byte IV, encrypted with the app's RSA private key and Base64-encoded; the app holds the
// public key (RSASECRET, Base64 X.509). The downloaded zip holds the AES/CBC-encrypted patch.
package com.taobao.sophix.util;

import android.util.Base64;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PatchCrypto {

    /** The token's AES key and IV (Base64), or null when the token does not open with the key. */
    public static Pair<String, String> decryptKeyPair(String fileToken, String publicKey) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, key);
            byte[] pair = rsa.doFinal(Base64.decode(fileToken, Base64.DEFAULT));
            int split = pair.length - 16;
            return Pair.create(Base64.encodeToString(Arrays.copyOfRange(pair, 0, split), Base64.NO_WRAP),
                    Base64.encodeToString(Arrays.copyOfRange(pair, split, pair.length), Base64.NO_WRAP));
        } catch (Exception e) {
            Log2.error("PatchCrypto", "decryptKeyPair failed", "error", e);
            return null;
        }
    }

    /** Extracts the zip's first file into dir; null when there is none or it cannot be read. */
    public static File unzip(String zipFile, String dir) {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (!entry.isDirectory()) {
                    File out = new File(dir, new File(entry.getName()).getName());
                    try (OutputStream os = new FileOutputStream(out)) {
                        copy(in, os);
                    }
                    return out;
                }
            }
        } catch (IOException e) {
            Log2.error("PatchCrypto", "unzip failed", "file", zipFile, "error", e);
        }
        return null;
    }

    /** Decrypts the file (AES/CBC/PKCS5Padding) into a file beside it; null on a wrong key. */
    public static File decrypt(File file, String aesKey, String iv) {
        File out = new File(file.getPath() + ".dec");
        try (InputStream in = new FileInputStream(file); OutputStream os = new FileOutputStream(out)) {
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.decode(aesKey, Base64.DEFAULT), "AES"),
                    new IvParameterSpec(Base64.decode(iv, Base64.DEFAULT)));
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            copy(in, data);
            os.write(aes.doFinal(data.toByteArray()));
            return out;
        } catch (Exception e) {
            Log2.error("PatchCrypto", "decrypt failed", "file", file, "error", e);
            out.delete();
            return null;
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
    }
}

/*
 * Turns a string into Base64 of a 16-byte random IV followed by AES-128 CBC cipher text, and turns
 * that back into the string. The key is the first 16 bytes of the SHA-256 digest of the trimmed
 * device id, so decrypting needs the same device id that encrypted.
 */
package com.ralvorio.library.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of the values DatosUsers keeps at rest. The key comes from the device id, the
 * same id that names the preferences file, so encrypt and decrypt share one setup on a device.
 * Each value carries its own random IV in front of the cipher text.
 */
public class EnCrypts {

    private final SecretKeySpec key;

    @SuppressLint("MissingPermission")
    public EnCrypts(Context context) {
        TelephonyManager mngr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(mngr.getDeviceId().trim().getBytes("UTF-8"));
            // Takes 16 of the 32 digest bytes, which sets the key size at 128 bits.
            key = new SecretKeySpec(hash, 0, 16, "AES");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String encrypt(String value) {
        try {
            byte[] iv = new byte[16];
            // A new IV on each call makes two encryptions of the same text differ, so stored
            // values cannot be compared as cipher text.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            // PKCS5 padding rounds up to the next 16-byte block, adding a full block when the
            // length is already a multiple of 16. "hello" becomes 16 bytes, 32 with the IV, and 44
            // Base64 characters.
            byte[] data = cipher.doFinal(value.getBytes("UTF-8"));
            byte[] out = new byte[iv.length + data.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(data, 0, out, iv.length, data.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Text this class did not encrypt, such as a plain default, comes back unchanged.
     */
    public String decrypt(String value) {
        try {
            byte[] in = Base64.decode(value, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, 16));
            // Bad Base64, input shorter than 16 bytes, or padding that does not check out all end
            // in the catch below.
            return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }
}

/*
 * Gives JavaScript promise-based AES over text. encrypt returns Base64 of the ciphertext of the
 * text's UTF-8 bytes, and decrypt undoes it. Both get their cipher from the one helper at the end.
 */
package com.obreren.aes;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * React Native module "NoMasTicketsAES": AES with the key's UTF-8 bytes (16, 24 or 32), Base64
 * text out of encrypt and into decrypt. Any failure rejects the promise.
 */
public class NoMasTicketsAESModule extends ReactContextBaseJavaModule {

    public NoMasTicketsAESModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "NoMasTicketsAES";
    }

    @ReactMethod
    public void encrypt(String text, String key, Promise promise) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8));
            promise.resolve(Base64.getEncoder().encodeToString(out));
        } catch (Exception e) {
            promise.reject("ENCRYPT_ERROR", e);
        }
    }

    @ReactMethod
    public void decrypt(String text, String key, Promise promise) {
        try {
            // Text that is not Base64 fails in decode, and ciphertext from another key or with
            // altered bytes fails in doFinal. Both end in DECRYPT_ERROR.
            byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(text));
            promise.resolve(new String(out, StandardCharsets.UTF_8));
        } catch (Exception e) {
            promise.reject("DECRYPT_ERROR", e);
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES");
        // The key's UTF-8 byte count picks the AES size: a 32-character ASCII key gives 32 bytes,
        // AES-256. A "ñ" counts two bytes, so a 16-character key holding one gives 17, init throws
        // and the promise rejects.
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }
}

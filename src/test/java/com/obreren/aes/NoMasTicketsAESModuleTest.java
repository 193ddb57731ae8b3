/*
 * Round-trips a text with non-ASCII characters through the AES module, and checks that a bad key
 * and bad ciphertext both reject.
 */
package com.obreren.aes;

import static com.obreren.ReactTestHelper.call;
import static org.junit.Assert.assertEquals;

import com.obreren.ReactTestHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoMasTicketsAESModuleTest {

    @Test
    public void encryptThenDecryptGivesTextBackAndBadInputRejects() throws Exception {
        NoMasTicketsAESModule aes = ReactTestHelper.startAndGetModule(NoMasTicketsAESModule.class);
        String key = "0123456789abcdef0123456789abcdef";
        String encrypted = call(p -> aes.encrypt("ticket ñ 42", key, p));
        // substring(8) drops the "resolve:" prefix that call adds, leaving the Base64 text.
        assertEquals("resolve:ticket ñ 42", call(p -> aes.decrypt(encrypted.substring(8), key, p)));

        // "short key" is 9 bytes, not 16, 24 or 32.
        assertEquals("reject:ENCRYPT_ERROR", call(p -> aes.encrypt("ticket", "short key", p)));
        assertEquals("reject:DECRYPT_ERROR", call(p -> aes.decrypt("dGlja2V0", key, p)));
    }
}

/*
 * Encrypts a small JSON reply itself with the same scheme and checks that AesCodec.decryptString
 * returns it. It also checks that a key one character longer makes the call throw.
 */
package app.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** The dictionary server's replies are AES/CBC with a 22-character base64 key, its first 16 bytes the IV. */
public class AesCodecTest {
    private static final String KEY = "MDEyMzQ1Njc4OWFiY2RlZg";

    @Test
    public void decryptsAReplyEncryptedWithTheSameKeyAndRejectsAKeyOfAnotherLength() throws Exception {
        // Appending "==" pads the 22 characters to 24, which base64 turns into 16 bytes, so the IV
        // spans the whole key.
        byte[] key = Base64.decode(KEY + "==", Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key, 0, 16));
        String reply = Base64.encodeToString(cipher.doFinal("{\"word\":\"心脏\"}".getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);

        assertEquals("{\"word\":\"心脏\"}", AesCodec.decryptString(reply, KEY));
        assertThrows(Exception.class, () -> AesCodec.decryptString(reply, KEY + "x"));
    }
}

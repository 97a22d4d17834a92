package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The activation service's request and reply cipher: URL-safe on the way out, undone on the way back. */
public class CryptoUtils2Test {

    @Test
    public void encryptedParametersAreUrlSafeHexAndDecryptBack() {
        String params = "action=activate&token=abc&activation_code=码123&vid=XX";
        String code = CryptoUtils2.encrypt(params);
        assertTrue(code.matches("[0-9a-f]+"));
        assertEquals(params, CryptoUtils2.decrypt(code.toUpperCase()));
    }
}

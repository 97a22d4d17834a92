/*
 * Exercises the full-text translation card: an empty passage is refused, an English and a Chinese
 * passage are translated through the backend, and the request signature is recomputed
 * independently. translate types into the source field, taps translate and waits up to ten seconds
 * for the result text. md5 gives a lowercase hex digest so the expected signature can be built
 * without the app's own code.
 */
package com.dravonex.med.dic.reader.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import app.dorvebex.api.BaseApi;

import com.dravonex.med.dic.AppHost;
import com.dravonex.med.dic.R;

import backend.BackendServer;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 41: the translation card translates a passage through the signed translation service. */
@RunWith(RobolectricTestRunner.class)
public class ReaderFullTextActivityTest {
    private AppHost host;

    @Before
    public void loggedIn() throws Exception {
        BackendServer.start().reset();
        // Every test starts logged in on the main tabs, where the translation card is reached.
        host = new AppHost().startLoggedIn("13800138000", "123456");
    }

    private String translate(String passage) {
        host.type(R.id.et_original_text, passage);
        host.tap(R.id.btn_translate);
        TextView result = host.front().findViewById(R.id.tv_translate_text);
        // The translation arrives asynchronously; the wait ends as soon as the result field has
        // any text.
        host.waitUntil(() -> result.getText().length() > 0, 10000);
        return result.getText().toString();
    }

    @Test
    public void theTranslationCardTranslatesAPassageAndAsksForOneWhenItIsEmpty() throws Exception {
        host.tap(R.id.cardTranslate);
        host.tap(R.id.btn_translate);
        assertEquals("请输入翻译源信息！", ShadowToast.getTextOfLatestToast());
        // The expected text is exactly what the backend returns for this passage.
        assertEquals("The心pumps血。", translate("The heart pumps blood."));
    }

    @Test
    public void theSignatureCoversTheSortedFieldsAndAChinesePassageGoesIntoEnglish() throws Exception {
        // The fields are put unordered; the signature sorts them by key, so from, timestamp, to
        // yields the string fromentimestamp1700000000tozh.
        Map<String, Object> fields = new HashMap<>();
        fields.put("to", "zh");
        fields.put("from", "en");
        fields.put("timestamp", 1700000000L);
        // The expected value is the uppercased MD5 of that string's MD5 followed by the key,
        // prefixed with Bearer and a space.
        assertEquals("Bearer " + md5(md5("fromentimestamp1700000000tozh") + "0O3ZsIf2KIQ7iYpW").toUpperCase(),
                BaseApi.sign("0O3ZsIf2KIQ7iYpW", fields));

        host.tap(R.id.cardTranslate);
        assertEquals("heart", translate("心脏"));
    }

    private static String md5(String text) throws Exception {
        // Formatting as 032x pads to 32 hex digits, since BigInteger drops leading zero digits of
        // the digest.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
    }
}

// Stand-in for what Chromium does with a "javascript:" URL given to WebView.loadUrl, which Robolectric's
// WebView (no script engine) treats as a page to load: the script runs in the page shown, so the page's
// URL and title stay, and no page-load callbacks follow. Here the script is only recorded (it is what
// getLastLoadedUrl answers until the next page, and tests read the scripts a page was handed from
// `scripts`). Registered in robolectric.properties.
package shadows.android.webkit;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ShadowScriptUrlWebView extends ShadowWebView {
    /** Every script handed to a page, in order. */
    public static final List<String> scripts = Collections.synchronizedList(new ArrayList<>());
    private String script;

    /** The last script that calls this page function, or "" when none did. */
    public static String last(String function) {
        synchronized (scripts) {
            for (int i = scripts.size() - 1; i >= 0; i--) {
                if (scripts.get(i).startsWith("javascript:" + function + "(")) {
                    return scripts.get(i);
                }
            }
        }
        return "";
    }

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (url != null && url.startsWith("javascript:")) {
            script = url;
            scripts.add(url);
            return;
        }
        script = null;
        super.loadUrl(url, additionalHttpHeaders);
    }

    @Override
    public String getLastLoadedUrl() {
        return script != null ? script : super.getLastLoadedUrl();
    }
}

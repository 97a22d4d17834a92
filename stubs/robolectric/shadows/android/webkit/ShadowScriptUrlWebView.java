// Stand-in for what Chromium does with a "javascript:" URL given to WebView.loadUrl, which Robolectric's
// WebView (no script engine) treats as a page to load: the script runs in the page shown, so the page's
// URL and title stay, and no page-load callbacks follow. Here the script is only recorded (it is what
// getLastLoadedUrl answers until the next page). Registered in robolectric.properties.
package shadows.android.webkit;

import android.webkit.WebView;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ShadowScriptUrlWebView extends ShadowWebView {
    private String script;

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (url != null && url.startsWith("javascript:")) {
            script = url;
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

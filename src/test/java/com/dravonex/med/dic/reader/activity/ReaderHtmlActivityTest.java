/*
 * Drives the web card's reader: loading a typed address, looking up a word tapped on the page,
 * bookmarks versus history, and downloading a PDF linked from the page, which then opens from the
 * local file list. The shadow WebView stands in for page events, so the test calls the WebView
 * client and download listener directly where a phone's WebView would. go types an address and
 * sends the Go editor action. The downloaded file is deleted after each test so it does not remain
 * for later runs.
 */
package com.dravonex.med.dic.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import app.storage.StoragePaths;

import com.dravonex.med.dic.AppHost;
import com.dravonex.med.dic.R;

import backend.BackendServer;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 40: the web card's reader: a page, a tapped word's pop-up, bookmarks and history, a PDF link. */
@RunWith(RobolectricTestRunner.class)
public class ReaderHtmlActivityTest {
    private static final String PAGE = "https://www.service.example/reader/heart_failure.html";
    private static final String OTHER = "www.service.example/app/meddic/privacy_policy.html";
    /**
     * The file name the download is expected to be saved under in the app's PDF folder.
     */
    private final File pdf = new File(StoragePaths.getPdfDir(), "heart_failure_guideline.pdf");
    private AppHost host;

    @Before
    public void loggedIn() throws Exception {
        BackendServer.start().reset();
        host = new AppHost().startLoggedIn("13800138000", "123456");
    }

    @After
    public void removeTheDownload() {
        // Deletes the file the download saved, so a later run cannot pass from a leftover copy.
        pdf.delete();
    }

    /** Types an address and presses Go, as the user does in the address field. */
    private void go(String address) {
        host.type(R.id.et_re_html_url, address);
        ((EditText) host.front().findViewById(R.id.et_re_html_url)).onEditorAction(EditorInfo.IME_ACTION_GO);
        host.settle();
    }

    @Test
    public void theWebCardReadsAPageLooksUpATappedWordKeepsItsHistoryAndDownloadsItsPdf() throws Exception {
        host.tap(R.id.cardWeb);
        assertTrue(host.texts().contains("常用网站"));
        WebView web = host.front().findViewById(R.id.re_html_web);
        // Without this the shadow WebView fires no page-load callbacks, and the screen's steps
        // that wait for a finished page would not run.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks(); // pages load, with a phone's WebView events
        go(PAGE);
        assertEquals(PAGE, web.getUrl());

        // the injected capture script reports a tap on "heart" by navigating to its appcmd address
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "appcmd::capturetext::The heart pumps blood through the body.::5::120::300::P");
        host.settle();
        List<View> windows = host.windows();
        // The pop-up is the most recently added window, so the last window's texts must contain
        // the word.
        assertTrue(host.windowTexts(windows.get(windows.size() - 1)).contains("heart"));

        host.tap(R.id.btn_rh_collect);
        assertEquals("添加书签成功！", ShadowToast.getTextOfLatestToast());
        go(OTHER);
        host.tap(R.id.btn_rh_option);
        assertTrue(host.front() instanceof ReaderHistoryActivity);
        // Only the first page was bookmarked, so the bookmark list shows it and not the second
        // page.
        assertTrue(host.texts().contains(PAGE) && !host.texts().contains("http://" + OTHER)); // bookmarks
        host.tap(R.id.dic_tv_history);
        assertTrue(host.texts().containsAll(List.of(PAGE, "http://" + OTHER)));
        host.tap(R.id.dic_tv_bookmark);
        // Tapping a bookmark returns to the web reader and loads that page again.
        host.tapItem(PAGE);
        assertTrue(host.front() instanceof ReaderHtmlActivity);
        assertEquals(PAGE, web.getUrl());

        // the page's PDF link: the WebView hands it to the download listener
        shadowOf(web).getDownloadListener().onDownloadStart(PAGE.replace(".html", "_guideline.pdf"), "", null, "application/pdf", 0);
        assertEquals("heart_failure_guideline.pdf", ((TextView) host.dialog().findViewById(R.id.et_message)).getText().toString());
        // The download runs in the background; the wait ends when the success toast appears,
        // within ten seconds.
        host.tap("下载");
        host.waitUntil(() -> "文件下载成功，请到阅读列表中查看！".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertTrue(pdf.exists());
        // a link that fails
        shadowOf(web).getDownloadListener().onDownloadStart(PAGE.replace(".html", "_missing.pdf"), "", null, "application/pdf", 0);
        host.tap("下载");
        host.waitUntil(() -> "文件下载失败".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("文件下载失败", ShadowToast.getTextOfLatestToast());

        host.back();
        // The read card's local files list must now include the downloaded PDF.
        host.tap(R.id.cardRead);
        host.tap("本地文件");
        host.waitUntil(() -> host.texts().contains("heart_failure_guideline.pdf"), 10000);
        host.tapItem("heart_failure_guideline.pdf");
        // The reader shows exactly two texts, the file name and a two-page count, which proves the
        // download saved a readable PDF.
        assertEquals(List.of("heart_failure_guideline.pdf", "共 2 页"), host.texts());
    }
}

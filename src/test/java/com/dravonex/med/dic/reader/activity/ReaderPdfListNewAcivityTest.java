/*
 * Drives the reading card's PDF screens end to end, each test against a freshly reset backend and
 * a logged-in app. PDFs are copied into the external Download folder by put, and removeTheFiles
 * empties that folder after every test; the second test also calls it midway. The first test opens
 * a stored PDF from the local files tab and reopens the manual from history. The second checks
 * which files the scan takes and in what order, how rereading reorders the history, and the
 * message shown when no PDF is left. names reduces screen texts or history rows to PDF names so
 * that assertions ignore other text.
 */
package com.dravonex.med.dic.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import app.history.model.ReadCacheItem;
import app.pdf.local.PdfListFragment;

import com.artifex.mupdfdemo.MedlivePDFActivity;
import com.dravonex.med.dic.AppHost;
import com.dravonex.med.dic.R;

import backend.BackendServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 39: the reading card's PDF list (files in storage, read history) and the viewer. */
@RunWith(RobolectricTestRunner.class)
public class ReaderPdfListNewAcivityTest {
    /**
     * The bundled manual's name: it is listed before anything has been read, and the history keeps
     * it after the files read in a test.
     */
    private static final String MANUAL = "文献阅读使用说明.pdf";
    private AppHost host;
    private File downloads;

    @Before
    public void loggedIn() throws Exception {
        // A reset for each test keeps history and logs from earlier tests out of the assertions.
        BackendServer.start().reset();
        host = new AppHost().startLoggedIn("13800138000", "123456");
        // The folder that put fills and removeTheFiles empties.
        downloads = new File(Environment.getExternalStorageDirectory(), "Download");
    }

    @After
    public void removeTheFiles() {
        // listFiles returns null when the folder does not exist or cannot be listed, so that case
        // is treated as an empty folder.
        for (File file : downloads.listFiles() == null ? new File[0] : downloads.listFiles()) {
            // Only one level of nesting is cleared, which covers the one subfolder put creates;
            // File.delete cannot remove a directory that still holds files.
            for (File inner : file.isDirectory() ? file.listFiles() : new File[0]) {
                inner.delete();
            }
            file.delete();
        }
    }

    /** A copy of the bundled PDF (2 pages) put in storage, last modified at the given time. */
    private File put(String path, long modified) throws Exception {
        // The path may name a subfolder, as in "notes/inner.pdf", so the parent folders are
        // created first.
        File file = new File(downloads, path);
        file.getParentFile().mkdirs();
        // Files.copy with no options fails if the target already exists, so each path can be put
        // only once while the folder is not cleared.
        Files.copy(new File("src/main/assets/read_pdf_description.pdf").toPath(), file.toPath());
        // The modification time decides the newest-first order that the scan test checks.
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void theReadingCardListsThePdfsInStorageOpensOneAndTheHistoryReopensIt() throws Exception {
        put("Cardiology guide.pdf", System.currentTimeMillis());
        host.tap(R.id.cardRead);
        assertTrue(host.front() instanceof ReaderPdfListNewAcivity);
        // Before anything has been read, the history shows the empty hint and the manual.
        assertTrue(host.texts().containsAll(List.of("PDF阅读", "您还没有阅读过其他文献，可在“本地文件”中选择PDF文件阅读", MANUAL)));

        host.tap("本地文件");
        // The storage scan finishes later than the tap, so the test waits up to 10 seconds for the
        // file to appear.
        host.waitUntil(() -> host.texts().contains("Cardiology guide.pdf"), 10000);
        host.tapItem("Cardiology guide.pdf");
        assertTrue(host.front() instanceof MedlivePDFActivity);
        // The viewer shows the file name and the page count of the two-page copy.
        assertEquals(List.of("Cardiology guide.pdf", "共 2 页"), host.texts());

        host.back();
        host.tap("历史记录");
        // The file just read is listed before the manual.
        assertEquals(List.of("Cardiology guide.pdf", MANUAL), names(host.texts()));
        host.tapItem(MANUAL);
        assertEquals(List.of(MANUAL, "共 2 页"), host.texts());
    }

    @Test
    public void theScanTakesPdfsOfEveryFolderNewestFirstAndTheHistoryPutsTheLastReadFirst() throws Exception {
        long now = System.currentTimeMillis();
        // The upper-case extension checks that PDFs are matched regardless of case; it is one
        // minute older than newer.pdf.
        put("older.PDF", now - 60000);
        put("newer.pdf", now);
        // A file in a subfolder, to show that the scan descends into folders.
        put("notes/inner.pdf", now);
        // A non-PDF file that the scan must skip.
        Files.writeString(new File(downloads, "notes.txt").toPath(), "not a pdf");
        host.tap(R.id.cardRead);
        host.tap("本地文件");
        PdfListFragment local = ((ReaderPdfListNewAcivity) host.front()).localFilesFragment;
        // The subfolder's file can arrive after the top-level ones, so the wait covers both before
        // the list is read.
        host.waitUntil(() -> names(local.pdfFiles).contains("inner.pdf") && names(local.pdfFiles).contains("newer.pdf"), 10000);
        List<String> scanned = names(local.pdfFiles);
        // newer.pdf, modified now, comes before older.PDF, modified 60 seconds earlier.
        assertTrue(scanned.indexOf("newer.pdf") < scanned.indexOf("older.PDF"));
        assertFalse(scanned.contains("notes.txt"));

        host.tapItem("newer.pdf");
        host.back();
        host.tapItem("older.PDF");
        host.back();
        host.tap("历史记录");
        // Rereading newer.pdf from history must move it back to the top.
        host.tapItem("newer.pdf"); // read again
        host.back();
        host.tap("历史记录");
        // Expected order: the last read first, then older.PDF, then the manual.
        assertEquals(List.of("newer.pdf", "older.PDF", MANUAL), names(host.texts()));

        // a phone with no PDF left: the list says so
        host.back();
        removeTheFiles();
        // Emptying Download alone is not enough for the empty-list message, because PDFs anywhere
        // under the app's storage directory would still be found; the walk deletes each of them,
        // and try-with-resources closes the stream's directory handles.
        try (java.util.stream.Stream<java.nio.file.Path> all = Files.walk(new File(app.storage.StoragePaths.getStorageDir()).toPath())) {
            all.filter(path -> path.toString().toLowerCase().endsWith(".pdf")).forEach(path -> path.toFile().delete());
        }
        host.tap(R.id.cardRead);
        host.tap("本地文件");
        // The scan runs in the background, so the message is waited for before it is asserted.
        host.waitUntil(() -> host.texts().contains("您的手机中未发现pdf文件，请添加文件后重新打开医药学大词典进行扫描"), 10000);
        assertTrue(host.texts().contains("您的手机中未发现pdf文件，请添加文件后重新打开医药学大词典进行扫描"));
    }

    /**
     * Keeps only entries ending in ".pdf", ignoring case: history rows give their url, and any
     * other row gives its String.valueOf text.
     */
    private static List<String> names(List<?> rows) {
        List<String> names = new ArrayList<>();
        for (Object row : rows) {
            String name = row instanceof ReadCacheItem ? ((ReadCacheItem) row).url : String.valueOf(row);
            if (name.toLowerCase().endsWith(".pdf")) {
                names.add(name);
            }
        }
        return names;
    }
}

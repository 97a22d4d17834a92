/*
 * Starts the older reader screens directly by their intents against a PDF copied onto the device's
 * storage before each test. The index opens full-text translation; the PDF list finds the copied
 * file, opens it and lists it in reading history; the folder picker returns the ticked folders;
 * and the PDF reader shows name and page, records the file, and refuses a file that is not a PDF.
 * Setup grants permissions and copies an asset PDF into a folder under the storage base directory
 * so the scanning screens can find it.
 */
package com.dravonex.med.dic.reader.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import app.history.dao.ReadHistoryManager;
import app.storage.StoragePaths;

import backend.BackendServer;

import com.dravonex.med.dic.AppHost;
import com.dravonex.med.dic.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older reader screens, each started by its intent: the index, the PDF list, the folder picker and the PDF reader. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {
    private final AppHost host = new AppHost();
    private File pdf;

    @Before
    public void aPdfOnThePhone() throws Exception {
        BackendServer.start().reset();
        host.grantPermissions();
        // The folder is created first because the copy fails when the parent directory is missing;
        // replacing an existing file lets the setup run again over an earlier copy.
        pdf = new File(StoragePaths.baseDir, "OldReaderDocs/guide_old.pdf");
        pdf.getParentFile().mkdirs();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("read_pdf_description.pdf")) {
            Files.copy(in, pdf.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    @Test
    public void theReaderIndexOpensTheFullTextTranslation() {
        host.start(intent(ReaderIndexActivity.class));
        host.tap("全文翻译");
        assertTrue(host.front() instanceof ReaderFullTextActivity);
    }

    @Test
    public void theOldPdfListFindsThePhonesPdfOpensItAndKeepsItInTheHistory() {
        host.start(intent(ReaderPdfListAcivity.class));
        // Scanning runs in the background, so the test waits up to ten seconds and prints every
        // visible text if the file never appears.
        boolean found = host.waitUntil(() -> host.texts().contains("guide_old.pdf"), 10000);
        assertTrue(host.texts().toString(), found);
        host.tapItem("guide_old.pdf");
        assertTrue(host.front() instanceof ReaderPdfReadAcivity);
        host.back();
        // The history entry only exists because the file was opened a moment earlier.
        host.tap("阅读记录");
        assertTrue(host.texts().contains("guide_old.pdf"));
    }

    @Test
    public void theFolderPickerReturnsTheTickedFolders() {
        ReaderPdfDirScanActivity picker = (ReaderPdfDirScanActivity) host.start(intent(ReaderPdfDirScanActivity.class));
        assertTrue(host.texts().contains("OldReaderDocs"));
        // Select-all then scan ends the picker with result code 19 and a string array of the
        // chosen folder paths, which must include the PDF's folder.
        host.tap("全选");
        host.tap("扫描");
        assertEquals(19, shadowOf(picker).getResultCode());
        assertTrue(java.util.Arrays.asList(shadowOf(picker).getResultIntent().getStringArrayExtra("selected_dirs_result"))
                .contains(pdf.getParent()));
    }

    @Test
    public void thePdfReaderShowsTheDocumentAndRecordsItAndRefusesAFileThatIsNoPdf() throws Exception {
        // Opening by a file URI with the view action is the path a file manager would use.
        ReaderPdfReadAcivity reader = (ReaderPdfReadAcivity) host.start(
                intent(ReaderPdfReadAcivity.class).setAction(Intent.ACTION_VIEW).setData(Uri.fromFile(pdf)));
        assertEquals("guide_old.pdf", ((TextView) reader.findViewById(R.id.mupdf_tv_doc_name)).getText().toString());
        // The page label reads page 1 of however many pages the document has.
        assertTrue(((TextView) reader.findViewById(R.id.mupdf_tv_page_number)).getText().toString().matches("1 / \\d+"));
        assertTrue(new ReadHistoryManager(reader).getAllRecords().stream().anyMatch(item -> "guide_old.pdf".equals(item.url)));

        // A file with a PDF name but plain text content, to trigger the cannot-open-document
        // message.
        File notPdf = new File(pdf.getParent(), "notes.pdf");
        Files.write(notPdf.toPath(), "plain text".getBytes());
        // A second host keeps this reader separate from the first one, so its first screen is the
        // refused reader.
        AppHost again = new AppHost();
        again.start(intent(ReaderPdfReadAcivity.class).setAction(Intent.ACTION_VIEW).setData(Uri.fromFile(notPdf)));
        assertTrue(again.texts().contains("无法打开文档"));
        again.tap("关闭");
        // Closing the message finishes the reader.
        assertTrue(again.screens.get(0).get().isFinishing());
    }
}

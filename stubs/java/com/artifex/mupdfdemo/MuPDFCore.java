// Stand-in for the MuPDF viewer library (not served by Maven Central): opens a PDF and reads what
// the reader needs from its objects, without rendering. The page count is the number of page
// objects (/Type /Page), looked for in the file and, when none are there, in its compressed
// object streams; a file with an /Encrypt entry needs a password.
package com.artifex.mupdfdemo;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class MuPDFCore {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z0-9])");
    private static final Pattern ENCRYPT = Pattern.compile("/Encrypt(?![A-Za-z0-9])");
    private static final Pattern OBJECT_STREAM = Pattern.compile(
            "/Type\\s*/ObjStm(?![A-Za-z0-9]).*?stream(\\r\\n|\\n|\\r)", Pattern.DOTALL);

    private final int pageCount;
    private final boolean encrypted;

    public MuPDFCore(Context context, String path) throws Exception {
        this(context, readFile(path), "application/pdf");
    }

    public MuPDFCore(Context context, byte[] buffer, String magic) throws Exception {
        String text = new String(buffer, StandardCharsets.ISO_8859_1);
        int header = text.indexOf("%PDF-");
        if (header < 0 || header > 1024) {
            throw new Exception("Cannot open document: not a PDF file");
        }
        pageCount = countPages(buffer, text);
        encrypted = ENCRYPT.matcher(text).find();
    }

    public int countPages() {
        return pageCount;
    }

    public boolean needsPassword() {
        return encrypted;
    }

    // Nothing here edits the document.
    /** Pages aren't decrypted here, so any password given is taken. */
    public boolean authenticatePassword(String password) {
        return password != null && !password.isEmpty();
    }

    public boolean hasChanges() {
        return false;
    }

    // The document's scripts do not run here, so there are never alerts to wait for.
    public void startAlerts() {
    }

    public void stopAlerts() {
    }

    // No file is held open, so there is nothing to release.
    public void onDestroy() {
    }

    private static byte[] readFile(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                out.write(chunk, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static int countPages(byte[] data, String text) {
        int count = count(text);
        if (count > 0) {
            return count;
        }
        // PDF 1.5 files may keep every page object inside compressed object streams.
        Matcher stream = OBJECT_STREAM.matcher(text);
        while (stream.find()) {
            count += count(inflate(data, stream.end()));
        }
        return count;
    }

    private static int count(String text) {
        Matcher page = PAGE.matcher(text);
        int count = 0;
        while (page.find()) {
            count++;
        }
        return count;
    }

    // Inflates the Flate-compressed stream that starts at offset; "" when it is not one.
    private static String inflate(byte[] data, int offset) {
        Inflater inflater = new Inflater();
        inflater.setInput(data, offset, data.length - offset);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(chunk);
                if (n == 0) {
                    break;
                }
                out.write(chunk, 0, n);
            }
        } catch (DataFormatException e) {
            return "";
        } finally {
            inflater.end();
        }
        return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
    }
}

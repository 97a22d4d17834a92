// Stand-in for tess-two's TessBaseAPI (the Tesseract OCR engine's JNI class; its native libraries are
// Android's and can't run on this JVM): the same calls, handed on to the `tesseract` command
// (Debian's tesseract-ocr with its English data).
//
// init(datapath, lang): as in tess-two, datapath is the folder that holds tessdata/. When
//   datapath/tessdata/<lang>.traineddata is there it is used (--tessdata-dir), else the system data.
// setImage(Bitmap | Pix): the image's pixels are written to a temporary PNG (Bitmap.compress).
// setRectangle(Rect): later recognition reads only that part of the image (a cropped PNG); word
//   boxes stay in the whole image's coordinates.
// The PNG tesseract reads gets a white margin of MARGIN px: the command misreads a word cut close to
//   its ink (a word's box, as Pixa.getPix and the callers cut it).
// getUTF8Text(): `tesseract <png> stdout -l <lang> --psm <mode>`, trimmed as tess-two trims it;
//   null without an image, "" when the command fails.
// getWords(): the same with the TSV output (-c tessedit_create_tsv=1); each level 5 row (a word)
//   with text gives a box, and the Pixa keeps a copy of the image for getPix.
// The page segmentation mode starts as the library's (6, a single block of text); the command
//   line tool's own default (3) is not used.
// clear() drops the image and its files; end() does that too and ends the instance.
package com.googlecode.tesseract.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;

import com.googlecode.leptonica.android.Pix;
import com.googlecode.leptonica.android.Pixa;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class TessBaseAPI {

    private static final String TAG = "TessBaseAPI";
    private static final int PSM_SINGLE_BLOCK = 6;
    private static final int MARGIN = 10;

    private String tessdataDir;
    private String language = "eng";
    private int pageSegMode = PSM_SINGLE_BLOCK;
    private File imageFile;
    private File cropFile;
    private Rect rectangle;

    public boolean init(String datapath, String language) {
        this.language = language;
        File tessdata = new File(String.valueOf(datapath), "tessdata");
        if (datapath != null && new File(tessdata, language + ".traineddata").isFile()) {
            tessdataDir = tessdata.getAbsolutePath();
        } else {
            tessdataDir = null;
        }
        return true;
    }

    public void setPageSegMode(int mode) {
        pageSegMode = mode;
    }

    public void setImage(Bitmap bitmap) {
        rectangle = null;
        try {
            if (imageFile == null) {
                imageFile = File.createTempFile("tess", ".png");
            }
            writePng(bitmap, imageFile);
        } catch (IOException e) {
            Log.w(TAG, "image not written: " + e);
            deleteFiles();
        }
    }

    public void setImage(Pix pix) {
        setImage(pix.getBitmap());
    }

    public void setRectangle(Rect rect) {
        rectangle = new Rect(rect);
    }

    public String getUTF8Text() {
        File input = recognitionInput();
        if (input == null) {
            return null;
        }
        String text = run(input, false);
        return text == null ? "" : text.trim();
    }

    public Pixa getWords() {
        List<Rect> boxes = new ArrayList<Rect>();
        File input = recognitionInput();
        String tsv = input == null ? null : run(input, true);
        if (tsv != null) {
            int dx = (rectangle == null ? 0 : Math.max(rectangle.left, 0)) - MARGIN;
            int dy = (rectangle == null ? 0 : Math.max(rectangle.top, 0)) - MARGIN;
            // level page block par line word left top width height conf text
            for (String line : tsv.split("\n")) {
                String[] f = line.split("\t");
                if (f.length < 12 || !"5".equals(f[0]) || f[11].trim().isEmpty()) {
                    continue;
                }
                try {
                    int left = Integer.parseInt(f[6]) + dx;
                    int top = Integer.parseInt(f[7]) + dy;
                    boxes.add(new Rect(left, top, left + Integer.parseInt(f[8]), top + Integer.parseInt(f[9])));
                } catch (NumberFormatException e) {
                    Log.w(TAG, "tsv row skipped: " + line);
                }
            }
        }
        byte[] png = null;
        try {
            png = input == null ? null : readBytes(new FileInputStream(imageFile));
        } catch (IOException e) {
            Log.w(TAG, "image not read: " + e);
        }
        return new Pixa(png, boxes);
    }

    public void clear() {
        rectangle = null;
        deleteFiles();
    }

    public void end() {
        clear();
        tessdataDir = null;
    }

    /** The PNG tesseract reads: the whole image, or the rectangle cut out of it, in a white margin. */
    private File recognitionInput() {
        if (imageFile == null || !imageFile.isFile()) {
            return null;
        }
        Bitmap image;
        try {
            byte[] png = readBytes(new FileInputStream(imageFile));
            image = BitmapFactory.decodeByteArray(png, 0, png.length);
        } catch (IOException e) {
            image = null;
        }
        if (image == null) {
            return null;
        }
        Rect r = rectangle == null ? new Rect(0, 0, image.getWidth(), image.getHeight()) : new Rect(rectangle);
        if (!r.intersect(0, 0, image.getWidth(), image.getHeight())) {
            image.recycle();
            return null;
        }
        try {
            if (cropFile == null) {
                cropFile = File.createTempFile("tess", ".png");
            }
            Bitmap crop = Bitmap.createBitmap(r.width() + 2 * MARGIN, r.height() + 2 * MARGIN, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(crop);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(image, r, new Rect(MARGIN, MARGIN, MARGIN + r.width(), MARGIN + r.height()), null);
            writePng(crop, cropFile);
            crop.recycle();
            return cropFile;
        } catch (IOException e) {
            Log.w(TAG, "input not written: " + e);
            return null;
        } finally {
            image.recycle();
        }
    }

    /** Runs tesseract on the PNG; its standard output, or null when it fails. */
    private String run(File png, boolean tsv) {
        List<String> command = new ArrayList<String>();
        command.add("tesseract");
        command.add(png.getAbsolutePath());
        command.add("stdout");
        if (tessdataDir != null) {
            command.add("--tessdata-dir");
            command.add(tessdataDir);
        }
        command.add("-l");
        command.add(language);
        command.add("--psm");
        command.add(String.valueOf(pageSegMode));
        if (tsv) {
            // the setting itself: the tsv config file is missing from a tessdata folder of one's own
            command.add("-c");
            command.add("tessedit_create_tsv=1");
        }
        File errors = null;
        try {
            errors = File.createTempFile("tess", ".log");
            ProcessBuilder builder = new ProcessBuilder(command).redirectError(errors);
            // one thread is quicker than OpenMP's many for images this small
            builder.environment().put("OMP_THREAD_LIMIT", "1");
            Process process = builder.start();
            String out = new String(readBytes(process.getInputStream()), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) {
                Log.w(TAG, "tesseract failed: " + new String(readBytes(new FileInputStream(errors)), StandardCharsets.UTF_8));
                return null;
            }
            return out;
        } catch (IOException e) {
            Log.w(TAG, "tesseract not run: " + e);
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        } finally {
            if (errors != null) {
                errors.delete();
            }
        }
    }

    private static void writePng(Bitmap bitmap, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("PNG not encoded");
            }
        } finally {
            out.close();
        }
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }

    private void deleteFiles() {
        if (imageFile != null) {
            imageFile.delete();
            imageFile = null;
        }
        if (cropFile != null) {
            cropFile.delete();
            cropFile = null;
        }
    }
}

// Stand-in for tess-two's leptonica Pixa (a native array of images with their boxes; the native
// library can't run on this JVM): the word boxes TessBaseAPI.getWords finds, with a copy of the
// image they were found in (PNG bytes) so getPix can cut a word out.
package com.googlecode.leptonica.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class Pixa {

    private final ArrayList<Rect> boxes;
    private byte[] image;

    public Pixa(byte[] image, List<Rect> boxes) {
        this.image = image;
        this.boxes = new ArrayList<Rect>(boxes);
    }

    public int size() {
        return boxes.size();
    }

    public Rect getBoxRect(int index) {
        return new Rect(boxes.get(index));
    }

    public ArrayList<Rect> getBoxRects() {
        ArrayList<Rect> rects = new ArrayList<Rect>(boxes.size());
        for (Rect box : boxes) {
            rects.add(new Rect(box));
        }
        return rects;
    }

    /** The image inside box index; null once recycled or when the image can't be read. */
    public Pix getPix(int index) {
        if (image == null) {
            return null;
        }
        Bitmap source = BitmapFactory.decodeByteArray(image, 0, image.length);
        if (source == null) {
            return null;
        }
        Rect box = new Rect(boxes.get(index));
        if (!box.intersect(0, 0, source.getWidth(), source.getHeight())) {
            source.recycle();
            return null;
        }
        Bitmap word = Bitmap.createBitmap(source, box.left, box.top, box.width(), box.height());
        if (word != source) {
            source.recycle();
        }
        return new Pix(word);
    }

    public void recycle() {
        image = null;
        boxes.clear();
    }
}

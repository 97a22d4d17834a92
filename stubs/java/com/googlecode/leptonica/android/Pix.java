// Stand-in for tess-two's leptonica Pix (a native image; the native library can't run on this
// JVM): one word's image as Pixa.getPix cuts it out, for TessBaseAPI.setImage(Pix).
package com.googlecode.leptonica.android;

import android.graphics.Bitmap;

public class Pix {

    private final Bitmap bitmap;

    Pix(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The pixels, for the TessBaseAPI stand-in. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}

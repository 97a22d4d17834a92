// Stand-in for the JPEG encoder behind android.graphics.YuvImage.compressToJpeg (libandroid_runtime's
// YuvToJpegEncoder, which Robolectric's native graphics runtime leaves out, so the call returns false
// there): the NV21 pixels of the rectangle YuvImage hands on are turned into RGB (BT.601, as the
// camera delivers them) and written as a JPEG by Bitmap.compress, which holds real pixels in
// Robolectric's native graphics mode (@GraphicsMode(NATIVE)). Registered in robolectric.properties.
// Other formats (YUY2) are not written here: false, as the encoder answers what it can't write.
package shadows.android.graphics;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.YuvImage;

import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(YuvImage.class)
public class ShadowYuvImage {

    /** offsets: where the rectangle starts in the Y plane and in the VU plane; strides: both rows' lengths. */
    @Implementation
    protected static boolean nativeCompressToJpeg(byte[] yuv, int format, int width, int height, int[] offsets,
            int[] strides, int quality, OutputStream stream, byte[] tempStorage) {
        if (format != ImageFormat.NV21) {
            return false;
        }
        int[] argb = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int y = (yuv[offsets[0] + row * strides[0] + col] & 0xff) - 16;
                int vu = offsets[1] + (row / 2) * strides[1] + (col / 2) * 2;
                int v = (yuv[vu] & 0xff) - 128;
                int u = (yuv[vu + 1] & 0xff) - 128;
                int r = clamp((298 * y + 409 * v + 128) >> 8);
                int g = clamp((298 * y - 100 * u - 208 * v + 128) >> 8);
                int b = clamp((298 * y + 516 * u + 128) >> 8);
                argb[row * width + col] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        try {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        } finally {
            bitmap.recycle();
        }
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : value > 255 ? 255 : value;
    }
}

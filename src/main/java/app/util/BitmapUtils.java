/*
 * Decodes image files and resources into bitmaps at reduced size, corrects for EXIF rotation and
 * writes JPEG copies into the image cache directory. saveCompressedBitmap chains the steps:
 * decodeSampledFile reads the bounds first, calculateInSampleSize picks a power-of-two reduction,
 * readExifRotation supplies the angle and rotateBitmap applies it before compression. A
 * bounds-only decode sets inJustDecodeBounds, so only outWidth and outHeight are filled; a second
 * decode does the real work.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import app.storage.StoragePaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
	public final static String TAG = "c.f.a.e.g";

	/**
	 * Width and height must be nonzero, because the source dimensions are divided by them. The
	 * sample size is set only when both ratios exceed 1, and it takes the larger one. A 4000x3000
	 * image requested at 1000x1000 gives ratios 4 and 3, so every fourth pixel is kept.
	 */
	public static Bitmap decodeSampledBitmap(String pathName, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inPreferredConfig = Bitmap.Config.ALPHA_8;
		try {
			BitmapFactory.decodeFile(pathName, options);
		} catch (Exception e) {
			// If reading the bounds throws, a sample size of 2 is set and the bounds read is
			// retried. That size carries into the final decode unless the ratios replace it.
			options.inSampleSize = 2;
			BitmapFactory.decodeFile(pathName, options);
		}

		int rateWidth = (int) Math.ceil(options.outWidth / width);
		int rateHeight = (int) Math.ceil(options.outHeight / height);
		if (rateWidth > 1 && rateHeight > 1) {
			if (rateWidth > rateHeight) {
				options.inSampleSize = rateWidth;
			} else {
				options.inSampleSize = rateHeight;
			}
		}

		int sampleSize = options.inSampleSize;
		// A fresh Options object carries only the sample size, so the final decode does not keep
		// ALPHA_8.
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(pathName, options);
	}

	/**
	 * Decodes in RGB_565, at two bytes per pixel. Returns null when decoding throws, after logging
	 * the message.
	 */
	public static Bitmap decodeResourceSafely(Context context, int resId) {
		Bitmap bm = null;
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			bm = BitmapFactory.decodeResource(context.getResources(), resId, opt);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return bm;
	}

	/**
	 * Doubles the factor while half of each side, divided by it, still exceeds the requested side.
	 * Example: 4000x3000 at 800x800 halves to 2000x1500; both exceed 800, so the factor becomes 2.
	 * 750 does not, so 2 is returned and the image decodes at 2000x1500. Images no larger than the
	 * request get 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while (((halfHeight / inSampleSize) > reqHeight) && ((halfWidth / inSampleSize) > reqWidth)) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	public static Bitmap decodeSampledFile(String pathName) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, 800, 800);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(pathName, options);
	}

	/**
	 * Throws FileNotFoundException when the source cannot be decoded or the target file cannot be
	 * opened. The output goes to the image cache directory under targetFileName and replaces any
	 * file there. quality is passed to JPEG compression, and the stream is closed even if
	 * compression throws.
	 */
	public static String saveCompressedBitmap(Context context, String sourcePath, String targetFileName, int quality) throws FileNotFoundException {
		Bitmap bitmap = decodeSampledFile(sourcePath);
		if (bitmap == null) {
			throw new FileNotFoundException("Cannot decode image: " + sourcePath);
		}
		int degree = readExifRotation(sourcePath);

		if(0 != degree) { //旋转图片
			bitmap = rotateBitmap(bitmap, degree);
		}

		File directory = StoragePaths.getImageCacheDir();
		File file = new File(directory, targetFileName);
		FileOutputStream outStream = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outStream);
		} finally {
			try {
				outStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return file.getPath();
	}

	/**
	 * 获取图片的旋转角度
	 */
	public static int readExifRotation(String filepath) {

		// Only the three pure-rotation orientation values map to an angle. Any other value,
		// including mirrored ones, and any read failure leave 0.
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(filepath);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		return degree;
	}

	/**
	 * 按照角度旋转图片
	 */
	public static Bitmap rotateBitmap(Bitmap source, int degrees){

		// A null source is returned as is. Otherwise a new filtered bitmap is built, and its width
		// and height swap for 90 or 270 degrees.
		if(null != source) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degrees);
			source = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
		}

		return source;
	}
}

/*
 * Lets the user take a photo or pick an image, then shows it in an OcrImageView for word capture.
 * onCreate fixes the camera output path, then setupImageSource adds the view, asks for a
 * permission and launches the camera or the gallery. onActivityResult decodes the returned image,
 * and scaleBitmapToFrame and setArgbBitmap store it in the bitmap field before it is loaded into
 * the view. The two buttons toggle auto capture and rotate that stored bitmap, so they act on
 * whatever bitmap and imageView the result handling left behind.
 */
package com.dravonex.med.dic.search.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.util.ToastUtil;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import com.dravonex.common.widget.OcrImageView;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class OcrWordActivity extends BaseActivity {

	private FrameLayout contentLayout;
	private OcrImageView imageView;// ocr图片控件
	/**
	 * Current displayed image; set by setArgbBitmap after a result and replaced by the rotated
	 * copy on each turn.
	 */
	private Bitmap bitmap;
	/**
	 * Camera output file; cleared to null once a camera result has been handled.
	 */
	private String imagePath;// 检索图片的地址
	private Context context;
	private RxPermissions permissions;
	/**
	 * Visible window area, filled in setupImageSource and used later as the size limit when
	 * scaling.
	 */
	private Rect displayFrame = new Rect();

	/**
	 * A type of 1 opens the camera, and any other value opens the gallery. A missing extra also
	 * counts as 1.
	 */
	public static Intent createIntent(Context context, int type) {
		Intent intent = new Intent(context, OcrWordActivity.class);
		intent.putExtra("type", type);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ocr_word);
		permissions = new RxPermissions(this);

		context = OcrWordActivity.this;
		// Set before setupImageSource because the camera intent writes its photo to this path.
		imagePath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + "img.jpg";
		setupImageSource();
		bindButtons();
	}

	@Override
	public void onDestroy() {
		imageView.release();
		super.onDestroy();
	}

	/**
	 * 绑定按钮事件
	 */
	public final void bindButtons() {
		setHeaderBack();

		Button editBtn = (Button) findViewById(R.id.editBtn);
		editBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The dialog preselects item 0 when auto capture is on and item 1 when it is off.
				// Choosing item 0 turns it on.
				imageView.invalidateSelection();
				int tag;
				if (!imageView.isAutoCapture()) {
					tag = 1;
				} else {
					tag = 0;
				}
				new AlertDialog.Builder(context).setTitle(R.string.take_word_set).setSingleChoiceItems(
						R.array.dic_take_word_set_view, tag, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									imageView.setAutoCapture(true);

								} else {
									imageView.setAutoCapture(false);
								}
								dialog.dismiss();
							}
						}).show();
			}

		});
		Button overturnBtn = (Button) findViewById(R.id.overturnBtn);
		overturnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Rotation swaps a fresh view in rather than reloading the old one. A -90 turn
				// swaps width and height, so a 1080x810 bitmap becomes 810x1080.
				imageView.invalidateSelection();
				OcrImageView tempImageView = imageView;
				imageView = new OcrImageView(context);
				imageView.setBackgroundResource(R.color.dic_base_background);
				imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.FILL_PARENT));
				Matrix matrix = new Matrix();
				matrix.setRotate(-90);
				int bitmapWidth = bitmap.getWidth();
				int bitmapHeight = bitmap.getHeight();
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
				imageView.loadBitmap(bitmap);
				contentLayout.removeView(tempImageView);
				contentLayout.addView(imageView);
			}
		});
	}

	/**
	 * 设置图片源
	 */
	public final void setupImageSource() {
		setHeaderTitle(R.string.photo_word);

		contentLayout = (FrameLayout) findViewById(R.id.fl_main_content);

		imageView = new OcrImageView(this);
		// The method returns after finish(), so no image source is launched after the toast.
		if (!imageView.isTessReady()) {
			Toast toast = Toast.makeText(this, R.string.orc_dir_lose, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			finish();
			return;
		}
		imageView.setBackgroundResource(R.color.dic_base_background);
		imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		contentLayout.addView(imageView);

		// Captured here so scaleBitmapToFrame has a limit when the result arrives.
		getWindow().getDecorView().getWindowVisibleDisplayFrame(displayFrame);

		int type = getIntent().getIntExtra("type", 1);
		if (type == 1) {// 拍照
			final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			final File imageFile = new File(this.imagePath);
			Uri outputUri;
			// From API 24, file URIs cannot be handed to another app, so a FileProvider content
			// URI with a write grant is used. Its authority must match the provider that the
			// manifest declares.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				outputUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", imageFile);
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			} else {
				outputUri = Uri.fromFile(imageFile);
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
			// requestEach emits one result per permission. Only a grant launches the camera; a
			// refusal shows a toast and closes the activity.
			permissions.requestEach(Manifest.permission.CAMERA)
					.subscribe(new Consumer<Permission>() {
						@Override
						public void accept(Permission permission) throws Exception {
							if (permission.granted) {// 授予
								startActivityForResult(intent, 1);
							} else {// 拒绝和反选不在提示
								ToastUtil.show("未授予相机权限");
								finish();
							}
						}
					});
		} else {
			permissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
					.subscribe(new Consumer<Permission>() {
						@Override
						public void accept(Permission permission) throws Exception {
							if (permission.granted) {// 授予
								// 选取 相册
								Intent intent = new Intent();
								intent.setType("image/*");
								intent.setAction(Intent.ACTION_GET_CONTENT);
								// Request code 2 only matters as "not 1": onActivityResult treats
								// every other code as a gallery result.
								startActivityForResult(intent, 2);
							} else {// 拒绝和反选不在提示
								ToastUtil.show("未授予读取本地存储权限");
								finish();
							}
						}
					});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			Bitmap bitmap = null;
			if (resultCode == Activity.RESULT_OK) {
				// Prefers the file the camera wrote, decoded at half size (4000x3000 becomes
				// 2000x1500). If that file is missing, it falls back to the URI in the returned
				// intent.
				if (1 == requestCode) {// 拍照返回
					File imgFile = new File(imagePath);
					Log.d("===", String.valueOf(imgFile.exists()));
					if (imgFile.exists()) {
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inSampleSize = 2;
						bitmap = BitmapFactory.decodeFile(imagePath, opts);
					} else {
						if (data != null) {
							InputStream in = getContentResolver().openInputStream(data.getData());
							try {
								bitmap = BitmapFactory.decodeStream(in);
							} finally {
								if (in != null) {
									in.close();
								}
							}
						}
					}
					imagePath = null;
				} else {// 相册返回
					Uri uri = data.getData();
					// file URIs are decoded by path with screen-based sampling; other URIs go
					// through the content resolver.
					if (uri.toString().startsWith("file://")) {
						bitmap = decodeScreenBitmap(uri.getPath());
					} else {
						ContentResolver resolver = getContentResolver();
						// The cursor only proves the item exists and feeds the fallback paths,
						// which read columns 1 to 3 by index.
						Cursor cursor = getContentResolver().query(uri, null, null, null, null);
						if (cursor == null) {// 为了避免空指针，只能直接返回！
							Toast.makeText(context, "没有找到指定的文件！", Toast.LENGTH_SHORT).show();
							finish();
							return;
						}
						cursor.moveToFirst();
						try {
							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inSampleSize = 2;
							InputStream in = resolver.openInputStream(uri);
							try {
								bitmap = BitmapFactory.decodeStream(in, null, opts);
							} finally {
								if (in != null) {
									in.close();
								}
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							Log.d("====", "imgPath:" + cursor.getString(1));
							Log.d("====", "imgSize:" + cursor.getString(2));
							Log.d("====", "imgName:" + cursor.getString(3));
							bitmap = MediaStore.Images.Media.getBitmap(resolver, uri); // 显得到bitmap图片
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inSampleSize = 2;
							String imgPath = cursor.getString(1);// 图片存贮路径
							bitmap = BitmapFactory.decodeFile(imgPath, opts);
						} finally {
							cursor.close();
						}
					}

				}
				// The result is stored in the field, not the local variable, so the field is what
				// gets loaded.
				scaleBitmapToFrame(bitmap);
				imageView.loadBitmap(this.bitmap);

			} else if (resultCode == Activity.RESULT_CANCELED) {

				finish();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

    /**
     * scale bitmap to fit the display rectangle
     */
    public final void scaleBitmapToFrame(Bitmap bitmap) {
        // Compares pixel counts, not sides. A 3000x500 bitmap (1,500,000 pixels) is kept as is in
        // a 1080x1920 frame even though it is wider than the frame.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int bmpSize = w * h;
        int displaySize = displayFrame.width() * displayFrame.height();
        // if large, scale it to fit the size
        if (bmpSize > displaySize) {
            // The factor keeps the aspect ratio by fitting inside the frame. Example: a 1080x1920 frame
            // holds 2,073,600 pixels; a 2000x1500 bitmap (3,000,000) gets factor 0.54 and becomes
            // 1080x810.
            float factor = Math.min((float) displayFrame.width() / (float) w,
                    (float) displayFrame.height() / (float) h);
            int scaleW = (int) (w * factor);
            int scaleH = (int) (h * factor);
            Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, scaleW, scaleH, true);
            // The source is recycled once the scaled copy exists, so callers must not reuse the
            // bitmap they passed in.
            bitmap.recycle();
            bitmap = newBitmap;
        }

        // 转换位图
        setArgbBitmap(bitmap);
    }

    public final void setArgbBitmap(Bitmap bitmap) {
        // RGB_565 bitmaps are copied into ARGB_8888 through an int array of w*h entries; for
        // 1080x810 that is 874,800 ints. Other configs are stored unchanged.
        if (bitmap.getConfig() == Bitmap.Config.RGB_565) {
            Bitmap unRgbBitmap = bitmap;
            int w = unRgbBitmap.getWidth();
            int h = unRgbBitmap.getHeight();
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            int[] pixels = new int[w * h];
            unRgbBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            unRgbBitmap.recycle();
        }
        this.bitmap = bitmap;
    }

	/**
	 * The first pass reads only the dimensions. The sample size then caps the decode near
	 * heightPixels squared pixels, which is 3,686,400 for a 1920-pixel height.
	 */
	public final Bitmap decodeScreenBitmap(String fileUri) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileUri, options);
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);

		options.inSampleSize = computeSafeSampleSize(options, -1, metrics.heightPixels * metrics.heightPixels);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(fileUri, options);
	}

	/**
	 * lowerBound is the smallest factor that keeps the pixel count under the cap. For 4000x3000
	 * against 3,686,400, sqrt(12,000,000 / 3,686,400) ≈ 1.80, which gives 2. Passing -1 disables
	 * either limit, and with no side limit the upper bound is 128.
	 */
	public static int computeInSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));

		if (upperBound < lowerBound) { // return the larger one when there is no overlapping zone.
			return lowerBound;
		}
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) return 1;
		else if (minSideLength == -1) return lowerBound;
		else return upperBound;
	}

	/**
	 * Results up to 8 round up to a power of two (3 becomes 4, 5 becomes 8). Larger results round
	 * up to a multiple of 8 (9 becomes 16, 17 becomes 24).
	 */
	public static int computeSafeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInSampleSize(options, minSideLength, maxNumOfPixels);
		int bound = (initialSize <= 8) ? 1 : (initialSize + 7) / 8 * 8;
		int roundedSize;
		if (bound == 1) {
			roundedSize = 1;
			while (roundedSize < initialSize) roundedSize <<= 1;
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

}

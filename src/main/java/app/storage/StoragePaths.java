package app.storage;

import android.os.Environment;

import com.dravonex.med.dic.AppApplication;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Paths are resolved once in the static block when the class loads; changing rootFolderName
 * afterwards does not move baseDir or DirLayout.appRoot.
 */
public class StoragePaths {


	/**
	 * 字典压缩包名称
	 */
	public static final List<String> dicZipNames= Arrays.asList("kingyeece"+ ".zip","kingyeeec"+ ".zip");

	/**
	 * 登录状态保持时间（分钟）
	 */
	public static int sessionTimeout = 60;
	
	
	/**
	 * 用户协议提示的key
	 */
	public static String policyAgreedKey = "policy_agreed";
	
	
	public static String appName = "dic_android";

	
	public static String rootFolderName = "MedDic";
	public static String dicFolderName = "dic";
	
	public static String baseDir;

    static {
    	String sdCardPath = Environment.getExternalStorageDirectory().getPath();
		String dbDir = sdCardPath + File.separator+ rootFolderName;
		boolean sdCardExist = false;
		File f = new File(dbDir);
		// mkdirs() result is ignored. exists() is checked again instead, so a folder that cannot
		// be created sends the code to internal storage.
		if (!f.exists()) {
			f.mkdirs();
			sdCardExist = f.exists();

		} else {
			sdCardExist = true;
		}

		// The internal-storage branch needs AppApplication.instance to be set before this class is
		// first loaded.
		if (sdCardExist) {
			// baseDir is the storage root with a trailing separator, not the MedDic folder. For
			// example, "/storage/emulated/0/" gives appRoot "/storage/emulated/0/MedDic".
			baseDir = Environment.getExternalStorageDirectory().getPath() + File.separator;
		} else {
			// 外部存储不可用时使用应用内部目录
			if (!AppApplication.instance.getFilesDir().exists()) {
				AppApplication.instance.getFilesDir().mkdirs();
			}
			baseDir = AppApplication.instance.getFilesDir().getPath() + File.separator;
		}
		getBaseDir();
    }

	/**
	 * The storage root with a trailing separator, e.g. "/storage/emulated/0/".
	 */
	public static String getBaseDir() {
		return baseDir;
	}

	/**
	 * Dictionary folder, appRoot/dic, with a trailing separator: DialogUtil appends the file name
	 * directly. Callers that add "/" get "//", which File accepts.
	 */
	public static String getDicDir() {
		return DirLayout.appRoot + File.separator + dicFolderName + File.separator;
	}

	/**
	 * Documents.zip is unpacked here: tessdata/ and the engine's MedDicSDK.android.ini.
	 */
	public static String getDocumentsDir() {
		return DirLayout.appRoot + File.separator + "Documents";
	}

	/**
	 * PDF folder, appRoot/pdfs (the "/sdcard/Meddic/pdfs" the download dialog names).
	 */
	public static String getPdfDir() {
		return DirLayout.appRoot + File.separator + "pdfs";
	}

	/**
	 * Temporary files, appRoot/cache.
	 */
	public static String getTempDir() {
		return DirLayout.appRoot + File.separator + "cache";
	}

	/**
	 * The temp folder with a trailing separator, created if missing: callers append the audio
	 * file name directly.
	 */
	public static String getTempFileDir() {
		String dir = getTempDir() + File.separator;
		mkdirs(dir);
		return dir;
	}

	/**
	 * Camera shots, compressed uploads and saved pictures, appRoot/cache/image; created if missing.
	 */
	public static File getImageCacheDir() {
		File dir = new File(getTempDir(), "image");
		mkdirs(dir.getPath());
		return dir;
	}

	/**
	 * Downloaded activation resources (pic.zip), appRoot/netfile with a trailing separator;
	 * created if missing.
	 */
	public static String getNetFileDir() {
		String dir = DirLayout.appRoot + File.separator + "netfile" + File.separator;
		mkdirs(dir);
		return dir;
	}

	/**
	 * The root scanned for PDFs: baseDir.
	 */
	public static String getStorageDir() {
		return baseDir;
	}

	private static void mkdirs(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}
    
	/**
	 * Reading any DirLayout field first runs the StoragePaths static block, so baseDir is set
	 * before appRoot is built.
	 */
	public static class DirLayout {
		/**
		 * Application root dir. Maybe, it is located on sdcard or internal flash.
		 */
		public static final String appRoot = baseDir +rootFolderName;

		/**
		 * UIL缓存的根目录
		 */
		public static final String uilCacheDir;

		static {
			// log目录
			String logDir = appRoot + File.separator + "log";

			// Root dir of temporary files.
			String cacheDir = appRoot + File.separator + "cache";

			uilCacheDir = appRoot + File.separator + "cache-uil";

			// 下载目录
			String downloadDir = appRoot + File.separator + "download";

			// 保存拍摄照片的目录
			String cameraDir = appRoot + File.separator + "camera";
		}

	}
	
	
	
}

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

/*
 * Downloads a dictionary archive over HTTP into the dictionary directory, then extracts it there
 * and deletes the archive, all on an AsyncTask background thread. downloadFile and unzipFile both
 * report progress through the shared DownloadTask, setting total before each setDownloaded call,
 * with status 0 while downloading and 1 while installing. The task's onStart runs before the work
 * and its onComplete after it, whatever the result.
 */
package app.download;

import android.os.AsyncTask;
import android.util.Log;

import app.model2.DicInfo;

import app.util.Base64Encoder;
import app.util.FileUtils;
import app.storage.StoragePaths;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

import com.dravonex.med.dic.AppApplication;

public class DownloadAsyncTask extends AsyncTask<Void, Integer, Boolean> {

	public final static String TAG = DownloadAsyncTask.class.getName();

	/**
	 * The shared progress holder; its start and completion callbacks run on the main thread in
	 * onPreExecute and onPostExecute.
	 */
	public DownloadTask task;

	public DownloadAsyncTask(DownloadTask task) {
		this.task = task;
	}

	/**
	 * Returns true only after the whole body is written and flushed; an IOException, including a
	 * redirect loop, is logged, other exceptions are swallowed, and both yield false.
	 */
	public static Boolean downloadFile(DownloadTask task) throws Exception {
		Boolean result = false;

		DicInfo item = task.getItem();

		String downloadUrl = item.fileUrl;
		// The archive is saved straight into the dictionary directory, so fileName x.zip lands at
		// <dicDir>/x.zip, the same path unzipFile later reads and deletes.
		String destinationPath = DownloadPaths.getDownloadRoot() + item.fileName;

		File destinationFile = null;
		HttpURLConnection conn;

		InputStream is = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;

		try {
			destinationFile = new File(destinationPath);

			URL url = new URL(downloadUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.setDoInput(true);

			String cookie = buildCookie();
			conn.setRequestProperty("Cookie", cookie);
			boolean redirect = false;
			// Holds every URL seen, starting with the original, so a Location already followed
			// ends the loop with an IOException instead of redirecting forever.
			Set<String> visited = new HashSet<String>();
			visited.add(downloadUrl);

			// 301, 302重定向处理
			do {
				// Only 301 and 302 are followed; getResponseCode opens the connection, and each
				// hop gets the same timeouts and cookie.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM
						|| conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
					String newUrl = conn.getHeaderField("Location");
					if (!visited.add(newUrl)) {
						throw new IOException("Redirect loop: " + newUrl);
					}
					conn = (HttpURLConnection) new URL(newUrl).openConnection();
					conn.setConnectTimeout(20000);
					conn.setReadTimeout(20000);
					conn.setRequestProperty("Cookie", cookie);
					redirect = true;
				} else {
					redirect = false;
				}
			} while (redirect);

			is = conn.getInputStream();
			bis = new BufferedInputStream(is, 10 * 1024);

			if (!destinationFile.exists()) {
				File parentFile = destinationFile.getParentFile();
				if (parentFile != null && !parentFile.exists()) {
					parentFile.mkdirs();
				}
				destinationFile.createNewFile();
			}

			// Opening with append false truncates any earlier partial file, so a retry starts from
			// zero.
			bos = new BufferedOutputStream(new FileOutputStream(destinationFile, false), 10 * 1024);

			byte[] buf = new byte[10 * 1024];
			int len = 0;

			// getContentLength is -1 when the server sends no length; then total follows
			// downloaded, so after one 10240-byte chunk both are 10240 and progress shows 100.
			long total = conn.getContentLength();
			task.setTotal(total);
			task.setFileName(item.fileName);
			task.setStatus(0);
			task.setName("下载:");
			while ((len = bis.read(buf)) != -1) {
				bos.write(buf, 0, len);
				if (total < 0) {
					task.setTotal(task.getDownloaded() + len);
				}
				task.setDownloaded(task.getDownloaded() + len);
			}
			bos.flush();

			try {
				bis.close();
				bos.close();
			} catch (Exception e) {
			}

			return true;
		} catch (IOException e) {
			Log.d(TAG, e.getMessage(), e);
		} catch (Exception e) {
		} finally {
			try {
				if (bis != null)
					bis.close();
				if (bos != null)
					bos.close();
			} catch (Exception e) {
			}
		}

		return result;

	}

	/**
	 * Builds a header of the form ymtinfo= <value>, where value is the JSON of user id, resource,
	 * app name and version, Base64-encoded and then URL-encoded; if encoding fails the trace is
	 * printed and the header is still returned.
	 */
	public static String buildCookie() {
		String value = "";
		JSONObject cookie = new JSONObject();
		try {
			cookie.put("uid", AppApplication.getCurrentUserId());
			cookie.put("resource", "app");
			cookie.put("app_name", StoragePaths.appName);
			cookie.put("ext_version", "1");
			value = Base64Encoder.encodeBase64(cookie.toString());
			value = URLEncoder.encode(value, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return String.format("%s= %s", "ymtinfo", value);
	}

	@Override
	public Boolean doInBackground(Void... arg0) {
		Boolean result = false;

		try {
			// Extraction runs only after a complete download; onPostExecute ignores the combined
			// result and calls onComplete either way.
			if (downloadFile(task)) {
				result = unzipFile(task);
			}
		} catch (Exception e) {
			Log.e(TAG, "Download file faild reason-> " + e.getMessage());
		}
		return result;
	}

	public final boolean unzipFile(DownloadTask task) {
		DicInfo item = task.getItem();
		ZipInputStream zis = null;
		FileOutputStream fos = null;

		try {
			File file = new File(DownloadPaths.getDownloadRoot() + item.fileName);
			if (!file.exists()) {
				return false;
			}

			FileInputStream fis = new FileInputStream(file);
			zis = new ZipInputStream(fis);

			ZipEntry zipEntry = null;

			String fileSize = "0";
			byte[] buffer = new byte[100 * 1024];

			while ((zipEntry = zis.getNextEntry()) != null) {
				if (zipEntry.isDirectory()) {
					zis.closeEntry();
					continue;
				}

				// The first path segment of each entry is dropped: a/b/c.db goes to
				// <dicDir>/b/c.db and a/c.db to <dicDir>/c.db, while a bare c.db keeps i at 0 and
				// goes to <dicDir>/c.db.
				String[] subName = String.valueOf(zipEntry).split("/");
				String path = StoragePaths.getDicDir() + "/";
				int length = subName.length;
				int i = 0;

				if (length != 1) {
					for (i = 1; i < length - 1; i++) {
						path += subName[i] + "/";
					}
				}

				File dir = new File(path);

				String workPath = subName[i];

				File outFile = new File(path + workPath);
				// Entries whose canonical path falls outside the dictionary directory are skipped
				// before any directory is created.
				if (!isInsideDir(new File(StoragePaths.getDicDir()), outFile)) {
					zis.closeEntry();
					continue;
				}

				dir.mkdirs();

				fos = new FileOutputStream(outFile);
				int count = 0;
				int write = 0;

				// Progress is tracked per entry: downloaded restarts at 0 for each file, and an
				// unknown size of -1 makes total follow the bytes written.
				long entrySize = zipEntry.getSize();
				task.setTotal(entrySize);
				task.setFileName(item.fileName);
				task.setStatus(1);
				task.setName("安装:");
				while ((count = zis.read(buffer, 0, buffer.length)) > -1) {
					fos.write(buffer, 0, count);
					write += count;
					if (entrySize < 0) {
						task.setTotal(write);
					}
					task.setDownloaded(write);
				}

				fileSize = String.valueOf(Integer.parseInt(fileSize) + write);
				fos.close();
				zis.closeEntry();
			}
			// The archive is deleted only after every entry is extracted; any exception leaves it
			// in place and returns false.
			zis.close();

			// 解压完删除临时文件
			file.delete();

			return true;
		} catch (Exception e) {
			Log.e(TAG, item.dicName + "解压失败！", e);
		} finally {
			FileUtils.closeQuietly(fos);
			FileUtils.closeQuietly(zis);
		}

		return false;
	}

	private static boolean isInsideDir(File baseDir, File target) throws IOException {
		String base = baseDir.getCanonicalPath();
		// The trailing separator stops a sibling such as <dicDir>2 from matching the prefix.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.getCanonicalPath().startsWith(prefix);
	}

	@Override
	public void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		task.onComplete();
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
		task.onStart();
	}

}

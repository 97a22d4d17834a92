/*
 * Static helpers over shared preferences and the documents folder: one resets the stored
 * documents_version to 0, one checks for a tessdata directory, and one returns true when
 * is_certify matches the CERTIFIED label or an activation code is stored.
 */
package app.storage;

import android.content.SharedPreferences;
import android.text.TextUtils;

import app.model.CertifyStatus;
import app.util.FileSizeFormatter;
import app.util.PrefsHolder;
import app.storage.StoragePaths;

import java.io.File;

public class LocalDataState {

	/**
	 * 重置词典NewVersion
	 */
	public static void resetDocumentsVersion() {
		SharedPreferences.Editor edit = app.util.PrefsHolder.appConfigPrefs.edit();
		edit.putInt("documents_version", 0);
		edit.apply();
	}

	/**
	 * 识别字库是否存在
	 * @return 存在true，否则false
	 */
	public static boolean hasTessData() {
		// True only for an existing directory; a plain file named tessdata gives false.
		File file = new File(StoragePaths.getDocumentsDir() + File.separator + "tessdata");
		return (file.exists() && file.isDirectory());
	}

	/**
	 * 用户是否已认证或已有激活码
	 * @return 是true，否false
	 */
	public static final boolean needsCertification() {
		String certifyStatus = PrefsHolder.userConfigPrefs.getString("is_certify", "");
		// A missing is_certify key reads as an empty string and gives false.
		boolean needCertify = !TextUtils.isEmpty(certifyStatus) && certifyStatus.equals(CertifyStatus.CERTIFIED.getLabel()) ? true : false;
		//激活码不为空时同样返回true
		if(!needCertify) {
			// Only checked when the label did not match; a missing activation code is read as
			// null.
			needCertify = !FileSizeFormatter.isEmpty(PrefsHolder.userConfigPrefs
					.getString("user_activate_code", null));
		}
		return needCertify;
	}
}

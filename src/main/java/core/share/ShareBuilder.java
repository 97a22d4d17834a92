/*
 * Collects share content into a map and sends it through ShareSDK. show picks one of three paths:
 * with no platform set, a chooser dialog maps the tapped row to a platform name; with a platform
 * and silent set, it shares at once; otherwise a confirm dialog shows the text first. share then
 * looks the platform up, applies the SSO option and attaches a listener that reports the outcome
 * by toast on the main thread. It finally hands over a copy of the fields.
 */
package core.share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.dravonex.med.dic.R;

import java.util.HashMap;

/**
 * 一键分享：收集分享内容，交给所选平台分享。未指定平台时先弹出平台选择。
 */
public class ShareBuilder {

	// 选择框中的平台，与 R.array.share_platform_names 一一对应
	private static final String[] PLATFORMS = {Wechat.NAME, WechatMoments.NAME, QQ.NAME, QZone.NAME};

	/**
	 * Share fields that are passed as is to Platform.ShareParams, plus the chosen platform under
	 * "platform", which share strips out.
	 */
	private final HashMap<String, Object> params = new HashMap<String, Object>();
	/**
	 * Only consulted when a platform is set; the chooser path has no confirm step anyway.
	 */
	private boolean silent;
	private boolean disableSso;
	private ShareTheme theme = ShareTheme.CLASSIC;

	/** 静默分享：指定平台时不再确认，直接分享 */
	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	/** 指定分享平台（平台名），不指定则弹出平台选择 */
	public void setPlatform(String platform) {
		params.put("platform", platform);
	}

	public void setTheme(ShareTheme theme) {
		this.theme = theme;
	}

	/** 授权时不使用客户端单点登录 */
	public void disableSsoWhenAuthorize() {
		disableSso = true;
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setComment(String comment) {
		params.put("comment", comment);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	public void show(final Context context) {
		String platform = (String) params.get("platform");
		// TextUtils.isEmpty treats a missing and an empty platform alike; both lead to the
		// chooser.
		if (TextUtils.isEmpty(platform)) {
			// 平台选择
			new AlertDialog.Builder(context)
					.setTitle(R.string.share_to)
					.setItems(R.array.share_platform_names, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The row index picks from PLATFORMS, so tapping the second row shares
							// to WechatMoments.NAME.
							share(context, PLATFORMS[which]);
						}
					})
					.setNegativeButton(android.R.string.cancel, null)
					.show();
		} else if (silent) {
			share(context, platform);
		} else {
			// 确认分享内容
			final String name = platform;
			// A missing text gives an empty message instead of a null dereference.
			Object text = params.get("text");
			new AlertDialog.Builder(context)
					.setTitle(R.string.share_to)
					.setMessage(text == null ? "" : text.toString())
					.setPositiveButton(R.string.share_confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							share(context, name);
						}
					})
					.setNegativeButton(android.R.string.cancel, null)
					.show();
		}
	}

	private void share(final Context context, String name) {
		Platform platform = ShareSDK.getPlatform(name);
		// An unknown platform name ends the share with no toast or other feedback.
		if (platform == null) {
			return;
		}
		if (disableSso) {
			platform.SSOSetting(true);
		}
		// Listener callbacks are posted to the main looper, so the toasts show whatever thread
		// ShareSDK calls back on.
		final Handler handler = new Handler(Looper.getMainLooper());
		platform.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				toast(handler, context, R.string.share_completed);
			}

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				toast(handler, context, R.string.share_failed);
			}

			@Override
			public void onCancel(Platform platform, int action) {
				toast(handler, context, R.string.share_canceled);
			}
		});
		// The copy lets the builder keep its "platform" entry and be shown again; only the copy
		// loses that entry.
		HashMap<String, Object> shareParams = new HashMap<String, Object>(params);
		shareParams.remove("platform");
		platform.share(new Platform.ShareParams(shareParams));
	}

	private static void toast(Handler handler, final Context context, final int resId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
			}
		});
	}
}

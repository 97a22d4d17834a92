/*
 * Shows a bottom popup with a short definition for a word picked on screen, and can read that word
 * from a screenshot strip with Tesseract OCR. showWordInternal looks the word up through
 * DicSearch, fills the title and content views, and starts a background audio check and, when the
 * dictionary entry has no usable text, a background translation. Word recognition runs
 * computePopupBounds, then captureWindowRegion, then OCR, and returns the box under the touch
 * point. A Handler dismisses the popup once displayDuration has passed since the latest show. The
 * favorite button saves the current word through UserDataStore with a view mode.
 */
package app.dict.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.db.UserDataStore;
import app.history.WordDetailLogic;
import app.dorvebex.api.BaseApi;
import app.dorvebex.api.DictApi;
import app.dorvebex.api.TranslateApi;
import app.model2.UserSettings;
import app.storage.LocalDataState;
import app.util.AppUtil;
import app.util.DicSearch;
import app.util.PrefsHolder;
import app.util.StatUtils;
import app.storage.StoragePaths;
import app.util.StringUtils;
import app.util.SystemUtil;
import app.util.ToastUtil;

import com.googlecode.tesseract.android.TessBaseAPI;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.search.activity.SearchWordActivity;
import com.dravonex.meddic.RSDicSDK;

import dict.app.common.VolumeUtil;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class WordPopup {
	private Context context;
	private PopupWindow popupWindow;
	private TextView titleView;
	private TextView contentView;
	private TextView detailView;
	private ImageView favoriteButton;
	private ImageView soundButton;
	private TranslateTask translateTask;

	/**
	 * Time of the most recent show, in milliseconds. A delayed dismiss message compares against
	 * it, so a newer show keeps an older message from closing the popup.
	 */
	private long lastShowTime = 0L;
	private long displayDuration = 5000L;
	private RSDicSDK dicSdk = new RSDicSDK();

	private MediaPlayer player;

	private UserDataStore wordStore;
	private DictApi audioCache;

	/**
	 * Message 1 is the delayed auto-dismiss posted by showWordInternal. For example, a show at t=0
	 * and another at t=3000 both post messages; the one arriving at t=5000 sees only 2000 ms
	 * elapsed and does nothing. Message 2 carries a String to show as a toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (System.currentTimeMillis() - lastShowTime >= displayDuration) {
					dismissPopup();
				}
				break;
			case 2:
				String message = (String) msg.obj;
				ToastUtil.show(message);
			}
		}
	};

	/**
	 * Mirrors the favorite button's selected state. isInWordbook and toggleFavorite both write it.
	 */
	private boolean favorited = false;
	/**
	 * First search result of the latest lookup. Null when the search returned nothing.
	 */
	private UserSettings currentWord = null;

	private TranslateCallback callback;

	/**
	 * Acts only on ACTION_UP: sound plays the word, pop_search opens SearchWordActivity with the
	 * current word, and favorites toggles. It returns false, so the view's own click handling
	 * still runs.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				switch (v.getId()) {
				case R.id.favorites:
					break;
				}
				break;
			case MotionEvent.ACTION_UP:
				switch (v.getId()) {
				case R.id.sound:
					pronounce();
					break;
				case R.id.pop_search:
					Intent intent = new Intent(context, SearchWordActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("word", currentWord);
					intent.putExtras(bundle);
					intent.putExtra("load_from", "from_word_note");
					context.startActivity(intent);
					break;
				case R.id.favorites:
					toggleFavorite();
					break;
				}

			}
			return false;
		}
	};

	// Native dictionary engine used by RSDicSDK
	static {
		System.loadLibrary("DicSDK");
	}

	/**
	 * Does nothing without a current word. The volume warning is posted through the handler as
	 * message 2 when the volume is at or below the 0.4 threshold that VolumeUtil checks.
	 */
	private void pronounce() {
		if (currentWord != null) {
			new dict.search.task.SoundLoadTask(player, currentWord.dicName, context).execute();

			if (VolumeUtil.isVolumeLow(0.4F)) {
				Message msgLow = handler.obtainMessage();
				msgLow.what = 2;
				msgLow.obj = this.context.getString(R.string.text_voice_low);
				handler.sendMessage(msgLow);
			}
		}
	}

	/**
	 * The favorite button is enabled only when currentWord is set, which this method relies on.
	 * Removing a favorite saves the word with viewMode 1. Adding saves it with viewMode 0.
	 */
	private void toggleFavorite() {
		Toast toast;
		if (this.favorited) {
			this.currentWord.viewMode = 1;
			this.wordStore.saveWord(this.currentWord);
			this.favoriteButton.setSelected(false);
			toast = Toast.makeText(this.context, "取消成功", Toast.LENGTH_SHORT);
			this.favorited = false;
		} else {
			this.currentWord.viewMode = 0;
			this.wordStore.saveWord(this.currentWord);
			this.favoriteButton.setSelected(true);
			toast = Toast.makeText(this.context, "已添加到单词本", Toast.LENGTH_SHORT);
			this.favorited = true;
			StatUtils.onEvent(this.context, "get_word_collect_click", "D-取词-收藏点击");
		}
		toast.show();
	}

	/**
	 * Resets favorited first, then sets it from the store's lookup for this item. A null item
	 * always yields false.
	 */
	private boolean isInWordbook(UserSettings item) {
		this.favorited = false;
		if (item != null) {
			this.favorited = this.wordStore.hasWordForUser(item, false);
		} else {
			this.favorited = false;
		}
		return this.favorited;
	}

	/**
	 * matches() needs the whole string to be ASCII letters. The * also lets an empty string pass.
	 */
	private Boolean isAlphabetic(String s) {
		return Boolean.valueOf(s.matches("^[a-zA-Z]*"));
	}

	public void releasePlayer() {
		if (this.player != null) {
			this.player.release();
			this.player = null;
		}
	}

	/**
	 * If the dictionary SDK fails to initialise, the constructor returns early and leaves context,
	 * views, store and player unset. The player starts playback itself as soon as it finishes
	 * preparing.
	 */
	public WordPopup(Context context) {
		boolean isInit = dicSdk.InitWithPath(StoragePaths.getDocumentsDir(), "MedDicSDK.android.ini",
				"HKEY_LOCAL_MACHINE\\SOFTWARE\\DravoNex\\MedDic\\SDK\\");
		if (!isInit) {
			return;
		}

		this.context = context;
		this.wordStore = new UserDataStore(this.context);
		new WordDetailLogic(this.context);
		this.audioCache = new DictApi(this.context);

		this.player = new MediaPlayer();
		this.player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		initViews(this.context);
	}

	/**
	 * The popup is created only once. The child views are found both in the freshly inflated view
	 * and in the popup's content view, which are the same view on the first call. The detail click
	 * opens SearchWordActivity with a new word object built only from the shown title, and skips
	 * this when the title is empty.
	 */
	private void initViews(Context context) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.word_popup_word_info2, null);
		if (this.popupWindow == null) {
			this.popupWindow = new PopupWindow(view);
			this.popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			this.popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
			this.popupWindow.setBackgroundDrawable(dw);
			this.popupWindow.setOutsideTouchable(true);
		}

		detailView = (TextView) view.findViewById(R.id.tv_word_detail);
		titleView = ((TextView) this.popupWindow.getContentView().findViewById(R.id.dic_word_title));
		contentView = ((TextView) this.popupWindow.getContentView().findViewById(R.id.dic_word_content));
		favoriteButton = ((ImageView) this.popupWindow.getContentView().findViewById(R.id.favorites));
		soundButton = ((ImageView) view.findViewById(R.id.sound));

		favoriteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				WordPopup.this.toggleFavorite();
			}
		});

		soundButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StatUtils.onEvent(context, "get_word_pronounce_click", "D-取词-发音点击");
				pronounce();
			}
		});

		detailView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StatUtils.onEvent(context, "get_word_detail_click", "D-取词-详细点击");
				String dicId = titleView.getText().toString();
				if (!(dicId == null || dicId.length() == 0)) {
					Intent intent = new Intent(WordPopup.this.context, SearchWordActivity.class);
					Bundle bundle = new Bundle();
					UserSettings wordInfo = new UserSettings();
					wordInfo.dicName = dicId;
					bundle.putSerializable("word", wordInfo);
					intent.putExtras(bundle);
					intent.putExtra("load_from", "from_word_search");
					WordPopup.this.context.startActivity(intent);
				}
			}
		});
	}

	public void setCallback(TranslateCallback callback) {
		this.callback = callback;
	}

	public boolean showWord(View parentView, String word, boolean allowHyphen, int androidX, int androidY) {
		return showWordInternal(parentView, word, allowHyphen, androidX, androidY, null);
	}

	/**
	 * Returns false without showing anything when the input is blank or the search finds nothing.
	 * Otherwise the popup is shown and true is returned. N is only normalised here: it is cleared
	 * when it is not below the cleaned word's length, and set to 0 when the cleaned word is empty.
	 */
	public boolean showWordInternal(View parentView, String word, boolean allowHyphen, int androidX, int androidY,
			Integer N) {
		boolean bSearchSuccess = false;
		String searchWordOrigin = word;
		if ((word == null) || (word.trim().length() == 0)) {
			dismissPopup();
			return false;
		}

		Pattern pattern;
		// Bracket, brace, dot, slash, backslash, question mark, plus and vertical bar characters
		// are removed. When allowHyphen is true the class also holds a space, so spaces are
		// stripped as well.
		if (allowHyphen) {
			pattern = Pattern.compile("[ |(|)|\\[|\\]|{|}|.|/|\\\\|?|-|+]");
		} else {
			pattern = Pattern.compile("[(|)|\\[|\\]|{|}|.|/|\\\\|?|-|+]");
		}

		Matcher matcher = pattern.matcher(word);
		word = matcher.replaceAll("");

		if ((N != null) && (N.intValue() >= word.length())) {
			N = null;
		}

		if ((N == null) && (word.length() == 0)) {
			N = Integer.valueOf(0);
		}

		// The ignore-case preference, which defaults to true, picks between two option values
		// passed to the search.
		boolean ignoreCase = PrefsHolder.appConfigPrefs.getBoolean("ignoreCaseKey",true);
		int iOptions = ignoreCase ? 1059 : 1058;

		// The preference is stored as a string, so a non-numeric value would make Integer.valueOf
		// throw.
		final int maxResultCount = Integer.valueOf(PrefsHolder.appConfigPrefs.getString("maxResultCountKey","3"));

		ArrayList<UserSettings> wordList = DicSearch.searchWordsWithFallback(word, 3, 0,
				maxResultCount, iOptions);
		this.currentWord = null;
		if ((wordList == null) || (wordList.size() <= 0)) {

			if (this.currentWord == null) {
				return bSearchSuccess;
			}

			titleView.setText(word);
			translate(this.currentWord.dicName);
		} else {
			// Only the first result is used. Its title is lowercased with the English locale, so
			// results do not depend on the device locale.
			this.currentWord = wordList.get(0);
			String dicWord = this.currentWord.dicName;
			if (this.currentWord == null) {
				return false;
			}
			titleView.setText(dicWord.toLowerCase(Locale.ENGLISH));
			// The entry's own HTML text is used when showHint is set. The second setText replaces
			// the styled text with plain text that has no newlines. If the HTML is empty, a
			// translation is fetched instead; otherwise the callback fires at once.
			if (!this.currentWord.showHint) {
				translate(this.currentWord.dicName);
			} else {
				this.contentView.setText(Html.fromHtml(this.currentWord.dicUrl));
				this.contentView.setText(this.contentView.getText().toString().replaceAll("\n", ""));
				if (TextUtils.isEmpty(Html.fromHtml(this.currentWord.dicUrl))) {
					translate(this.currentWord.dicName);
				} else if (this.callback != null) {
					this.callback.onTranslated();
				}
			}
		}

		// Makes long content scrollable, and resets the scroll so a new word starts at the top.
		this.contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
		this.contentView.scrollTo(0, 0);

		SoundLoadTask loadSoundTask = new SoundLoadTask(this.currentWord.dicName);
		loadSoundTask.execute();
		// The sound button is enabled only when the original input was all letters, for example
		// "heart" but not "心脏". Its visibility is set later by SoundLoadTask.
		if (isAlphabetic(searchWordOrigin).booleanValue()) {
			this.soundButton.setBackgroundResource(R.mipmap.sound);
			this.soundButton.setEnabled(true);
		} else {
			this.soundButton.setBackgroundResource(R.mipmap.sound);
			this.soundButton.setEnabled(false);
		}

		ImageButton searcher = (ImageButton)this.popupWindow.getContentView().findViewById(R.id.pop_search);
		// With a current word, the search button becomes active and the favorite button reflects
		// the stored state. Otherwise both are disabled, and favorited is cleared to match.
		if (this.currentWord != null) {
			searcher.setBackgroundResource(R.drawable.word_popup_win_search_sel);

			searcher.setOnTouchListener(this.touchListener);
			if (isInWordbook(this.currentWord)) {
				this.favoriteButton.setSelected(true);
			} else {
				this.favoriteButton.setSelected(false);
			}
			this.favoriteButton.setEnabled(true);
		} else {
			searcher.setOnTouchListener(null);
			searcher.setBackgroundResource(R.drawable.word_popup_win_search_d);
			this.favorited = false;
			this.favoriteButton.setSelected(false);
			this.favoriteButton.setEnabled(false);
		}
		// Any showing popup is dismissed first, so the isShowing check below passes and the popup
		// is reattached to the new parent at the bottom.
		dismissPopup();

		try {
			if ((this.popupWindow != null) && (!this.popupWindow.isShowing())) {
				this.popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		bSearchSuccess = true;
		this.lastShowTime = System.currentTimeMillis();
		// Queues the auto-dismiss. It closes the popup only if no newer show has happened within
		// displayDuration.
		this.handler.sendEmptyMessageDelayed(1, this.displayDuration);
		return bSearchSuccess;
	}

	/**
	 * Cancels any running translation first. A cancelled AsyncTask does not run onPostExecute, so
	 * an older result cannot overwrite a newer word. The content is cleared while the request is
	 * pending.
	 */
	private void translate(String text) {
		if (translateTask != null) {
			translateTask.cancel(true);
		}
		this.contentView.setText("");
		translateTask = new TranslateTask(text);
		translateTask.execute();
	}

	/**
	 * Returns null for a missing or finishing activity. pointAndSize[0] and [1] are the left and
	 * top of the strip in window coordinates. The top is shifted by the visible frame's top to
	 * match the decor view's bitmap.
	 */
	public Bitmap captureWindowRegion(Activity activity, int[] pointAndSize) {
		if ((activity == null) || (activity.isFinishing()) || (activity.getWindow() == null)) {
			return null;
		}

		View view = activity.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap rootScreen = view.getDrawingCache();

		Rect outRect = new Rect();
		view.getWindowVisibleDisplayFrame(outRect);

		int regionTop = pointAndSize[1] + outRect.top;
		// Keeps the 50-pixel-high strip inside the bitmap. For example, with a bitmap 800 high and
		// a top of 780, the top becomes 750. If the bitmap is under 50 pixels high, there is no
		// room and null is returned.
		if (regionTop + 50 > rootScreen.getHeight()) {
			regionTop = rootScreen.getHeight() - 50;
			if (regionTop < 0) {
				view.setDrawingCacheEnabled(false);
				return null;
			}
		}

		// The 260 by 50 size matches twice the 130 and 25 anchors used in computePopupBounds.
		Bitmap region = Bitmap.createBitmap(rootScreen, pointAndSize[0], regionTop, 260, 50);

		// The crop is copied before the drawing cache is disabled, because disabling the cache
		// destroys the cached bitmap the crop was taken from.
		Bitmap regionCopy = region.copy(Bitmap.Config.ARGB_8888, false);
		view.setDrawingCacheEnabled(false);

		return regionCopy;
	}

	/**
	 * Returns null when capture fails, the OCR data is missing, no word boxes are found, or no box
	 * contains the touch point. The bitmap and OCR engine are released on every path after OCR has
	 * started.
	 */
	public String recognizeWordAt(Activity activity, int x, int y) {

		int[] regionBounds = computePopupBounds(activity, x, y);

		Bitmap bmp = captureWindowRegion(activity, regionBounds);
		if (bmp == null) {
			return null;
		}

		String word = null;
		if (!LocalDataState.hasTessData()) {
			// Missing OCR data resets the stored documents version and shows a centered toast
			// instead of running recognition.
			LocalDataState.resetDocumentsVersion();
			Toast toast = Toast.makeText(activity, R.string.orc_dir_lose, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return null;
		}

		TessBaseAPI baseApi = new TessBaseAPI();
		baseApi.init(StoragePaths.getDocumentsDir(), "eng");

		baseApi.setImage(bmp);

		ArrayList<Rect> arr = baseApi.getWords().getBoxRects();
		if ((arr == null) || (arr.isEmpty())) {
			bmp.recycle();
			baseApi.clear();
			baseApi.end();
			return word;
		}

		// find the word box that contains the touch point
		int i = 0;
		// Box coordinates are relative to the captured strip, so they are tested against the touch
		// point stored in bounds[4] and bounds[5]. If no box matches, i ends equal to the list
		// size.
		for (int l = arr.size(); i < l; i++) {
			Rect r = arr.get(i);
			if ((regionBounds[4] < r.left) || (regionBounds[4] > r.right) || (regionBounds[5] < r.top) || (regionBounds[5] > r.bottom))
				continue;
			break;
		}

		if (i < arr.size()) {
			// Restricts recognition to the matching box, so only that one word's text is returned.
			baseApi.setRectangle(arr.get(i));

			word = baseApi.getUTF8Text();
		}

		bmp.recycle();
		baseApi.clear();
		baseApi.end();
		return word;

	}

	// Returns left, top, right, bottom of the capture region and the touch point inside it
	public int[] computePopupBounds(Activity activity, int x, int y) {
		// The region is centered on the touch point, 130 pixels each side horizontally and 25
		// vertically. When it crosses an edge it is shifted back inside, and the anchor moves so
		// it still marks the touch point.
		int anchorX = 130;
		int anchorY = 25;

		int[] bounds = new int[6];

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		int screenW = dm.widthPixels;
		int screenH = dm.heightPixels;

		int left = x - anchorX;
		int top = y - anchorY;
		int right = x + anchorX;
		int bottom = y + anchorY;

		// Example: x=50 gives left=-80 and right=180. The shift makes left=0, right=260 and
		// anchorX=50, so the region keeps its 260-pixel width.
		if (left < 0) {
			right += Math.abs(left);

			anchorX -= Math.abs(left);

			left = 0;
		} else if (right > screenW) {
			left -= right - screenW;

			anchorX += right - screenW;

			right = screenW;
		}
		if (top < 0) {
			bottom += Math.abs(top);

			anchorY -= Math.abs(top);

			top = 0;
		} else if (bottom > screenH) {
			top -= bottom - screenH;

			anchorY += bottom - screenH;

			bottom = screenH;
		}

		bounds[0] = left;
		bounds[1] = top;
		bounds[2] = right;
		bounds[3] = bottom;
		bounds[4] = anchorX;
		bounds[5] = anchorY;

		return bounds;
	}

	/**
	 * The context must be an Activity for this cast. No dismiss is attempted once the activity is
	 * finishing.
	 */
	private boolean isPopupShowing() {
		return (this.context != null) && (!((Activity) this.context).isFinishing()) && (this.popupWindow != null)
				&& (this.popupWindow.isShowing());
	}

	public void dismissPopup() {
		if (isPopupShowing())
			this.popupWindow.dismiss();
	}

	public interface TranslateCallback {
		void onTranslated();
	}

	private class SoundLoadTask extends AsyncTask<String, Integer, Boolean> {
		String word;
		boolean cached = false;
		boolean needDownload = false;
		String audioFileName;

		SoundLoadTask(String word) {
			this.word = word;
		}

		/**
		 * Runs on the UI thread and works out the cache file name. Characters not allowed in file
		 * names are removed, the name is lowercased and URL-encoded, and .mp3 is added. A blank
		 * word leaves both flags false, so the task reports false.
		 */
		protected void onPreExecute() {
			if ((word == null) || (word.trim().length() == 0)) {
				audioFileName = null;
				return;
			}
			Pattern p = Pattern.compile("[\\\\|/|:|*|?|\\\"|<|>|\\|]");
			Matcher m = p.matcher(word);
			String audioFileNameBase = m.replaceAll("").toLowerCase();

			audioFileName = (AppUtil.encodeUrl(audioFileNameBase) + ".mp3");

			File audioFile = new File(StoragePaths.getTempFileDir() + audioFileName);
			if (audioFile.exists()) {
				cached = true;
			} else {
				cached = false;
			}
			// A download is only tried when no cached file exists and the network type is not 0.
			if (!cached && WordPopup.this.context != null) {
				int netType = SystemUtil.getNetworkType(WordPopup.this.context);
				if (netType == 0) {
					needDownload = false;
				} else
					needDownload = true;
			}
		}

		/**
		 * Reports true for a cached file. Otherwise it reports whether DictApi fetched the file
		 * into the temp directory, or false when no download was allowed.
		 */
		protected Boolean doInBackground(String... arg0) {
			if (cached) {
				return Boolean.valueOf(true);
			}
			if (needDownload) {
				boolean flag = WordPopup.this.audioCache.playAudio(audioFileName, StoragePaths.getTempFileDir() + audioFileName);
				return Boolean.valueOf(flag);
			}
			return Boolean.valueOf(false);
		}

		/**
		 * The button is shown only when the audio was cached or downloaded.
		 */
		protected void onPostExecute(Boolean result) {
			if (WordPopup.this.soundButton != null)
				if (result.booleanValue())
					WordPopup.this.soundButton.setVisibility(View.VISIBLE);
				else
					WordPopup.this.soundButton.setVisibility(View.GONE);
		}
	}

	private class TranslateTask extends AsyncTask<String, Integer, String> {
		boolean succeeded = false;
		String sourceText;
		Exception error;

		public TranslateTask(String sourceText) {
			this.sourceText = sourceText;
		}

		/**
		 * With network type 0, succeeded is false and nothing is sent. Text containing Chinese is
		 * translated to English, and any other text to Chinese. Exceptions are kept in error
		 * rather than thrown, so onPostExecute can ignore the result.
		 */
		protected String doInBackground(String... params) {
			String result = null;
			try {
				int netType = SystemUtil.getNetworkType(WordPopup.this.context);
				if (netType == 0) {
					this.succeeded = false;
				} else {
					this.succeeded = true;
					String encodeText = URLEncoder.encode(this.sourceText, "utf-8");

					String from = StringUtils.containsChinese(this.sourceText) ? "zh" : "en";
					String to = "zh".equals(from) ? "en" : "zh";
					String userId = BaseApi.getUserId();
					result = TranslateApi.translateText(userId, encodeText, from, to);
				}
			} catch (Exception e) {
				this.error = e;
			}
			return result;
		}

		/**
		 * The content changes only when the request was sent, did not throw, and returned JSON
		 * whose code is "2000". The callback then fires even if trans_result is empty, and the
		 * content keeps the blank text set by translate.
		 */
		protected void onPostExecute(String translateResult) {
			if (!this.succeeded)
				return;
			if (this.error != null)
				return;
			if (!TextUtils.isEmpty(translateResult)) {
				try {
					JSONObject json = new JSONObject(translateResult);
					String code = json.optString("code");
					if (!"2000".equals(code)) {
						return;
					}
					String transResult = json.optString("trans_result");
					if (!TextUtils.isEmpty(transResult)) {
						WordPopup.this.contentView.setText(transResult);
					}
					if (WordPopup.this.callback != null)
						WordPopup.this.callback.onTranslated();
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		}
	}
}

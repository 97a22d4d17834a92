/*
 * Shows a swipeable, zoomable gallery of image URLs passed in the launching intent, and lets the
 * user save the current image to local storage. onCreate reads the "urls" list and the starting
 * "pageIndex" from the extras. initViews builds an ImagePagerAdapter whose pages are PhotoViews
 * filled by the shared ImageLoader, and bindListeners then wires page changes and the download
 * button. The pageIndex field is shared: PageChangeListener keeps it equal to the visible page and
 * refreshes the "n/total" header, and the download click sets it from the pager before starting an
 * ImageDownloadTask. initViews must run before bindListeners, because the listeners use the views
 * it looks up.
 */
package com.dravonex.med.dic.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.util.HttpHelper;
import app.storage.StoragePaths;

import com.dravonex.common.widget.HackyViewPager;
import com.dravonex.med.dic.AppApplication;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;

import com.nostra13.universalimageloader.core.ImageLoader;
import uk.co.senab.photoview.PhotoView;

public class ViewImageListActivity extends BaseActivity {

	public ArrayList<String> imageUrls;
	public HackyViewPager viewPager;
	public ImageLoader imageLoader;
	/**
	 * Zero-based index of the shown page. It stays 0 when the intent has no extras, and the header
	 * shows it plus one.
	 */
	public int pageIndex = 0;
	public Context context;
	public ImageDownloadTask downloadTask;
	public ImageView downloadButton;

	public final void bindListeners() {
		viewPager.setOnPageChangeListener(new PageChangeListener());
		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the pager directly, so the URL always matches the page on screen. A new
				// task is built on each click because an AsyncTask instance can be executed only
				// once.
				pageIndex = viewPager.getCurrentItem();
				downloadTask = new ImageDownloadTask(imageUrls.get(pageIndex));
				downloadTask.execute();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_image_list);

		context = this;
		imageLoader = ImageLoader.getInstance();

		// Callers must supply a "urls" string list, since initViews calls imageUrls.size(). getInt
		// returns 0 when "pageIndex" is absent.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			imageUrls = bundle.getStringArrayList("urls");
			pageIndex = bundle.getInt("pageIndex");
		}
		initViews();
		bindListeners();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the URL list under the same "urls" key that the launching intent uses.
		outState.putStringArrayList("urls", imageUrls);
	}

	public final void initViews() {
		// The header is one-based. For example, pageIndex 2 with 5 URLs shows "3/5".
		setHeaderTitle((pageIndex + 1) + "/" + imageUrls.size());
		downloadButton = (ImageView) findViewById(R.id.iv_download);
		viewPager = (HackyViewPager) findViewById(R.id.view_pager);
		ImagePagerAdapter adapter = new ImagePagerAdapter(context);
		adapter.setUrls(imageUrls);
		viewPager.setAdapter(adapter);
		// Set after setAdapter, so the pager clamps the index against the adapter's getCount.
		viewPager.setCurrentItem(pageIndex);
	}

	public class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(final int position) {
			pageIndex = position;
			setHeaderTitle((pageIndex + 1) + "/" + imageUrls.size());
		}

		@Override
		public void onPageScrolled(final int position, final float positionOffset,
				final int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(final int state) {
		}
	}

	/**
	 * 图片浏览的PagerAdapter, 用 PhotoView 显示每一页的图片
	 */
	public class ImagePagerAdapter extends PagerAdapter {
		public ArrayList<String> urls;
		public Context context;
		
		public ImagePagerAdapter(Context context) {
			this.context = context;
		}
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE tells the pager that every existing page has changed, so
			// notifyDataSetChanged rebuilds all pages instead of keeping cached views.
			return POSITION_NONE;
		}
		@Override
		public void destroyItem(final ViewGroup container, final int position,
				final Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			// Null-safe, so the pager sees zero pages until setUrls supplies a list.
			return null == urls ? 0 : urls.size();
		}

		@Override
		public Object instantiateItem(final ViewGroup container,
				final int position) {
			// Each page gets a fresh PhotoView for pinch zoom, and destroyItem removes it when the
			// pager drops the page.
			ImageView view = new PhotoView(context);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			String url = urls.get(position);
			// 获取图片
			imageLoader.displayImage(url, view);
			// The view itself is returned as the page key, which is why isViewFromObject compares
			// by identity.
			container.addView(view, 0);
			return view;
		}

		@Override
		public boolean isViewFromObject(final View view, final Object object) {
			return view == object;
		}

		public void setUrls(final ArrayList<String> urls) {
			this.urls = urls;
		}

	}

	/**
	 * Downloads one URL off the main thread into the image cache directory and reports the outcome
	 * with a toast. onPreExecute disables the download button and onPostExecute re-enables it, so
	 * a second click cannot start another download while one is running.
	 */
	public class ImageDownloadTask extends AsyncTask<Object, Integer, File> {
		public Exception e;
		public String url;

		public ImageDownloadTask(String url) {
			this.url = url;
		}

		@Override
		public File doInBackground(Object... params) {
			File result = null;
			try {
				// The file name is the current time in milliseconds plus ".jpg", for example
				// cacheDir/<millis>.jpg, so each save gets its own file.
				String path = StoragePaths.getImageCacheDir()+File.separator+System.currentTimeMillis()+".jpg";
				result = HttpHelper.downloadFile(url,url,path,null,AppApplication.getCurrentUserId());
			} catch (Exception e) {
				// The failure is kept in the field and the result stays null. onPostExecute checks
				// this field, not the file, to choose between the error message and the
				// saved-to-SD-card toast.
				this.e = e;
			}
			return result;
		}

		@Override
		public void onPostExecute(File result) {
			downloadButton.setEnabled(true);
			if (e != null) {
				showToast(e.getMessage());
			} else {
				showToast("图片已保存到SD卡");
			}
		}

		@Override
		public void onPreExecute() {
			downloadButton.setEnabled(false);
		}

	}
}

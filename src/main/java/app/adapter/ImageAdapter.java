/*
 * Supplies an AbsListView with emoticon bitmaps. The constructor takes the resource ids from
 * EmoticonRegistry. getView builds or reuses a 50dp square ImageView and fills it through getItem.
 * getItem serves the bitmap from a cache keyed by resource id and decodes it again when the softly
 * held entry has been cleared.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.util.BitmapUtils;
import app.util.NetworkUtil;
import group.data.EmoticonRegistry;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageAdapter extends BaseAdapter {

	/**
	 * Emoticon resource ids; a position indexes straight into this list, and the same id is the
	 * cache key.
	 */
	public ArrayList<Integer> ids;
	public Context context = null;
	// Decoded bitmaps are held softly so they can be reclaimed under memory pressure
	public HashMap<Integer,SoftReference<Bitmap>> bitmapCache=null;
	public ImageAdapter(Context context) {
		super();
		EmoticonRegistry.getEmoticonCodes();
		ids=EmoticonRegistry.getEmoticonIds();
		bitmapCache=new HashMap<Integer,SoftReference<Bitmap>>();
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null id list gives an empty adapter rather than an exception.
		return ids==null ? 0:ids.size();
	}

	@Override
	public Object getItem(int position) {
		int resId=ids.get(position);
		Bitmap bitmap=null;
		// A missing entry and an entry whose bitmap was reclaimed both leave bitmap null, so both
		// fall through to decoding.
		SoftReference<Bitmap> softBitmap=bitmapCache.get(resId);
		if(softBitmap!=null){
			bitmap=softBitmap.get();
		}
		if(bitmap==null){
			bitmap = BitmapUtils.decodeResourceSafely(context, resId);
		}
		// Even a cache hit is rewrapped and stored. A failed decode leaves the cache untouched and
		// returns null, which clears the ImageView.
		if(bitmap!=null){
			softBitmap=new SoftReference<Bitmap>(bitmap);
			bitmapCache.put(resId, softBitmap);
		}
		return bitmap;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only new views get the scale type and the 50dp by 50dp size; recycled views already
		// carry them.
		if(convertView==null){
			convertView=new ImageView(context);
			ImageView iv = (ImageView) convertView;
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			int dip50 = NetworkUtil.dpToPx(context, 50);
			iv.setLayoutParams(new AbsListView.LayoutParams(dip50, dip50));
		}
		ImageView iv = (ImageView) convertView;
		iv.setFocusable(false);
		iv.setImageBitmap((Bitmap)getItem(position));
		return convertView;
	}

}

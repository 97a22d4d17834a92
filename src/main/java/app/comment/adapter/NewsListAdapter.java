/*
 * Interleaves news articles with reference items and adverts into one mergedItems array, then
 * binds each entry into a shared row layout, showing one of three sub-layouts according to the
 * entry's type. The constructor and every setter store a list and then call rebuildMergedItems, so
 * the array always reflects the latest call. getItem and getView read only that array, while
 * getCount sums the three lists. initImageLoader must be called before any row with an image is
 * bound, because getView passes imageLoader and imageOptions to every image load. Rows remember
 * the last requested image URL in each ImageView's tag, so recycled rows can skip a reload.
 */
package app.comment.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.model.Advert;
import app.news.content.NewsArticle;
import app.news.emr.ReferenceItem;
import app.util.DateUtils;
import app.util.NetworkUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.dravonex.med.dic.R;

import java.util.ArrayList;

public class NewsListAdapter extends BaseAdapter {
	/**
	 * Caches every view of the home_news_item row so a recycled row is rebound without repeated
	 * findViewById calls; one holder serves all row types, and getView toggles layoutNews,
	 * adLayout and adBannerLayout to choose which part shows.
	 */
	public static class ViewHolder{
		public LinearLayout layoutNews;
		public ImageView thumb;
		public TextView title;
		public TextView inputTime;
		public TextView viewCount;
		public ImageView videoIcon;
		//普通广告
		public FrameLayout adLayout;
		public ImageView adThumb;
		public TextView adTitle;
		//列表
		public LinearLayout imageList;
		public ImageView image0;
		public ImageView image1;
		public ImageView image2;
		public LinearLayout bottomLayout;
		public LinearLayout adImgTextBottom;
		public TextView adImgTextSource;		
		//布局广告
		public FrameLayout adBannerLayout;
		public TextView adBannerTitle;
		public ImageView adBannerThumb;
		public TextView adBannerSource;
	}
	
	public LayoutInflater inflater;
	public ImageLoader imageLoader;
	public DisplayImageOptions imageOptions;
	public int horizontalMargin;
	public int rightMargin;
	public Context context;
	
	public ArrayList<NewsArticle> newsItems;
	public ArrayList<ReferenceItem> imageItems;
	public ArrayList<Advert> adItems;
	public Object[] mergedItems;
	public final int[] defaultPositions={3,8,13};//图片项的默认位置
	/**
	 * Filled by the constructor and setImageItems with one slot per reference item, copying only
	 * as many defaults as fit: 5 items give {3,8,13,0,0}, 2 items give {3,8}. Kept unchanged when
	 * the new list is null or empty.
	 */
	public int[] positions;
	
	/**
	 * Pixel height for full-width images at a 16:9 ratio, set by initDimensions and applied to
	 * reference and banner thumbnails.
	 */
	public int thumbHeight;
	
	public Object[] getMergedItems() {
		return mergedItems;
	}

	public NewsListAdapter(Context context,ArrayList<NewsArticle> newsItems,ArrayList<ReferenceItem> referenceItems){
		this.context=context;
		
		// Runs before any row is built, so thumbHeight and both margins are ready when getView
		// first uses them.
		initDimensions(this.context);
		inflater=LayoutInflater.from(this.context);
		this.newsItems=newsItems;		
		this.imageItems=referenceItems;
		if(referenceItems!=null && referenceItems.size()>0){
			positions=new int[imageItems.size()];
			System.arraycopy(defaultPositions, 0, positions, 0, Math.min(defaultPositions.length, imageItems.size()));			
		}
		rebuildMergedItems();
	}
	
	public void setImageItems(ArrayList<ReferenceItem> referenceItems){
		this.imageItems=referenceItems;
		if(referenceItems!=null && referenceItems.size()>0){
			positions=new int[imageItems.size()];
			System.arraycopy(defaultPositions, 0, positions, 0, Math.min(defaultPositions.length, imageItems.size()));
		}		
		rebuildMergedItems();
	}
	
	public void setNewsItems(ArrayList<NewsArticle> newsItems){
		this.newsItems=newsItems;
		rebuildMergedItems();
	}
	
	public void setAdItems(ArrayList<Advert> adItems){
		this.adItems=adItems;
		rebuildMergedItems();
	}
	
	/**
	 * thumbHeight is the screen width minus a 0 dp margin, divided by 1.7777778; a 1080-pixel-wide
	 * screen gives 1080 / 1.7777778 = 607.5, truncated to 607. The 16 dp and 14 dp values become
	 * the title margins and bottom-bar padding in getView.
	 */
	public void initDimensions(Context context){
		int width=context.getResources().getDisplayMetrics().widthPixels; //获取屏幕分辨率宽度
		int margin=NetworkUtil.dpToPx(context, 0);
		thumbHeight=(int)((width-margin)/1.7777778f);
		horizontalMargin=NetworkUtil.dpToPx(context, 16);
		rightMargin=NetworkUtil.dpToPx(context, 14);
	}
	
	public void initImageLoader(ImageLoader imageLoader){
		this.imageLoader=imageLoader;
		// Empty URLs show the default thumbnail, and images are cached in memory and on disk so
		// rows scrolled back into view load without fetching again.
		DisplayImageOptions.Builder imageOptionsBuilder=new DisplayImageOptions.Builder();
		imageOptionsBuilder.showImageForEmptyUri(R.drawable.app_default_thumb);
		imageOptionsBuilder.cacheInMemory(true);
		imageOptionsBuilder.cacheOnDisk(true);		
		imageOptions=imageOptionsBuilder.build();
	}
	
	/**
	 * Rebuilds mergedItems from scratch whenever any source list changes. Its length is the news
	 * count plus the extras count, and each loop step places exactly one remaining item, so every
	 * slot is filled.
	 */
	public final void rebuildMergedItems(){		
		int newsLen=newsItems==null?0:newsItems.size();
		int referenceLen=imageItems==null?0:imageItems.size();
		int adLen=adItems==null?0:adItems.size();
		
		// Reference items come first and adverts after them, so extras are consumed in that order.
		Object[] allExtraItems=null;
		int extraItemsLen=referenceLen+adLen;
		if(extraItemsLen>0){
			allExtraItems=new Object[extraItemsLen];	
			if(referenceLen>0){
				for(int i=0;i<referenceLen;i++){
					allExtraItems[i]=imageItems.get(i);
				}
			}
			if(adLen>0){
				for(int i=0;i<adLen;i++){
					allExtraItems[referenceLen+i]=adItems.get(i);
				}
			}
		}		
		int len=(allExtraItems!=null && allExtraItems.length>0) ? allExtraItems.length:0;
		mergedItems =new Object[newsLen+len];
		//前6项中每第3项放图片或广告，之后下标为5的倍数处放图片或广告
		int newsIndex=0,extraIndex=0;
		// In an extras slot, the next extra is placed if one is left, otherwise the next news
		// article. Any other slot prefers news and falls back to extras. For example, 10 news, 2
		// references and 1 advert (13 slots) give news at 0, 1, 3 and 4, references at 2 and 5,
		// news at 6 to 9, the advert at 10, and news at 11 and 12.
		if(newsItems!=null && allExtraItems!=null && allExtraItems.length>0){
			// With 6 or fewer entries, only indices 2 and 5 prefer extras. For example, 1 news
			// item and 3 extras give news, extra, extra, extra, because once news runs out the
			// ordinary slots take extras too.
			if(mergedItems.length<=6){
				for(int i=0;i<mergedItems.length;i++){
					if((i+1)%3==0){
						if(len<=extraIndex){
							if(newsLen<=newsIndex){
								continue;
							}else{
								mergedItems[i]=newsItems.get(newsIndex++);
							}
						}else {
							mergedItems[i]=allExtraItems[extraIndex++];
						}
					}else{
						if(newsLen>newsIndex){
							mergedItems[i]=newsItems.get(newsIndex++);
						}else if(len>extraIndex){
							mergedItems[i]=allExtraItems[extraIndex++];
						}
					}
				}
			}else{
				for(int i=0;i<6;i++){
					if((i+1)%3==0){
						if(len<=extraIndex){
							if(newsLen<=newsIndex){
								continue;
							}else{
								mergedItems[i]=newsItems.get(newsIndex++);
							}
						}else {
							mergedItems[i]=allExtraItems[extraIndex++];
						}
					}else{
						if(newsLen>newsIndex){
							mergedItems[i]=newsItems.get(newsIndex++);
						}else if(len>extraIndex){
							mergedItems[i]=allExtraItems[extraIndex++];
						}
					}
				}
				// Past the first six slots, indices 10, 15, 20 and so on prefer extras; index 5
				// was already handled by the first loop.
				for(int i=6;i<mergedItems.length;i++){
					if((i)%5==0){
						if(len<=extraIndex){
							if(newsLen<=newsIndex){
								continue;
							}else{
								mergedItems[i]=newsItems.get(newsIndex++);
							}
						}else {
							mergedItems[i]=allExtraItems[extraIndex++];
						}
					}else{
						if(newsLen>newsIndex){
							mergedItems[i]=newsItems.get(newsIndex++);
						}else if(len>extraIndex){
							mergedItems[i]=allExtraItems[extraIndex++];
						}
					}
				}
			}			
		}else if(newsItems!=null){
			for(int i=0;i<newsLen;i++){
				mergedItems[i]=newsItems.get(i);
			}
		}else if(allExtraItems!=null){
			for(int i=0;i<allExtraItems.length;i++){
				mergedItems[i]=allExtraItems[i];
			}
		}
		System.out.println(mergedItems.length);
	}
	
	@Override
	public int getCount() {
		int n=newsItems==null ? 0:newsItems.size();
		int m=imageItems==null ? 0:imageItems.size();
		int l=adItems==null ? 0:adItems.size();
		return (n+m+l);
	}

	@Override
	public Object getItem(int position) {
		return mergedItems[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		// First use of a row inflates the layout and stores the holder as the view's tag; recycled
		// rows fetch it back from the tag.
		if(convertView==null){
			view=inflater.inflate(R.layout.home_news_item, parent, false);
			holder=new ViewHolder();
			holder.thumb=(ImageView)view.findViewById(R.id.iv_thumb);
			holder.title=(TextView)view.findViewById(R.id.tv_title);
			holder.inputTime=(TextView)view.findViewById(R.id.tv_inputtime);
			holder.viewCount=(TextView)view.findViewById(R.id.tv_view_count);
			holder.videoIcon=(ImageView)view.findViewById(R.id.iv_video_icon);
			holder.layoutNews=(LinearLayout)view.findViewById(R.id.layout_news);
			holder.adLayout=(FrameLayout)view.findViewById(R.id.layout_ad);
			holder.adThumb=(ImageView)view.findViewById(R.id.iv_thumb_ad);
			holder.adTitle=(TextView)view.findViewById(R.id.tv_title_ad);			
			holder.imageList=(LinearLayout)view.findViewById(R.id.layout_img_list);
			holder.image0=(ImageView)view.findViewById(R.id.iv_img_0);
			holder.image1=(ImageView)view.findViewById(R.id.iv_img_1);
			holder.image2=(ImageView)view.findViewById(R.id.iv_img_2);
			holder.bottomLayout=(LinearLayout)view.findViewById(R.id.layout_news_bottom);
			holder.adImgTextBottom=(LinearLayout)view.findViewById(R.id.layout_ad_imgtext_bottom);
			holder.adImgTextSource=(TextView)view.findViewById(R.id.tv_ad_imgtext_maili);
			holder.adBannerLayout=(FrameLayout)view.findViewById(R.id.layout_ad_banner);
			holder.adBannerTitle=(TextView)view.findViewById(R.id.tv_ad_banner_title);
			holder.adBannerThumb=(ImageView)view.findViewById(R.id.iv_ad_banner_thumb);
			holder.adBannerSource=(TextView)view.findViewById(R.id.tv_ad_banner_maili);

			view.setTag(holder);
		}else{
			view=convertView;
			holder=(ViewHolder)view.getTag();
		}
		// With nothing to show, all three sub-layouts are hidden so a recycled row keeps none of
		// its old content.
		if(mergedItems==null || mergedItems.length<position || mergedItems.length==0){
			holder.layoutNews.setVisibility(View.GONE);
	    	holder.adLayout.setVisibility(View.GONE);
	    	holder.adBannerLayout.setVisibility(View.GONE);
			return view;
		}
		
		NewsArticle item=null;
		ReferenceItem imageRefItem=null;
		Advert ad=null;
		{
			Object obj=mergedItems[position];
			if(obj instanceof NewsArticle){
				item=(NewsArticle)obj;
			}
			else if(obj instanceof ReferenceItem){
				imageRefItem=(ReferenceItem)obj;
			}
			else if(obj instanceof Advert){
				ad=(Advert)obj;
			}	
		}
	    // A reference item reuses the plain advert layout; its image is stretched to full width at
	    // the 16:9 height.
	    if(imageRefItem!=null){//图片项，使用广告布局显示
	    	holder.layoutNews.setVisibility(View.GONE);
	    	holder.adLayout.setVisibility(View.VISIBLE);
	    	holder.adBannerLayout.setVisibility(View.GONE);
	    	
	    	if(!TextUtils.isEmpty(imageRefItem.thumb)){
				FrameLayout.LayoutParams params1=new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, thumbHeight);
				holder.adThumb.setLayoutParams(params1);
	    		imageLoader.displayImage(imageRefItem.thumb, holder.adThumb, imageOptions);	    		
	    	}else{
	    		holder.adThumb.setImageResource(R.drawable.app_default_thumb);
	    	}
	    	// Wraps superscript and subscript content in small tags so the script text renders
	    	// smaller. For example, "H<sub>2</sub>O" becomes "H<sub><small>2</small></sub>O".
	    	// replaceAll takes a regex, but these patterns hold no special characters, so they
	    	// match literally.
	    	String s1=imageRefItem.title.replaceAll("<sup>", "<sup><small>");
	    	String s2=s1.replaceAll("</sup>", "</small></sup>");
	    	String s3=s2.replaceAll("<sub>", "<sub><small>");
	    	String s4=s3.replaceAll("</sub>", "</small></sub>");
	    	holder.adTitle.setText(Html.fromHtml(s4));	    	
	    }
	    else if(item!=null){
    		holder.layoutNews.setVisibility(View.VISIBLE);
    		holder.adLayout.setVisibility(View.GONE);
    		holder.adBannerLayout.setVisibility(View.GONE);
    		holder.bottomLayout.setVisibility(View.VISIBLE);
    		holder.adImgTextBottom.setVisibility(View.GONE);
    		holder.title.setText(item.title);   
    		
    		ArrayList<String> imgList=item.imgList;
    		// More than two image URLs switch the row to the three-image strip, which leaves room
    		// for one title line; otherwise a single thumbnail allows two lines. Only the first
    		// three URLs are shown.
    		if(imgList!=null && imgList.size()>2){
    			holder.title.setMaxLines(1);
    		}else{
    			holder.title.setMaxLines(2);
    		}
    		
    		holder.inputTime.setText(DateUtils.formatUnix(item.inputTime, "yyyy.MM.dd"));
        	
        	// INVISIBLE rather than GONE keeps the counter's space in the bottom bar, so the
        	// layout does not shift between rows.
        	if(item.viewCount>0){
        		holder.viewCount.setText(String.valueOf(item.viewCount));
        		holder.viewCount.setVisibility(View.VISIBLE);
        	}
        	else{
        		holder.viewCount.setVisibility(View.INVISIBLE);
        	}
        	if(item.newsType==3){
        		holder.videoIcon.setVisibility(View.VISIBLE);
        	}else{
        		holder.videoIcon.setVisibility(View.GONE);
        	}
        	
        	// Each ImageView's tag holds the URL it last requested. A recycled row showing the
        	// same URL skips the reload, and a null tag never equals a URL, so the first binding
        	// always loads. When the URL differs, the placeholder is set before loading so the
        	// previous row's picture does not linger.
        	if(imgList!=null && imgList.size()>2){
        		String cimg0=(String)holder.image0.getTag();
        		String cimg1=(String)holder.image1.getTag();
        		String cimg2=(String)holder.image2.getTag();
        		if(!item.imgList.get(0).equals(cimg0)){//防止重绘
            		holder.image0.setImageResource(R.drawable.app_default_thumb);
            		imageLoader.displayImage(item.imgList.get(0), holder.image0, imageOptions);
            		holder.image0.setTag(item.imgList.get(0));
            	}
            	if(!item.imgList.get(1).equals(cimg1)){//防止重绘
            		holder.image1.setImageResource(R.drawable.app_default_thumb);
            		imageLoader.displayImage(item.imgList.get(1), holder.image1, imageOptions);
            		holder.image1.setTag(item.imgList.get(1));
            	}
            	if(!item.imgList.get(2).equals(cimg2)){//防止重绘
            		holder.image2.setImageResource(R.drawable.app_default_thumb);
            		imageLoader.displayImage(item.imgList.get(2), holder.image2, imageOptions);
            		holder.image2.setTag(item.imgList.get(2));
            	}
            	holder.thumb.setVisibility(View.GONE);
        		holder.imageList.setVisibility(View.VISIBLE);
        	}
        	else{
	        	if(!TextUtils.isEmpty(item.thumb)){
	        		String currentUrl=(String)holder.thumb.getTag();
	        		if(!item.thumb.equals(currentUrl)){//防止重绘
	        			holder.thumb.setImageResource(R.drawable.app_default_thumb);
	        			imageLoader.displayImage(item.thumb, holder.thumb, imageOptions);
	        			holder.thumb.setTag(item.thumb);
	        		}        		
	        	}else{
	        		holder.thumb.setImageResource(R.drawable.app_default_thumb);
	        		holder.thumb.setTag(null);
	        	}
	        	holder.thumb.setVisibility(View.VISIBLE);
	    		holder.imageList.setVisibility(View.GONE);
        	}
        	
        	// The three-image layout gets equal side margins, while the thumbnail layout gives the
        	// title weight 1 so it shares the row with the thumbnail and uses the narrower right
        	// margin.
        	if(imgList!=null && imgList.size()>2){
        		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
            			LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);  
            	params.setMargins(horizontalMargin, 0, horizontalMargin,0);
            	holder.title.setLayoutParams(params);
            	holder.bottomLayout.setPadding(horizontalMargin, 0, horizontalMargin, 0);
           }else{
	        	LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
	        			LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, 1.0f);  
	        	params.setMargins(horizontalMargin, 0, rightMargin,0);
	        	holder.title.setLayoutParams(params);
	        	holder.bottomLayout.setPadding(horizontalMargin, 0, rightMargin, 0);
        	}
	    }
	    else if(ad!=null){
	    	// An "imgtext" advert reuses the news layout with its own bottom bar, a single
	    	// thumbnail and a two-line title. The source label appears only for a positive
	    	// payMailiNumber, followed by a fixed suffix.
	    	if(TextUtils.equals(ad.viewType,"imgtext")){
	    		holder.layoutNews.setVisibility(View.VISIBLE);
	    		holder.adLayout.setVisibility(View.GONE);
	    		holder.adBannerLayout.setVisibility(View.GONE);
	    		holder.bottomLayout.setVisibility(View.GONE);
	    		holder.adImgTextBottom.setVisibility(View.VISIBLE);
	    		holder.title.setText(ad.advertTitle);   
	    		holder.title.setMaxLines(2);
	    		holder.title.setTextColor(ContextCompat.getColor(context, R.color.text_light_black_color));
	        	if(ad.payMailiNumber>0){
	        		holder.adImgTextSource.setVisibility(View.VISIBLE);
	        		holder.adImgTextSource.setText(ad.payMailiNumber+"麦粒");
	        	}else{
	        		holder.adImgTextSource.setVisibility(View.GONE);
	        	}
	        	holder.thumb.setVisibility(View.VISIBLE);
	    		holder.imageList.setVisibility(View.GONE);
		        // Uses the same tag check as news thumbnails, so a recycled row does not reload an
		        // unchanged advert image.
		        if(!TextUtils.isEmpty(ad.advertImg)){
	        		String currentUrl=(String)holder.thumb.getTag();
	        		if(!ad.advertImg.equals(currentUrl)){//防止重绘
	        			holder.thumb.setImageResource(R.drawable.app_default_thumb);
	        			imageLoader.displayImage(ad.advertImg, holder.thumb, imageOptions);
	        			holder.thumb.setTag(ad.advertImg);
	        		}        		
	        	}else{
	        		holder.thumb.setImageResource(R.drawable.app_default_thumb);
	        		holder.thumb.setTag(null);
	        	}
	        	
	        	LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
	        			LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, 1.0f);  
	        	params.setMargins(horizontalMargin, 0, rightMargin,0);
	        	holder.title.setLayoutParams(params);
	        	holder.adImgTextBottom.setPadding(horizontalMargin, 0, rightMargin, 0);
	    	}
	    	else if(TextUtils.equals(ad.viewType,"banner")){
	    		holder.layoutNews.setVisibility(View.GONE);
		    	holder.adLayout.setVisibility(View.GONE);
		    	holder.adBannerLayout.setVisibility(View.VISIBLE);	    		    	
		        if(!TextUtils.isEmpty(ad.advertBanner)){	  
		        	FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, thumbHeight);
					holder.adBannerThumb.setLayoutParams(params);
					imageLoader.displayImage(ad.advertBanner, holder.adBannerThumb, imageOptions);	    		
		    	}else{
		    		holder.adBannerThumb.setImageResource(R.drawable.app_default_thumb);
		    	}
		    	String s1=ad.advertTitle.replaceAll("<sup>", "<sup><small>");
		    	String s2=s1.replaceAll("</sup>", "</small></sup>");
		    	String s3=s2.replaceAll("<sub>", "<sub><small>");
		    	String s4=s3.replaceAll("</sub>", "</small></sub>");
		    	holder.adBannerTitle.setText(Html.fromHtml(s4));
		    	if(ad.payMailiNumber>0){
		    		holder.adBannerSource.setVisibility(View.VISIBLE);
		    		holder.adBannerSource.setText(ad.payMailiNumber+"麦粒");
		    	}else{
		    		holder.adBannerSource.setVisibility(View.GONE);
		    	}
	    	}
	    	else{
	    		holder.layoutNews.setVisibility(View.GONE);
	    		holder.adLayout.setVisibility(View.GONE);
	    		holder.adBannerLayout.setVisibility(View.GONE);
	    	}
	    }
	    else{
	    	holder.layoutNews.setVisibility(View.GONE);
	    	holder.adLayout.setVisibility(View.GONE);
	    	holder.adBannerLayout.setVisibility(View.GONE);
	    }
		
		return view;
	}
}

/*
 * Holds one news item built from a server JSON object. The constructor copies the listed keys into
 * fields, with optXxx defaults for missing keys. It also collects gallery image URLs and up to
 * three list-image URLs. Instances are Serializable, so they can be passed or stored as a whole.
 */
package app.news.content;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsArticle implements Serializable {
	public long contentId;
	public String title;
	public String content;

	public String description;
	public int inputTime;
	public String copyFrom;
	public String thumb;
	public int commentCount;		//评论数

	public int viewCount;
	public ArrayList<String> images;//图集的图片列表
	public ArrayList<String> imgList;

	public int newsType;		//新闻类型

	public NewsArticle() {
	}
	/**
	 * A null obj leaves every field at its default. A missing key gives 0 for numbers and "" for
	 * strings.
	 */
	public NewsArticle(JSONObject obj) {
		if (obj != null) {
			this.contentId = obj.optLong("contentid");
			this.title = obj.optString("title");
			this.content  = obj.optString("content");
			this.description  = obj.optString("description");

			obj.optString("username");
			this.inputTime = obj.optInt("inputtime");
			this.copyFrom = obj.optString("copyfrom");
			this.thumb = obj.optString("thumb");
			this.commentCount = obj.optInt("comment_count");//评论数
			obj.optInt("share_count");

			// Views from both counters are summed, and a missing counter adds 0. For example,
			// view_count 120 and appview_count 30 give viewCount 150.
			this.viewCount  = obj.optInt("view_count", 0) + obj.optInt("appview_count", 0);
			this.newsType = obj.optInt("news_type");

			obj.optString("case_type");
			obj.optString("mobile_video_url");
			obj.optString("mobile_video_thumb");
			obj.optInt("zan_count", 0);
			obj.optInt("collect_count", 0);
			obj.optString("is_zan", "N").equals("N");
			obj.optString("is_collect", "N").equals("N");

			obj.optInt("branchid", 0);

			JSONArray jar = obj.optJSONArray("images");
			// images stays null unless the array exists and has at least one entry. Each entry
			// contributes its "url" string.
			if (jar != null && jar.length() > 0) {	//图集的图片列表
				this.images = new ArrayList<String>();
				JSONObject imageObj;
				for (int i = 0, len = jar.length(); i < len; i++) {
					imageObj = jar.optJSONObject(i);
					this.images.add(imageObj.optString("url"));
				}
			}

			JSONArray relatedJar = obj.optJSONArray("related_info");
			if (relatedJar != null) {
				relatedJar.length();
			}

			// 最多取前三张图片
			jar = obj.optJSONArray("img_list");
			// imgList stays null when img_list is absent or empty.
			if (jar != null && jar.length() > 0) {
				imgList = new ArrayList<String>();
				for (int i = 0, len = jar.length(); i < len; i++) {
					this.imgList.add(jar.optString(i));
					// Returning at index 2 keeps indices 0, 1 and 2. A five-entry array yields
					// three URLs. Because this is the last step, the return only ends the
					// constructor early.
					if (i == 2){
						return;
					}
				}
			}

		}
	}

}

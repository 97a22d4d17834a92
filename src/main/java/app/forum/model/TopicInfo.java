/*
 * Parses a forum topic from JSON into a serializable object with its author, group and optional
 * branch.
 */
package app.forum.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

import app.news.content.PageState;

public class TopicInfo  implements  Serializable{
 
	public long topicId;
	public String summary;
	public String title;
	public int viewCount;
	public int replyCount;
	public String category;
	public String dateActive;
	public String isTop;
	public String isStar;
	public ArrayList<PictureInfo> pictures;
	public UserInfo user;
	public GroupInfo group;
	public PageState branch;
	
	public TopicInfo(){}
	
	public TopicInfo(JSONObject topicObject) {
		if(topicObject==null)
			return;
		topicId = topicObject.optLong("topic_id");
		title = topicObject.optString("title");
		summary = topicObject.optString("summary");
		replyCount = topicObject.optInt("reply_count");
		// Sums the web and app counts, with missing ones counting as 0: view_count 10 and
		// app_view_count 5 give 15.
		viewCount = topicObject.optInt("view_count",0)+topicObject.optInt("app_view_count",0);
		dateActive = topicObject.optString("date_active");
		isTop = topicObject.optString("is_top");
		isStar = topicObject.optString("is_star");
		int collectCount = topicObject.optInt("collect_count");
		String isCollectStr = topicObject.optString("is_collect", "N");
		boolean isCollected = isCollectStr.equals("N") ? false : true;
		
		JSONObject userObj = topicObject.optJSONObject("user_create");
		if(null != userObj) {
			user = new UserInfo();
			user.userId = userObj.optLong("user_id");
			user.nick = userObj.optString("nick");
			user.thumb = userObj.optString("thumb");
		}
		
		// The group is always created, with groupId 0 and an empty name when the keys are absent.
		group = new GroupInfo();
		group.groupId = topicObject.optInt("group_id");
		group.groupName = topicObject.optString("group_name");
		
		// A branch exists only for a positive branch_id. Its PageState stores the id as the
		// current page and the branch name as the title.
		int branchId = topicObject.optInt("branch_id", 0);
		if(branchId > 0) {
			branch = new PageState();
			branch.setCurrentPage(branchId);
			branch.setTitle(topicObject.optString("branch_name"));
		}

	}
	
	/**
	 * This is an inner, non-static class, so each instance needs an enclosing TopicInfo.
	 */
	public class PictureInfo{
		public String url;
	}
}

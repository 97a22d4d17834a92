/*
 * Parses a forum post from JSON into a serializable object, including its author, attachment list
 * and an optional quoted reply. Missing keys fall back to the opt defaults: 0, empty strings or
 * null sub-objects.
 */
package app.forum.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 圈子帖子实体类
 */
public class PostInfo implements Serializable {

	private static final long serialVersionUID = -748868766051633479L;
	public long threadId;
	public long postId;
	public String title;
	public String content;
	public String replyUsers;
	public String dateCreate;
	public int level;
	public Long postIdValue;
	public int groupId;
	public ArrayList<AttachmentInfo> articles;

	public UserInfo user;
	public int goodNumber;
	public PostInfo reply;
	public UserInfo replyUser;

	/**
	 * Leaves every field at its default; the partial reply object below is built this way.
	 */
	public PostInfo() {
		super();
	}

	public PostInfo(JSONObject postObject) {
		super();
		// A null object yields a post with all fields at their defaults.
		if(postObject==null)
			return;
		postId = postObject.optLong("post_id");
		content = postObject.optString("content");
		dateCreate = postObject.optString("date_create");
		String isTop = postObject.optString("is_top");
		String isStar = postObject.optString("is_star");
		level = postObject.optInt("level");
		goodNumber = postObject.optInt("good_number");
		// Holds the same post_id value as postId, boxed as a Long.
		postIdValue = postObject.optLong("post_id");
		
		JSONObject userObj = postObject.optJSONObject("user_create");
		if(null != userObj) {
			user = new UserInfo();
			user.userId = userObj.optLong("user_id");
			user.nick = userObj.optString("nick");
			user.thumb = userObj.optString("thumb");
		}
		
		JSONArray aryAttach = postObject.optJSONArray("article_info");
		// articles stays null when the array is missing or empty. A non-object element becomes an
		// attachment whose fields stay null.
		if(null != aryAttach && aryAttach.length() > 0) {
			articles = new ArrayList<AttachmentInfo>();
			for(int i = 0; i < aryAttach.length(); i++) {
				AttachmentInfo attachment = new AttachmentInfo(aryAttach.optJSONObject(i));
				articles.add(attachment);
			}
		}
		
		JSONObject replyObj = postObject.optJSONObject("reply_info");
		if(null != replyObj) {
			// The reply carries only content and level. Its author goes into this post's
			// replyUser, not into reply.user.
			reply = new PostInfo();
			reply.content = replyObj.optString("content");
			reply.level = replyObj.optInt("level");
			
			JSONObject replyUserObj = replyObj.optJSONObject("user_create");
			if(null != replyUserObj) {
				replyUser = new UserInfo();
				replyUser.userId = replyUserObj.optLong("user_id");
				replyUser.nick = replyUserObj.optString("nick");
				replyUser.thumb = replyUserObj.optString("thumb");
			}
		}
		
	}
}

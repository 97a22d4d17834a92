/*
 * Holds one comment parsed from a JSON object with opt getters, so missing keys become 0 or empty
 * strings; addtime is passed to DateUtils.formatUnix with the pattern yyyy-MM-dd.
 */
package app.model2;

import app.util.DateUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Comment implements Serializable {
	private static final long serialVersionUID = -9006157648459088832L;
	public long commentId;
	public String content;
	public String addTime;
	public long userId;
	public String userName;
	public String thumbUrl;

	public Comment(){}

	public Comment(JSONObject jsonObject){
		// A null object leaves every field at its Java default: 0 or null.
		if(jsonObject != null){
			commentId = jsonObject.optLong("commentid");
			content = jsonObject.optString("content");
			jsonObject.optInt("zan_count");
			addTime = DateUtils.formatUnix(jsonObject.optInt("addtime",0),"yyyy-MM-dd");
			userId = jsonObject.optLong("userid");
			userName = jsonObject.optString("username");
			thumbUrl = jsonObject.optString("thumb");
		}
	}
}

/*
 * Parses one detail JSON object into three optional parts: message information, user information
 * and credit award information. Each part is built only when its JSON sub-object exists, so
 * message, user or credit may stay null. Callers must check for null before reading them. All
 * values are read with optXxx, so missing keys become 0 or "".
 */
package app.news.emr;

import android.text.TextUtils;

import app.model.UserProfile;

import java.io.Serializable;

import org.json.JSONObject;

public class EmrDetail implements Serializable{

	public MessageInfo message;


	public MrInfo user;

	//本用户通过内容收获的积分
	public CreditInfo credit;

	public EmrDetail() {
	}

	public EmrDetail(JSONObject obj) {
		if (obj != null) {
			JSONObject messageObj  = obj.optJSONObject("message_info");
			JSONObject userObj = obj.optJSONObject("emr_user_info");
			// User data is read from "emr_user_info", or from "emr_info" when the first key is
			// missing.
			if(userObj == null)
			{
				userObj = obj.optJSONObject("emr_info");//emr_info
			}
			JSONObject creditjar = obj.optJSONObject("award_info");

			// message is left null when "message_info" is absent. The date is kept as the raw
			// created_at string.
			if (messageObj != null) {
				this.message = new MessageInfo();

				this.message.id = messageObj.optLong("id");
				this.message.title = messageObj.optString("title");
				this.message.date = messageObj.optString("created_at");
				this.message.supportCount = messageObj.optInt("support_count");
				this.message.newFlag = messageObj.optInt("isnew");
				this.message.readFlag = messageObj.optInt("isread");
				this.message.hits = messageObj.optInt("hits");
				this.message.thumb = messageObj.optString("thumb");
				this.message.supported = messageObj.optInt("is_support");
				this.message.from = messageObj.optString("from");
			}

			if (userObj != null) {
				this.user = new MrInfo();
				// The UserProfile attached to user is new and has no fields set here.
				UserProfile up = new UserProfile();
				userObj.optLong("userid");
				userObj.optString("user_name");
				this.user.userProfile = up;

				// userId comes from "user_id". The name comes from "manager_name", and the company
				// comes from "name_cn".
				this.user.userId = userObj.optLong("user_id");
				this.user.avatar = userObj.optString("emr_avatar");
				this.user.name = userObj.optString("manager_name");
				this.user.company = userObj.optString("name_cn");

				// company falls back to "user_company" when "name_cn" is missing or empty.
				if(TextUtils.isEmpty(this.user.company))
				{
					this.user.company = userObj.optString("user_company");
				}
			}

			// credit is created only when "award_info" is present.
			if (creditjar != null) {
				this.credit = new CreditInfo();
				this.credit.creditType = creditjar.optInt("credit_type");
				this.credit.credits  = creditjar.optInt("credits");
				this.credit.listPackageFlag  = creditjar.optInt("list_package_flag");
			}
		}
	}
}

/*
 * Holds the signed-in user read from a login JSON object, each absent string key becoming an empty
 * string; a null object leaves all fields null.
 */
package app.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class LoginUser implements Serializable
{
	public String email;
	public String nickname;
	public String userId;
	public String avatar;

	public String token;
	/**
	 * The JSON constructor does not set loginType, so it stays 0.
	 */
	public int loginType;

	public String mobile;
	
	public String activationCode;
	
	public String androidResource;
	
	public LoginUser(){
		
	}
	
	public LoginUser(JSONObject json){
		if (json != null){
			userId = json.optString("userid");
			// optString yields an empty string for a missing key, so user_id is tried only when
			// userid is absent or empty.
			if (TextUtils.isEmpty(userId)){
				userId = json.optString("user_id");
			}
			
			nickname = json.optString("nick");
			avatar = json.optString("avatar");
			// Same fallback: thumb supplies the avatar when avatar is empty.
			if (TextUtils.isEmpty(avatar)){
				avatar = json.optString("thumb");
			}
			email = json.optString("email");
			token = json.optString("token");
			json.optString("token_secret");
			json.optInt("user_profile_complete");
			
			json.optString("province");
			json.optString("city");
			json.optInt("level");
			json.optInt("experience");
			
			json.optInt("score");
			json.optInt("scorelocked");
			
			mobile = json.optString("mobile");
			activationCode = json.optString("activation_code");
			
			androidResource = json.optString("res_android");
		}
	}
}

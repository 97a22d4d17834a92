/*
 * Maps one advert JSON object onto public fields; a null object leaves every field at its default,
 * and absent keys become 0 or an empty string.
 */
package app.model;

import org.json.JSONObject;

public class Advert
{
	public long id; // 广告标识
	public long placeId; // 位置id
	public int branch; // 广告分支id
	public String userId;
	public String advertTitle;// 标题
	public String advertImg; // 广告图片url
	public String advertBanner; // 广告banner url
	public long bizId;
	public String bizType;
	public int payMailiNumber;
	public int loginRequired;
	public String realUrl;
	
	public Advert(){}
	
	public Advert(JSONObject json){
		if (json != null){
			id = json.optLong("id");
			placeId = json.optLong("place_id");
			branch = json.optInt("branch");
			advertTitle = json.optString("advert_title");
			json.optString("description");	// 描述
			advertImg = json.optString("advert_img");
			advertBanner = json.optString("advert_banner");
			
			json.optString("url");	// 请求广告的url
			realUrl = json.optString("real_url");
			
			// viewType is declared below the constructor but assigned here.
			viewType = json.optString("view_type");
			
			bizId = json.optLong("biz_id");
			bizType = json.optString("biz_type");
			payMailiNumber = json.optInt("pay_maili_number");
			// A missing login_flg defaults to "N" and gives 0; any other value, an empty string
			// included, gives 1.
			loginRequired = json.optString("login_flg", "N").equals("N") ? 0 : 1;
			userId = json.optString("userid");
		}
	}
	
	public String viewType;
}

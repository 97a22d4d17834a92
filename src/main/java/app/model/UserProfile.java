/*
 * Reads a user profile JSON object into fields and into new School, Profession, Company and
 * CarClass objects. For a non-null object the constructor always creates these four, so their
 * fields may be empty but the objects exist; a null object leaves them null. Certification state
 * is derived from two flags by resolveCertifyStatus once both are read.
 */
package app.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class UserProfile implements Serializable
{
	/**
	 * A fixed UID keeps previously serialized profiles readable; changing it makes them fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -1675350494521994830L;

	public School school;
	public Profession profession;

	public String city;
	public String province;
	
	public CertifyStatus certifyStatus;
	
	public String nickname;
	
	// 等级
	public String level;
	
	// 邮箱
	public String email;
	
	//是否绑定邮箱
	public int emailBound;
	
	public String mobile;	
	public int mobileBound;
	
	public String practiceNumber;
	
	// 真实姓名
	public String realName;

	// 为空代表未认证
	public String certifyFlag;
	
	// Y代表提交认证中
	public String certifying;
	
	public CarClass carClass;
	
	public Company company;
	
	//头像缩略图地址
	public String thumb;
	
	//姓名
	public String name;
	
	public String gender;
	
	public CertifyStatus resolveCertifyStatus()
	{
		// A non-empty certify flag wins over is_certifing; otherwise only the exact value "Y"
		// means certifying.
		if (TextUtils.isEmpty(certifyFlag)){
			if ("Y".equals(certifying)){
				return CertifyStatus.CERTIFYING;
			} else {
				return CertifyStatus.UN_CERTIFY;
			}
		} else {
			return CertifyStatus.CERTIFIED;
		}
	}
	
	
	public UserProfile(){
		
	}
	
	public UserProfile(JSONObject json)
	{
		if (null == json)
			return;
				
		profession = new Profession();
		company = new Company();
		school = new School();
		carClass = new CarClass();
		
		json.optString("carclass");
		
		carClass.carClass = json.optString("carclass");;
		carClass.carClass2 = json.optString("carclass2");
		
		// The literal text "null" is treated as no car class.
		if ("null".equals(carClass.carClass2)){
			carClass.carClass2 = null;
		}
		
		if ("null".equals(carClass.carClass)){
			carClass.carClass = null;
		}

		//公司
		JSONObject companyJson = json.optJSONObject("company");
		if (null != companyJson && companyJson.length() > 0) {
			// Each key overwrites company.name, so the value of the last key the iterator visits
			// is kept.
			for(Iterator<String> iterator = companyJson.keys(); iterator.hasNext();){
				   String jsonKey = iterator.next().toString();
				   company.name = companyJson.optString(jsonKey);
			}
		}
		
		String company_name = json.optString("company_name");
		// A non-empty company_name replaces any name taken from the company object.
		if (!TextUtils.isEmpty(company_name)){
			company.name = company_name;
		}
		
		JSONObject professionJson = json.optJSONObject("profession");
		if (null != professionJson && professionJson.length() > 0) {
			List<Long> idList = new ArrayList<Long>();
			for(Iterator<String> iterator = professionJson.keys(); iterator.hasNext();){
				String key = iterator.next();
				if (TextUtils.isEmpty(key))
					continue;
				// Every non-empty key must be numeric; a non-numeric key throws
				// NumberFormatException out of the constructor.
				Long id = Long.valueOf(key);
				idList.add(id);
			}
			// Ids sort numerically: keys "12", "3", "45" give [3, 12, 45], so level1Id=3,
			// level2Id=12, level3Id=45 and the name comes from key "45"; ids past the third set no
			// level, but the largest still supplies the name.
			Collections.sort(idList);
			if (idList.size() > 0){
				profession.level1Id = idList.get(0);
				if (idList.size() > 1){
					profession.level2Id = idList.get(1);
				}
				if (idList.size() > 2){
					profession.level3Id = idList.get(2);
				}
				profession.name = professionJson.optString(String.valueOf(idList.get(idList.size()-1)));
			}
		}

		json.optLong("user_id");
		json.optString("nick");
		
		json.optInt("is_nick_upd");
		//头像缩略图
		json.optString("thumb");
		
		json.optString("province");
		json.optString("city");
		json.optString("level");
		
		json.optString("score");
		
		json.optString("scorelocked");
		json.optString("experience");
			
		json.optInt("maili", 0);
		json.optInt("maili_lastyear", 0);
		
		certifyFlag = json.optString("certify_flg");
		certifying = json.optString("is_certifing");
		// Must follow the two assignments above, since resolveCertifyStatus reads them.
		certifyStatus = resolveCertifyStatus();
		name = json.optString("name");
		
		email = json.optString("email");
		
		emailBound = json.optInt("isbind");
		
		mobile = json.optString("mobile");
				
		mobileBound = json.optInt("ismobilebind");
		
		practiceNumber = json.optString("practice_number");
		if("null".equals(practiceNumber)){
			practiceNumber = "";
		}
		
		String schoolName = json.optString("school_name");
		if (!TextUtils.isEmpty(schoolName) && !"null".equals(schoolName)){
			school.name = schoolName;
		}
		
		gender = json.optString("gender");
	}
}

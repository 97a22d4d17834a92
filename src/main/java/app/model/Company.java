package app.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Company implements Serializable
{
	public Long id;
	public Long code;
	public String name;
	public String description;
	public Long typeId;
	public Long categoryId;
	public Long subCategoryId;
	public Long industryId;
	
	/** A company typed in by hand when it is not in the list (sent as company_other). */
	public String companyName;
	
	public Company()
	{
		
	}
	
	public Company(JSONObject json)
	{
		if (json != null){
			code = json.optLong("code");
			id = json.optLong("id");
			name = json.optString("name");
			json.optLong("parent_id");
		}
	}
}

package app.model;

import java.io.Serializable;

import org.json.JSONObject;

public class School implements Serializable
{
	public Long code;
	public String name;
	public String abbreviation;
	public Long typeId;
	public Long levelId;
	public Long id;
	
	/** A school typed in by hand when it is not in the list (sent as school_other). */
	public String schoolName;
	
	public School()
	{
		
	}
	
	public School(JSONObject json)
	{
		if (json != null){
			code = json.optLong("code");
			id = json.optLong("id");
			name = json.optString("name");
			json.optLong("parent_id");
		}
	}
}

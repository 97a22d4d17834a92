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

/*
 * Holds one profession entry; the JSON constructor sets code, id and name, while UserProfile fills
 * level1Id to level3Id from sorted keys.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Profession implements Serializable
{
	public Long id;
	public Long code;
	public String name;
	
	public Long level1Id;
	public Long level2Id;
	public Long level3Id;
	
	public Profession()
	{
		
	}
	
	public Profession(JSONObject json)
	{
		if (json != null){
			code = json.optLong("code");
			id = json.optLong("id");
			name = json.optString("name");
			json.optLong("parent_id");
		}
	}
}

/*
 * Builds a car class entry from JSON code and name; UserProfile sets carClass and carClass2
 * directly instead.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONObject;

public class CarClass implements Serializable
{
	public Long classId;
	public Long code;
	public String name;
	
	public String carClass;
	public String carClass2;
	
	public CarClass()
	{
		
	}
	
	public CarClass(JSONObject json)
	{
		if (json != null){
			code = json.optLong("code");
			name = json.optString("name");
		}
	}
}

/*
 * Serializable reference entry with id, title, thumbnail and source, filled from a JSON object.
 */
package app.news.emr;

import java.io.Serializable;

import org.json.JSONObject;

public class ReferenceItem implements Serializable{
	public long id;
	public String title;
	public String thumb;
	public String from;

	public ReferenceItem() {
	}

	/**
	 * A null obj leaves all fields at their defaults. Missing keys give 0 or "".
	 */
	public ReferenceItem(JSONObject obj) {
		if (obj != null) {

			this.id = obj.optLong("id");
			this.title = obj.optString("title");
			this.thumb = obj.optString("thumb");
			this.from = obj.optString("from");

			obj.optString("emr_name");
			obj.optString("emr_pharma_product");
			obj.optString("url");

		}
	}
}

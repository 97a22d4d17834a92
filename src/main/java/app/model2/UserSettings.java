/*
 * A serializable set of public settings fields with no logic; the Integer fields start as null,
 * the int ones at 0, and showHint starts true.
 */
package app.model2;

import java.io.Serializable;

public class UserSettings implements Serializable {
	private static final long serialVersionUID = 1L;
	public Integer categoryId;
	public Integer sortId;
	public int pageIndex;
	public Integer downloadId;
	public Integer favoriteId;
	public String displayName;
	public String dicName = null;
	public String dicPath = null;
	public String dicUrl = null;
	public String dicImageUrl = null;
	public int retryCount;
	public boolean showHint = true;
	public int viewMode = 0;
	public boolean checked = false;

}

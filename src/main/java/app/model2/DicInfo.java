package app.model2;

import java.io.Serializable;

/**
 * A dictionary of the dictionary list (server list and table t_dic_manager). Serializable, as it
 * travels in the Intent extras "dic" and "download_object".
 */
public class DicInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public int dicId;
	/** The zip to download, e.g. "a.zip"; it unpacks to "a.dic" in the dictionary folder. */
	public String fileName;
	public String dicName;
	public String detailDesc;
	public String imageUrl;
	public String fileUrl;
	public long fileSize;
	public long fileRealSize;
	public String itemNum;
	/** "0" built in, "1" free, "2" professional. */
	public String dicType;
	public String price;
	public String updateTime;
	/** 1 installed, 0 not (DicManagerDetailActivity also labels 2 to 5). */
	public int dicState;

}

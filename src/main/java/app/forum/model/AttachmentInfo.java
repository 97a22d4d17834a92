/*
 * Builds a serializable attachment record from a JSON object, copying the name, type and URLs and
 * flagging photos by file extension.
 */
package app.forum.model;

import app.util.FileUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class AttachmentInfo implements Serializable{

	private static final long serialVersionUID = 7216358510970304173L;
	
	public String fileName;
	public String fileType;
	public String previewUrl;
	public String downloadUrl;
	public boolean isPhoto = false;
	
	public AttachmentInfo(JSONObject attObject) {
		if(attObject==null)
			return;
		
		attObject.optLong("id");
		fileName = attObject.optString("fn");
		fileType = attObject.optString("ft");
		previewUrl = attObject.optString("preview_url");
		downloadUrl = attObject.optString("download_url");
		
		//判断文件类型
		if(fileName.lastIndexOf(".") > 0) {
			String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
			if ("photo".equals(FileUtils.getMediaType(ext)))
				isPhoto = true;
		}
		
	}
}

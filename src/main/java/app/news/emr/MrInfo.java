package app.news.emr;

import app.model.UserProfile;

import java.io.Serializable;

/**
 * The MR (or e-MR) behind a message: filled from "emr_user_info" / "emr_info".
 */
public class MrInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public long userId;
	public UserProfile userProfile;

	public String customMsg;

	public String avatar;
	public String name;
	public String company;
	public String statJs;

	public int flagC;
	public int flagD;
	public int flagR;
}

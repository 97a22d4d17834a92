/*
 * Serializable holder for a forum group's numeric id and display name.
 */
package app.forum.model;

import java.io.Serializable;

public class GroupInfo implements Serializable {

	private static final long serialVersionUID = 6069104122457524092L;
	public int groupId;
	public String groupName;

}

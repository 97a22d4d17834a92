/*
 * Serializable holder for a forum user's id, nickname and thumbnail string.
 */
package app.forum.model;

import java.io.Serializable;

public class UserInfo  implements  Serializable {

	private static final long serialVersionUID = -1675350494521994830L;

	public long userId;
	public String nick;
	public String thumb;
}

/*
 * Serializable holder of an item's image URL, title and author.
 */
package app.user.model;

import java.io.Serializable;

public class UserInfo implements Serializable {

    public String imageUrl;

    public String title;     // 标题

    public String author;

}

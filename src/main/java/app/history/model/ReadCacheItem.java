/*
 * Serializable record of one read document, matched by url in ReadHistoryManager.
 */
package app.history.model;

import java.io.Serializable;

/**
 * 阅读记录
 */
public class ReadCacheItem implements Serializable {

    public String url;
    public String title;
    public long fileSize;
    public long scrollPosition;
    public long readDate;

    public boolean favorite;
}

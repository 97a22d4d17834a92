/*
 * Serializable holder for a paged listing's title, current page, page count and total item count,
 * accessed through plain getters and setters.
 */
package app.news.content;

import java.io.Serializable;

public class PageState implements Serializable {
	/**
	 * A fixed serialVersionUID lets serialized instances still load after compatible changes to
	 * this class.
	 */
	private static final long serialVersionUID = 1L;
	public String title;
	public int currentPage;
	public int pageCount;
	public int totalCount;

	public void setNote(String note) {

	}
	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}

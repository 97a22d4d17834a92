/*
 * Works out the page count and next page for a list of items split into pages of pageSize, which
 * is 20 by default.
 */
package app.news.content;

public class Paginator {
	public int pageSize = 20;
	public int pageCount = 0;
	public int nextPage = 0;
	public int hasNext = 0;

	/**
	 * Field initializers run before this body, so paginate receives pageSize 20.
	 */
	public Paginator(int totalCount, int currentPage) {
		paginate(totalCount, pageSize, currentPage);
	}
	
	public final Paginator paginate(int itemCount,int pageSize,int nowPage){
		this.pageSize = pageSize;
		
		// Example: 45 items with page size 20 gives 45 % 20 = 5, so 2 + 1 = 3 pages. nowPage 1 is
		// below 3, so nextPage becomes 2 and hasNext becomes 1. With zero items, or when nowPage
		// is at or past the last page, both keep their defaults.
		if(pageSize > 0 && itemCount > 0){
			if(itemCount % pageSize == 0){
				this.pageCount = itemCount / pageSize;
			}else{
				this.pageCount = itemCount / pageSize + 1;
			}
			if(nowPage < this.pageCount){
				this.nextPage = nowPage + 1;
				this.hasNext = 1;
			}
		}
		return this;
	}
}

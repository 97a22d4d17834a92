/*
 * Callback that a comment deletion calls once the deletion has succeeded.
 */
package app.comment.task;

public interface CommentDeleteCallback {
	/**
	 * 删除成功回调方法<br/>
	 * 
	 */
	void onSuccess();
}

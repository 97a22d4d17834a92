/*
 * No-argument hook run after an action completes, such as confirmDelete's deletion.
 */
package dict.app.common;

/**
 * 回调接口
 *
 */
public interface Callback{
	public void call();
}

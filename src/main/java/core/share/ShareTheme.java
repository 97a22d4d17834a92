/*
 * The only share style, and the one ShareBuilder starts out with.
 */
package core.share;

/**
 * 分享界面的样式
 */
public enum ShareTheme {
	CLASSIC
}

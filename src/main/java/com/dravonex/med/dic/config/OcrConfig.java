package com.dravonex.med.dic.config;

/**
 * The app's Weibo credentials (the class keeps its old name). Their values are not in the sources,
 * so they are empty; the Weibo SDK stand-in needs none.
 */
public class OcrConfig {
	public static final String APP_KEY = "";
	public static final String REDIRECT_URL = "";
}

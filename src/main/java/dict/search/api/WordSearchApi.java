/*
 * Sends a word search as a form POST with start 1 and num 5, passing BaseApi.getUserId() to
 * HttpHelper.postFormWithCookie, and returns its String result; failures propagate as exceptions.
 */
package dict.search.api;

import app.dorvebex.api.BaseApi;
import app.util.HttpHelper;

import java.util.HashMap;

public class WordSearchApi extends BaseApi {
	
	public static String baseUrl = "http://dictionary.example/api/";
	
	/**
	 * searchUrl is built once at class load, so later changes to the non-final baseUrl do not
	 * affect it.
	 */
	public static final String searchUrl = baseUrl + "search.do";
	
	public static String searchWord(String searchWord) throws Exception {
		
		HashMap<String, Object> reqMap = new HashMap<String, Object>();
		
		Integer start = 1;
		Integer num = 5;
		
		reqMap.put("start", start);
		reqMap.put("num", num);
		reqMap.put("from", num);
		reqMap.put("apiVersion", start);
		reqMap.put("clientVersion", start);
		reqMap.put("word", searchWord);
		reqMap.put("userType", 2);
		
		return HttpHelper.postFormWithCookie(searchUrl, reqMap, BaseApi.getUserId());
		
	}

}

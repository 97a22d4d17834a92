package app.comment.api;

import android.text.TextUtils;
import android.util.Log;

import app.util.HttpHelper;
import app.util.PrefsHolder;

import java.util.HashMap;

/**
 * 评论模块接口
 * 
 *
 */
public class CommentApi {
	public final static String TAG = CommentApi.class.getName();
	/**
	 * baseUrl can be reassigned, but the URLs below are built once when the class loads. Later
	 * changes to baseUrl do not reach them.
	 */
	public static String baseUrl = "https://api.dictionary-service.example/cms/";
	public static final String listUrl =  baseUrl +"get_list_info.php";
	public static final String detailUrl = baseUrl +"get_detail_info.php";//得到内容详情
	public static final String addCommentUrl = baseUrl + "add_comment.php";//发表评论
	public static final String getCommentUrl = baseUrl + "get_comment.php";//拉取评论
	public static final String deleteCommentUrl = baseUrl + "delete_comment.php";//删除评论
	private static final String likeCommentUrl = baseUrl + "like_comment.php";//喜欢评论

	/**
	 * Returns "0" when no user id is stored. Every request below passes this value to HttpHelper.
	 */
	public static String getUserId(){
		return PrefsHolder.userConfigPrefs.getString("user_id", "0");
	}

	/**
	 * 拉取评论
	 * @param token
	 * @param contentid 内容id
	 * @param start  开始位置
	 * @param limit  数量
	 * @return
	 * @throws Exception
	 */
	public static String getComments(String token,long contentid,int start,int limit) throws Exception{
		// Only the content id and paging values go into the query. The token argument is not
		// added.
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("content_id", contentid);
			params.put("start", start);
			params.put("limit", limit);

			String content = HttpHelper.getWithQuery(CommentApi.getCommentUrl,params,getUserId());
			return content;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			// The exception is rethrown after logging so the caller still sees the failure.
			throw e;
		}
	}

	/**
	 * 发表评论
	 * @param token
	 * @param contentid 内容id
	 * @param content 评论内容
	 * @return
	 * @throws Exception
	 */
	public static String addComment(String token, long contentid,String content) throws Exception{
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("token", token);// token
			// content_id is sent as a string here, while getComments and getDetail put the long
			// itself.
			params.put("content_id", String.valueOf(contentid));
			params.put("content", content);
			String result = HttpHelper.postFormWithAuth(addCommentUrl,params,getUserId());
			return result;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			throw e;
		}
	}

	/**
	 * 删除评论
	 * @param token
	 * @param commentid 评论id
	 * @return
	 * @throws Exception
	 */
	public static String deleteComment(String token,long commentid) throws Exception{
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			// An empty or null token is left out of the form entirely.
			if (!TextUtils.isEmpty(token)) {
				params.put("token", token);// token
			}
			params.put("commentid", String.valueOf(commentid));
			String result = HttpHelper.postFormWithCookie(deleteCommentUrl,params,getUserId());
			return result;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			throw e;
		}
	}

	/**
	 * 获得列表
	 * @param token
	 * @param cat 分类
	 * @param branch 科室id，0或9999时不传
	 * @param start  开始位置
	 * @param limit  数量
	 * @return
	 * @throws Exception
	 */
	public static String getList(String token,String cat,Integer branch,int start,int limit) throws Exception{
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("ac", "list");
			params.put("cat", cat);
			// Null, 0 and 9999 all mean no branch parameter is sent.
			if(branch!=null && branch != 0 && branch != 9999)
			{
				params.put("branch", branch);
			}
			params.put("start", start);
			params.put("limit", limit);
			String content = HttpHelper.getWithQuery(CommentApi.listUrl,params,getUserId());
			return content;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			throw e;
		}
	}

	/**
	 * 获得内容详情
	 * @param token
	 * @param cat 分类
	 * @param contentid 内容id
	 * @return
	 * @throws Exception
	 */
	public static String getDetail(String token,String cat,long contentid) throws Exception{
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("cat", cat);
			params.put("content_id", contentid);
			String content = HttpHelper.getWithQuery(CommentApi.detailUrl,params,getUserId());
			return content;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			throw e;
		}
	}
}

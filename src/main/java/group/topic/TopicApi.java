/*
 * Sends forum group requests to endpoints built from one base URL and returns each response body
 * as a raw string, which is parsed elsewhere. Every method builds a fresh parameter map and passes
 * getUserId() to its HttpHelper call, except on the file upload path. On failure each method logs
 * the message under TAG and rethrows the same exception.
 */
package group.topic;

import android.text.TextUtils;
import android.util.Log;

import app.util.HttpHelper;
import app.util.LogHelper;
import app.forum.model.PostInfo;
import app.dorvebex.api.BaseApi;
import app.storage.StoragePaths;

import java.util.HashMap;

public class TopicApi extends BaseApi {
    public static final String TAG = "c.f.b.a.n.c.a";

    /**
     * This field is not final, but the endpoint strings below are concatenated once during class
     * initialization, so changing it later alters none of them.
     */
    public static String baseUrl = "https://api.forum.example/group/";
    public static final String groupTopicUrl = baseUrl + "get_group_topic.ajax.php"; // 取小组话题列表
    public static final String topicInfoUrl = baseUrl + "get_topic_info.ajax.php"; // 取话题信息与跟帖列表
    public static final String addTopicUrl = baseUrl + "add_topic.ajax.php"; // 新建话题或跟帖
    static String branchTopicUrl = baseUrl + "get_branch_topic.ajax.php";
    static String joinGroupUrl = baseUrl + "join_group.ajax.php"; // 加入圈子
    static String getUserGroupUrl = baseUrl + "get_user_group.ajax.php";
    static String searchUrl = baseUrl + "search.ajax.php";
    public static String addGoodUrl = baseUrl + "add_good.ajax.php";
    static String lastTopicUrl = baseUrl + "get_last_topic.ajax.php";

    /**
     * Chooses the request kind from mode and postInfo. With mode "upd" the topic id is always
     * sent, and a non-empty title turns the edit into type topic. With any other mode a positive
     * threadId marks a reply, while zero or less creates a new topic with a title. For example,
     * threadId 57 with a mode other than "upd" sends type post, topic_id "57" and reply_users.
     */
    public static String submitTopic(String token, String mode, PostInfo postInfo, String file_path) throws Exception {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("token", token);
            params.put("mode", mode);
            params.put("app_name", StoragePaths.appName);
            // Ids are sent as decimal text, so an id of 0 still goes out as the string "0" rather
            // than being left out.
            params.put("group_id", String.valueOf(postInfo.groupId));
            params.put("post_id", String.valueOf(postInfo.postId));
            params.put("reply_postid", String.valueOf(postInfo.postIdValue));
            params.put("content", postInfo.content);

            if ("upd".equals(mode)) {
                params.put("topic_id", String.valueOf(postInfo.threadId));
                if (!TextUtils.isEmpty(postInfo.title)) {
                    params.put("title", postInfo.title);
                    params.put("type", "topic");
                }
            } else {
                if (postInfo.threadId > 0) {
                    params.put("type", "post");
                    params.put("topic_id", String.valueOf(postInfo.threadId));
                    params.put("reply_users", postInfo.replyUsers);
                } else {
                    params.put("type", "topic");
                    params.put("title", postInfo.title);
                }

            }

            String result;
            // A null or empty file path sends a plain form post. Otherwise the same parameters go
            // through the upload call with the file attached under the field name file_name, and
            // no user id is passed on that path.
            if (TextUtils.isEmpty(file_path)) {
                result = HttpHelper.postFormWithCookie(addTopicUrl, params, getUserId());
            } else {
                params.put("file_name", "file_name");
                result = HttpHelper.uploadFile(addTopicUrl, params, file_path, "file_name");
            }

            return result;
        } catch (Exception err) {
            LogHelper.log(TAG, err.getMessage());
            throw err;
        }
    }

    public static String getGroupTopics(String token, int groupId, int start, int limit) throws Exception {
        try {
            HashMap<String, Object> params = new HashMap<>();
            // Numbers are stored here as boxed Integer values, unlike the String.valueOf calls in
            // submitTopic, and turning them into text is left to HttpHelper.
            params.put("group_id", groupId);
            params.put("start", start);
            params.put("limit", limit);
            return HttpHelper.getWithQuery(groupTopicUrl, params, getUserId());
        } catch (Exception err) {
            Log.e(TAG, err.getMessage());
            throw err;
        }
    }

    public static String getTopicPosts(String token, long topicId, int start, int limit, String order) throws Exception {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("topic_id", topicId);
            params.put("start", start);
            params.put("limit", limit);
            // order is sent only when it is non-empty, so null or an empty string leaves it out of
            // the query.
            if (!TextUtils.isEmpty(order)) {
                params.put("order", order);
            }
            return HttpHelper.getWithQuery(topicInfoUrl, params, getUserId());
        } catch (Exception err) {
            Log.e(TAG, err.getMessage());
            throw err;
        }
    }

    public static String likePost(String token, long postId) throws Exception {
        try {
            HashMap<String, Object> params = new HashMap<>();
            // The token is sent only when it is non-empty, while the post id is always sent.
            if (!TextUtils.isEmpty(token)) {
                params.put("token", token);
            }
            params.put("post_id", String.valueOf(postId));
            return HttpHelper.postFormWithCookie(addGoodUrl, params, getUserId());
        } catch (Exception err) {
            Log.e(TAG, err.getMessage());
            throw err;
        }
    }

}

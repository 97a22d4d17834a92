/*
 * Turns JSON response text into forum model objects, and all three parsers follow one sequence.
 * Empty text yields null, a non-empty err_msg is raised as an Exception carrying that message, and
 * only after that is the payload read.
 */
package group.data;

import android.text.TextUtils;

import app.forum.model.TopicInfo;
import app.forum.model.PostInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseParser {

    /**
     * Returns a single TopicInfo built from the data object, or null when data is missing or is
     * not an object. Malformed text makes the JSONObject constructor throw.
     */
    public static TopicInfo parseTopic(String responseText) throws Exception {
        if (TextUtils.isEmpty(responseText))
            return null;

        JSONObject jsonObject = new JSONObject(responseText);

        String errMsg = jsonObject.optString("err_msg");
        if (!TextUtils.isEmpty(errMsg)) {
            throw new Exception(errMsg);
        }

        JSONObject data = jsonObject.optJSONObject("data");
        if (data == null) {
            return null;
        }

        return new TopicInfo(data);
    }

    /**
     * Returns null, never an empty list, when data_list is absent or has zero entries, so callers
     * must check for null before iterating.
     */
    public static ArrayList<TopicInfo> parseGroupTopicList(String responseText) throws Exception {
        if (TextUtils.isEmpty(responseText))
            return null;

        JSONObject jsonObject = new JSONObject(responseText);

        String errMsg = jsonObject.optString("err_msg");
        if (!TextUtils.isEmpty(errMsg)) {
            throw new Exception(errMsg);
        }

        JSONArray dataList = jsonObject.optJSONArray("data_list");
        if (dataList == null || dataList.length() == 0) {
            return null;
        }

        ArrayList<TopicInfo> topicList = new ArrayList<>();
        // getJSONObject throws if any element is not an object, which aborts the whole parse
        // instead of skipping that element.
        for (int i = 0; i < dataList.length(); i++) {
            topicList.add(new TopicInfo(dataList.getJSONObject(i)));
        }

        return topicList;
    }

    public static ArrayList<PostInfo> parseTopicPostList(String responseText) throws Exception {
        if (TextUtils.isEmpty(responseText))
            return null;

        JSONObject jsonObject = new JSONObject(responseText);

        String errMsg = jsonObject.optString("err_msg");
        if (!TextUtils.isEmpty(errMsg)) {
            throw new Exception(errMsg);
        }

        JSONArray dataList = jsonObject.optJSONArray("data_list");
        if (dataList == null || dataList.length() == 0) {
            return null;
        }

        ArrayList<PostInfo> topicPostList = new ArrayList<>();
        for (int i = 0; i < dataList.length(); i++) {
            topicPostList.add(new PostInfo(dataList.getJSONObject(i)));
        }

        return topicPostList;
    }

}

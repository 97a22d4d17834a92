/*
 * Holds one message record that Gson builds from snake_case JSON keys. Because it is Serializable,
 * it can be passed between screens as an Intent extra. Its predicates classify the record by
 * comparing string fields against fixed values.
 */
package com.dravonex.med.dic.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Description: 消息数据
 */
data class Notice(
        @SerializedName("notice_type")
        val noticeType: String,
        @SerializedName("main_type")
        val mainType: String,
        @SerializedName("sub_type")
        val subType: String,
        @SerializedName("new")
        val isNew: String,
        @SerializedName("date_send")
        val date: Long,
        @SerializedName("content")
        val content: String,
        @SerializedName("arg")
        val args: Any,
        @SerializedName("out_url")
        val url: String) : Serializable {

    /**
     * The unread flag arrives as a string, so only the exact value "1" counts as unread.
     */
    fun notRead(): Boolean {
        return "1" == isNew
    }

    //系统通知
    fun isSysNotice(): Boolean {
        return "push" == subType
    }

    //调研
    fun isSurveyNotice(): Boolean {
        return "survey" == subType
    }
    //圈子消息
    fun isGroupNotice(): Boolean {
        // Both fields must match here, unlike the two checks above, which test subType alone.
        return "group" == mainType && "topic" == subType
    }
}

/*
 * Turns a server message reply into a MessageInfo, reading each optional section (message_info,
 * emr_user_info, qa_info, award_info, package_info, vote_info, related_msg, current_vote) only
 * when it is present. Every value goes through the opt getters, so absent keys become 0, an empty
 * string or the stated default instead of throwing. Absent sections leave their fields at whatever
 * MessageInfo starts with. formatTrademark is a separate helper for HTML display.
 */
package app.word.message;

import android.text.TextUtils;

import app.news.emr.MessageInfo;
import app.news.emr.MrInfo;
import app.news.emr.Span;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageParser {
	/**
	 * 将®包装为上标HTML
	 */
	public static String formatTrademark(String text) {
		if (TextUtils.isEmpty(text)) {// 空字符串处理
			return "";
		}
		return text.replace("®", "<sup>®</sup>");
	}
	public static MessageInfo parseMessage(JSONObject object) {
		// A null reply yields null rather than an empty MessageInfo, so callers must check the
		// result.
		if (object == null) {
			return null;
		}
		MessageInfo info = new MessageInfo();
		JSONObject messageInfo = object.optJSONObject("message_info");
		JSONObject emrUserInfo = object.optJSONObject("emr_user_info");
		JSONObject qaInfo = object.optJSONObject("qa_info");
		JSONObject awardInfo = object.optJSONObject("award_info");
		JSONObject packageInfo = object.optJSONObject("package_info");
		JSONObject voteInfo = object.optJSONObject("vote_info");
		JSONArray relatedMessagesInfo = object.optJSONArray("related_msg");
		JSONObject currentVoteInfo = object.optJSONObject("current_vote");

		// 消息主体
		if (messageInfo != null) {
			// 消息id
			info.id = messageInfo.optLong("id");
			// 消息标题
			info.title = messageInfo.optString("title");
			// 消息视频url
			info.videoUrl = messageInfo.optString("video_path");
			// 消息视频缩略图
			info.posterUrl = messageInfo.optString("video_thumb");
			// 消息内容
			info.content = messageInfo.optString("message_content");
			// 统计id
			info.recordId = messageInfo.optLong("statistics_id");
			// 消息创建时间
			info.date = messageInfo.optString("created_at");
			// 是否可分享
			info.shareVisible = messageInfo.optInt("share_flag");
			// 消息反馈
			info.aeContent = messageInfo.optString("ae_content");
			// bms点赞数
			info.supportCount = messageInfo.optInt("support_count");
			// bms点赞状态
			info.supported = messageInfo.optInt("issupport");
			// 视频自动播放状态
			info.autoPlayFlag = messageInfo.optInt("is_video_autoplay");
			// 广告图片地址
			info.adImage = messageInfo.optString("ad_thumb");
			// 是否可查看问卷结果
			info.surveyChooseFlag = messageInfo.optInt("is_survey_choose");
		}

		// mr信息
		if (emrUserInfo != null) {
			MrInfo mrInfo = new MrInfo();
			// mrId
			emrUserInfo.optLong("userid");
			// mr头像
			String userThumb = emrUserInfo.optString("user_thumb");
			// mr名字
			String userName = emrUserInfo.optString("user_name");

			// Only the avatar, name, company, card text and statistics code are kept in MrInfo,
			// which is attached to info only when emr_user_info exists.
			mrInfo.avatar = userThumb;
			mrInfo.name = userName;
			// mr公司
			mrInfo.company = emrUserInfo.optString("user_company");

			// mr个人名片信息
			mrInfo.customMsg = emrUserInfo.optString("custom_msg");
			emrUserInfo.optInt("is_bms_js");
			mrInfo.statJs = emrUserInfo.optString("miaozhen_code");
			// emr id
			emrUserInfo.optLong("emr_dorvebex_id");
			info.mrInfo = mrInfo;
		}
		// 提问信息
		if (qaInfo != null) {
			// 是否关闭答疑
			info.closeQaFlag = qaInfo.optInt("close_qa_flag", 1);
			// 不可提问flag
			qaInfo.optInt("hide_qa_flag");
			// 不可提问提示信息
			qaInfo.optString("hide_qa_msg");
		}

		// 奖励信息
		if (awardInfo != null) {
			// 积分值
			info.credits = awardInfo.optInt("credits");
			// 积分类型
			info.creditType = awardInfo.optInt("credit_type", 1);
			// 资料领取阅读积分标记
			info.creditMode = awardInfo.optInt("credit_flag");
			// 资料领取状态
			info.creditStatus = awardInfo.optString("message_award_status");
			// 是否允许参与调查问卷得积分
			info.surveyFlag = awardInfo.optInt("is_survey_award");
			// 回答问卷获得的积分类型
			info.creditIconFlag = awardInfo.optInt("answer_credit_type");
			// 回答问卷获得的积分值
			info.creditsCount = awardInfo.optInt("answer_credits");
		}

		// 套餐信息
		if (packageInfo != null) {
			// 超级套餐flag
			info.prizeFlag = packageInfo.optInt("list_package_flag");
			// 流量弹出套餐flag
			info.videoFlag = packageInfo.optInt("is_flow_package_flag");
			// 资料套餐flag
			info.packageFlag = packageInfo.optInt("package_flag");
			// 流量确认套餐弹出延迟时间
			info.closeDelay = packageInfo.optInt("flow_package_delay_time");
			// 招商标识flag
			info.popupType = packageInfo.optInt("is_package_custom_flag");
			// 招商标识msg
			info.popupText = packageInfo.optString("is_package_custom_msg");
		}
		//投票信息
		if (voteInfo!=null){
			// 是否利用消息框显示投票结果flag
			info.debateFlag = voteInfo.optInt("is_vote_flag");
			// vote_detail is read only when is_vote_flag is exactly 1. perc1 and perc2 are stored
			// as the start and end of a Span, so perc1 60 and perc2 40 give start 60 and end 40.
			if(info.debateFlag==1){
				JSONObject voteDetail=voteInfo.optJSONObject("vote_detail");
				Span span=new Span();
				//A的百分比
				span.start = voteDetail.optInt("perc1");
				//B的百分比
				span.end = voteDetail.optInt("perc2");
				voteDetail.optInt("vote1");
				voteDetail.optInt("vote2");
				info.debateVote = span;
			}
		}
		// 相关连接信息
		if (relatedMessagesInfo != null && relatedMessagesInfo.length() > 0) {
			// The list is created only for a non-empty array, so an empty or absent related_msg
			// leaves linkList as it was.
			info.linkList = new ArrayList<>();
			for (int i = 0; i < relatedMessagesInfo.length(); i++) {
				JSONObject json = relatedMessagesInfo.optJSONObject(i);
				// Each related entry becomes a lightweight MessageInfo with only its id, title,
				// new and read flags, credit fields, package flag and source set; all its other
				// fields keep their defaults.
				MessageInfo relatedMessageInfo = new MessageInfo();
				// 相关链接id
				relatedMessageInfo.id = json.optLong("id");
				// 相关链接标题
				relatedMessageInfo.title = json.optString("title");
				// 相关链接新读状态
				relatedMessageInfo.newFlag = json.optInt("isnew");
				// 相关链接阅读状态
				relatedMessageInfo.readFlag = json.optInt("isread");
				// 相关链接积分类型
				relatedMessageInfo.creditType = json.optInt("credit_type");
				// 相关链接积分值
				relatedMessageInfo.credits = json.optInt("credits");
				// 相关链接超级套餐flag
				relatedMessageInfo.prizeFlag = json.optInt("list_package_flag");

				// 相关链接数据来源
				relatedMessageInfo.from = json.optString("from");

				info.linkList.add(relatedMessageInfo);
			}
		}
		// current_vote is read independently of vote_info; is_open_vote_flag defaults to 0 and
		// html to an empty string.
		if (currentVoteInfo!=null){
			info.voteFlag = currentVoteInfo.optInt("is_open_vote_flag",0);
			info.currentVoteHtml = currentVoteInfo.optString("html");
		}

		return info;
	}


}

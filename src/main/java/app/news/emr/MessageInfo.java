package app.news.emr;

import java.io.Serializable;
import java.util.List;

/**
 * An e-message (MR message). Filled by MessageParser and EmrDetail and passed between screens
 * as the "data" extra, so it must stay Serializable. Ints are flags (1 = on) unless named counts.
 */
public class MessageInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public long id;
	public String title;
	public String content;
	public String thumb;
	public String from;
	public String date;
	public long recordId;
	public int hits;

	// 作者(MR)信息
	public MrInfo mrInfo;

	// 视频
	public String videoUrl;
	public String posterUrl;
	public int videoFlag;
	public int autoPlayFlag;
	public int playMode;
	public int closeDelay;

	// 广告、弹窗
	public String adImage;
	public int popupType;
	public String popupText;

	// 分享、点赞、反馈
	public int shareVisible;
	public int supportCount;
	public int supported;
	public String aeContent;

	// 状态
	public int newFlag;
	public int readFlag;
	public int prizeFlag;
	public int flagC;
	public int flagD;
	public int flagR;

	// 问卷、答疑
	public int surveyFlag;
	public int surveyChooseFlag;
	public int closeQaFlag;

	// 积分奖励
	public int credits;
	public int creditType;
	public int creditMode;
	public int creditsCount;
	public int creditIconFlag;
	public String creditStatus;

	// 套餐
	public int packageFlag;

	// 投票、辩论
	public int voteFlag;
	public String currentVoteHtml;
	public int debateFlag;
	public Span debateVote;

	// 相关消息
	public List<MessageInfo> linkList;
}

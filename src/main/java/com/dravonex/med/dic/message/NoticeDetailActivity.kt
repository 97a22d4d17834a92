/*
 * Routes a notice taken from the Intent extra. A group topic notice opens the topic post list, and
 * a notice with a usable URL opens a web page; in either case this screen then finishes. Any other
 * notice is rendered here. handleIntent runs on creation and again in onNewIntent.
 */
package com.dravonex.med.dic.message

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.util.DateUtils
import app.forum.model.TopicInfo
import app.web.UrlChecker
import dict.app.common.HtmlUtils
import com.dravonex.med.dic.R
import com.dravonex.med.dic.activity.WebViewActivity
import com.dravonex.med.dic.activity.base.BaseActivity
import com.dravonex.med.dic.bean.Notice
import com.dravonex.med.dic.group.activity.TopicPostListActivity

class NoticeDetailActivity : BaseActivity() {

    companion object {
        /**
         * Stores the notice under the "notice" key, which handleIntent reads back.
         */
        fun createIntent(context: Context, notice: Notice): Intent {
            val intent = Intent(context, NoticeDetailActivity::class.java)
            intent.putExtra("notice", notice)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notice_detail)

        handleIntent()

        setHeaderBack()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The stored intent is replaced first, because handleIntent reads getIntent() and would
        // otherwise still see the previous notice.
        setIntent(intent)
        handleIntent()
    }

    fun handleIntent() {
        val notice = intent.getSerializableExtra("notice") as Notice
        // The group check runs before the URL check, so a group notice that also carries a URL
        // still opens its topic.
        if (openTopicIfGroup(notice)) {
            finish()
            return
        }

        if (openUrlIfPresent(notice)) {
            finish()
            return
        }

        showNotice(notice)
    }

    // The URL must be non-empty and pass UrlChecker.isValidUrl; otherwise the notice is shown in
    // place.
    fun openUrlIfPresent(notice: Notice): Boolean {
        //打开webView页面
        if (!TextUtils.isEmpty(notice.url) && UrlChecker.isValidUrl(notice.url)) {
            startActivity(WebViewActivity.createIntent(this, "通知", notice.url))
            return true
        }
        return false
    }

    fun openTopicIfGroup(notice: Notice): Boolean {
        if (notice.isGroupNotice()) {
            val topic = TopicInfo()
            val arg = notice.args

            // When args is not a map, no navigation happens and false is returned, so the URL and
            // in-place display steps still run.
            if (arg is Map<*, *>) {
                // Gson turns untyped JSON numbers into Double, so the id is read as Double and
                // narrowed; for example, 123.0 becomes 123L.
                topic.topicId = ((notice.args as Map<*, *>)["topic_id"] as Double).toLong()
                val bundle = Bundle()
                bundle.putSerializable("topic", topic)
                bundle.putInt("topic_level", ((notice.args as Map<*, *>)["topic_level"] as Double).toInt())
                val topicIntent = Intent(this, TopicPostListActivity::class.java)
                topicIntent.putExtras(bundle)
                startActivity(topicIntent)
                return true
            }
        }
        return false
    }

    fun showNotice(notice: Notice) {
        val icon = findViewById<ImageView>(R.id.icon)!!
        val textDate = findViewById<TextView>(R.id.textDate)!!
        val textTitle = findViewById<TextView>(R.id.textTitle)!!
        val textBrief = findViewById<TextView>(R.id.textBrief)!!
        icon.visibility = View.VISIBLE
        // date_send is in seconds, so it is scaled to milliseconds before formatting; for example,
        // 5 becomes 5000.
        textDate.text = DateUtils.formatMillis(notice.date * 1000, "yyyy.MM.dd")
        // Survey and system notices get a fixed title, and their HTML-stripped content becomes the
        // brief. Any other notice hides the icon and shows its raw content as the title.
        if (notice.isSurveyNotice()) {
            icon.setImageResource(R.mipmap.ic_survey)
            textTitle.text = "有奖调研"
            textBrief.text = HtmlUtils.stripHtml(notice.content)
            setHeaderTitle("有奖调研")
        } else if (notice.isSysNotice()) {
            icon.setImageResource(R.mipmap.ic_sys_notice)
            textTitle.text = "系统通知"
            textBrief.text = HtmlUtils.stripHtml(notice.content)
            setHeaderTitle("系统通知")
        } else {
            icon.visibility = View.GONE
            textTitle.text = notice.content
            textBrief.text = ""
        }
    }


}

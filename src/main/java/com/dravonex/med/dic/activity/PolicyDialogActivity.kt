/*
 * Shows the policy text with two tappable titles and reports the user's choice as the activity
 * result. Each title opens WebViewActivity with a title and a URL taken from resources. Agreeing
 * stores the policyAgreedKey flag in appConfigPrefs and finishes with RESULT_OK, and back finishes
 * with RESULT_CANCELED. Refusing shows a dialog whose first button only closes it and whose second
 * closes it and finishes the activity.
 */
package com.dravonex.med.dic.activity

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.util.DialogFactory
import app.util.PrefsHolder
import app.storage.StoragePaths
import com.dravonex.med.dic.R
import com.dravonex.med.dic.activity.WebViewActivity

class PolicyDialogActivity : AppCompatActivity() {

    /**
     * Created on the first tap of disagree and reused on later taps.
     */
    var dialog: Dialog? = null

    override fun onBackPressed() {
        setResult(RESULT_CANCELED, null)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_policy)
        val s = getString(R.string.policy)
        // The spans start where these two bracketed titles are found in the policy string.
        val firstIndex = s.indexOf("《用户协议》")
        val secondIndex = s.indexOf("《隐私政策》")
        val msp = SpannableStringBuilder(s)
        // Each link covers the six characters of the bracketed title
        msp.setSpan(AgreementSpan(0), firstIndex, firstIndex+6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        msp.setSpan(AgreementSpan(1), secondIndex, secondIndex+6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findCachedView<TextView>(R.id.content).text = msp
        // Without LinkMovementMethod the text view would not pass taps on to the ClickableSpans.
        findCachedView<TextView>(R.id.content).movementMethod = LinkMovementMethod.getInstance()
        findCachedView<Button>(R.id.agree).setOnClickListener {
            // apply writes in the background, and the flag is set before the result is returned to
            // the caller.
            PrefsHolder.appConfigPrefs.edit().putBoolean(StoragePaths.policyAgreedKey, true).apply()
            setResult(RESULT_OK, null)
            finish()
        }
        findCachedView<Button>(R.id.disagree).setOnClickListener {
            if (dialog == null) {
                dialog = DialogFactory.createMessageDialog(this,
                        null,
                        "您需要同意《全医药学大词典用户协议与隐私政策》，才能继续使用我们的服务",
                        "去同意",
                        "退出应用",
                        View.OnClickListener { dialog?.cancel() },
                        View.OnClickListener {
                            dialog?.dismiss()
                            // Finishing here sets no result, so the caller sees the default
                            // RESULT_CANCELED.
                            finish()
                        })
            }
            dialog?.show()
        }
    }

    /**
     * linkType 0 opens the user agreement, and any other value opens the privacy policy.
     */
    inner class AgreementSpan(val linkType:Int) : ClickableSpan() {
        override fun onClick(widget: View) {
            if (linkType == 0) {
                val intent = Intent(this@PolicyDialogActivity, WebViewActivity::class.java)
                val bundle = Bundle()
                bundle.putString("title", "用户协议")
                bundle.putString("url", getString(R.string.url_user_protocol))
                intent.putExtras(bundle)
                startActivity(intent)
            } else {
                val intent = Intent(this@PolicyDialogActivity, WebViewActivity::class.java)
                val bundle = Bundle()
                bundle.putString("title", "隐私政策")
                bundle.putString("url", getString(R.string.url_privacy_policy))
                intent.putExtras(bundle)
                startActivity(intent)
            }
        }

        /**
         * Keeps the default span styling, then removes the underline and draws the link in
         * colorPrimary.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
            ds.color = ContextCompat.getColor(this@PolicyDialogActivity, R.color.colorPrimary)
        }
    }

    private val viewCache = HashMap<Int, View?>()
    /**
     * Returns a non-null T, so callers expect each id to exist in activity_policy; the first
     * lookup for an id is reused afterwards.
     */
    fun <T : View> findCachedView(id: Int): T {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            viewCache[id] = view
        }
        return view as T
    }
}

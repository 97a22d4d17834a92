/*
 * Shows an update prompt built from a JSON string passed as the updateJson extra, and ignores the
 * back key so the prompt stays open. showUpdateInfo runs on create and again on each new intent,
 * filling in the title and message and wiring up the two buttons. The update button opens the app
 * store page for this package and leaves the screen open. What the cancel button does depends on
 * the force field.
 */
package com.dravonex.med.dic.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.util.NetworkUtil
import com.dravonex.med.dic.AppApplication
import com.dravonex.med.dic.R
import org.json.JSONObject

class UpdateActivity : AppCompatActivity() {

    companion object {
        @JvmStatic
        fun createIntent(context:Context, updateJson:String): Intent {
            val intent = Intent(context, UpdateActivity::class.java)
            // This key must match the one read in showUpdateInfo.
            intent.putExtra("updateJson", updateJson)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_update)

        showUpdateInfo()
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // Consuming the back key-up, together with the empty onBackPressed, leaves the two buttons
        // as the only way out.
        if (event!=null && event.keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the intent makes showUpdateInfo read the new JSON instead of the one it was
        // created with.
        setIntent(intent)
        showUpdateInfo()
    }

    override fun onBackPressed() {
    }

    private fun showUpdateInfo() {
        val updateJson = intent.getStringExtra("updateJson")
        // A missing or empty extra closes the screen with nothing shown.
        if (TextUtils.isEmpty(updateJson)) {
            finish()
            return
        }
        val jObj = JSONObject(updateJson)
        findCachedView<TextView>(R.id.textTitle).text = jObj.optString("title", "版本更新")
        findCachedView<TextView>(R.id.textMsg).text = jObj.optString("msg", "无")
        // optString returns an empty string when force is absent, which takes the plain finish
        // path in the listener.
        val force = jObj.optString("force")
        findCachedView<TextView>(R.id.cancel).setOnClickListener(ForceUpdateClickListener(force, this))
        findCachedView<TextView>(R.id.update).setOnClickListener {
            NetworkUtil.openAppStore(this, packageName)
        }
    }

    private val viewCache = HashMap<Int, View?>()
    fun <T : View> findCachedView(id: Int): T {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            viewCache[id] = view
        }
        return view as T
    }

    class ForceUpdateClickListener(val force: String, val activity: UpdateActivity) : View.OnClickListener {
        override fun onClick(v: View?) {
            // For example, force "0" calls finishAllActivities, while "1" or a missing value
            // finishes only this activity.
            if ("0" == force) {
                AppApplication.finishAllActivities()
            } else {
                activity.finish()
            }
        }
    }
}

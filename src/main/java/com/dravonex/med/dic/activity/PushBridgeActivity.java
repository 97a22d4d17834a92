/*
 * Turns an opened deep-link URI into the matching screen and then finishes itself. The query
 * parameters are packed into JSON for PushIntentFactory. If there is no URI, the id is missing or
 * not a number, or no intent comes back, the main tabs open instead.
 */
package com.dravonex.med.dic.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dravonex.med.dic.activity.base.BaseActivity;

import app.push.log.OpenLogTask;
import dict.app.common.PushIntentFactory;

import org.json.JSONObject;

public class PushBridgeActivity extends BaseActivity {
  private String taskId;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent startIntent = getIntent();
    if (startIntent == null) {
      startActivity(new Intent(this, MainTabsActivity.class));
      return;
    }
    Uri uri = startIntent.getData();
    Intent actualIntent = null;
    if (uri != null) {
      String type = uri.getQueryParameter("type");
      // taskId is read before the id is parsed, so the open is logged whenever task_id is present,
      // even if the rest fails.
      taskId = uri.getQueryParameter("task_id");
      String word = TextUtils.isEmpty(uri.getQueryParameter("word")) ? ""
          : uri.getQueryParameter("word");
      String sentenceType =
          TextUtils.isEmpty(uri.getQueryParameter("sentence_type")) ? ""
              : uri.getQueryParameter("sentence_type");
      JSONObject data = new JSONObject();
      try {
        // Long.parseLong throws on a missing or non-numeric id, and the catch turns that into the
        // main-tabs fallback.
        long id = Long.parseLong(uri.getQueryParameter("id"));
        data.put("type", type);
        data.put("id", id);
        data.put("task_id", taskId);
        data.put("word", word);
        data.put("sentence_type", sentenceType);
        actualIntent = PushIntentFactory.createPushIntent(this, data.toString());
      } catch (Exception e) {
        Log.e(TAG, e.getMessage());
      }
    }
    if (actualIntent != null) {
      startActivity(actualIntent);
    } else {
      startActivity(new Intent(this, MainTabsActivity.class));
    }
    if (!TextUtils.isEmpty(taskId)) {
      new OpenLogTask(taskId).execute();
    }
    // Finishing removes this bridge from the back stack.
    finish();
  }
}

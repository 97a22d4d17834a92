/*
 * Translates free text typed by the user and shows the result under the input. A click on the
 * translate button copies the input into sourceText, cancels any running TranslateTask and starts
 * a new one. The task calls TranslateApi off the main thread, and its onPostExecute parses the
 * JSON reply into resultText. Being offline, a failed request and a server error code are each
 * reported with a toast. The task is also cancelled in onDestroy.
 */
package com.dravonex.med.dic.reader.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.dorvebex.api.BaseApi;
import app.dorvebex.api.TranslateApi;
import app.util.StatUtils;
import app.util.StringUtils;
import app.util.SystemUtil;

import com.baidu.mobstat.StatService;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全文翻译
 */
public class ReaderFullTextActivity extends BaseActivity {
	private View translateButton;
	private Context context;
    private TranslateTask translateTask;
    private EditText originalText;
	/**
	 * Input copied in the click handler; TranslateTask reads this field rather than its execute
	 * argument, so it must be set before execute is called.
	 */
	private String sourceText;
	private TextView resultText;
	private String translatedText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.re_trans_fulltext);
		context=ReaderFullTextActivity.this;
		StatService.onEvent(this, "ReadFullText", "pass", 1);
		initViews();
		bindListeners();
	}
	  @Override
	  protected void onDestroy() {
	    super.onDestroy();
	    // Once cancelled, an AsyncTask delivers to onCancelled instead of onPostExecute, so no
	    // view is touched after the screen is destroyed.
	    if (translateTask != null) {
	      translateTask.cancel(true);
	      translateTask = null;
	    }
	  }
	private void bindListeners() {
		setHeaderBack();
		translateButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StatUtils.onEvent(context, "read_full_text_trans_click", "D-阅读-全文翻译-翻译点击");
				 sourceText = originalText.getText()
				          .toString();
				 SystemUtil.hideKeyboard(ReaderFullTextActivity.this);
				 // Empty input shows a tip and starts no request; the keyboard has already been
				 // hidden in either case.
				 if(TextUtils.isEmpty(originalText.getText())){
					 showTip(ReaderFullTextActivity.this,"请输入翻译源信息！");
					return;
				 }
				 // Only one request runs at a time: a pending one is cancelled so its late result
				 // cannot overwrite the newer one.
				 if (translateTask != null) {
			          translateTask.cancel(true);
			        }
				 translateTask=new TranslateTask();
				 translateTask.execute(originalText.getText().toString());
			}
		});
	
	}
	private void initViews() {
		originalText = (EditText) findViewById(R.id.et_original_text);
		translateButton = (View) findViewById(R.id.btn_translate);
		resultText = (TextView) findViewById(R.id.tv_translate_text);
		setHeaderTitle(R.string.reader_translate_fulltext);
	}
	 /**
	  * The fields isOnline and e carry the outcome from the worker thread to onPostExecute, which
	  * AsyncTask runs on the main thread after doInBackground returns.
	  */
	 class TranslateTask extends AsyncTask<String, Integer, String> {
		    private boolean isOnline = false;
		    private Exception e;

		    @Override
		    protected String doInBackground(String... params) {
		      String result = null;
		      try {
		        int networkType = SystemUtil.getNetworkType(context);
		        // A network type of 0 is treated as offline: no request is made and result stays
		        // null.
		        if (networkType == 0) {
		          isOnline = false;
		        } else {
		          isOnline = true;
		          String word = URLEncoder.encode(sourceText, "utf-8");
		          String fromLang = "en";
		          String toLang = "zh";
		          // The direction is chosen from the text: any Chinese character gives zh to en,
		          // while pure English such as "heart" keeps en to zh.
		          boolean containsChinese = StringUtils.containsChinese(sourceText);
		          // 如果中文传中译英，否则使用英译中
		          if(containsChinese){
		        	fromLang =  "zh";
		        	toLang = "en";
		          }
		          if(!"zh".equals(fromLang)){
		        	fromLang = "en";
		            toLang = "zh";
		          }
		          result = TranslateApi.translateText(BaseApi.getUserId(), word, fromLang, toLang);
		        }
		      } catch (Exception e) {
		        // Any failure, including the URL encoding or the API call, is kept for
		        // onPostExecute instead of being thrown on the worker thread.
		        this.e = e;
		      }
		      return result;
		    }

		    @Override
		    protected void onPostExecute(String result) {
		      // 网络连通性错误
		      if (!isOnline) {
		        // The offline check comes first, so an offline run never reaches the error or
		        // parsing branches.
		        showNetworkError(ReaderFullTextActivity.this,"没有网络连接......");
		        return;
		      }
		      // 请求出错
		      if (e != null) {
		        showErrorMessage(ReaderFullTextActivity.this,e.getMessage());
		        return;
		      }
		      // An empty or null reply with no exception leaves the result view unchanged.
		      if (!TextUtils.isEmpty(result)) {
		        try {
		          JSONObject jsonObj = new JSONObject(result);
		          // A reply counts as successful only when its code field is the string 2000;
		          // otherwise its msg field is toasted.
		          if (!"2000".equals(jsonObj.optString("code"))) {
		            showServerError(ReaderFullTextActivity.this,jsonObj.optString("msg"));
		            return;
		          }
		          translatedText = jsonObj.optString("trans_result");
		          // A successful reply without trans_result shows the generic error text instead
		          // of a blank view.
		          if(TextUtils.isEmpty(translatedText)){
		        	  getResultText().setText("出错啦");
		          }else{
		        	  getResultText().setText(translatedText);
		          }
		        } catch (JSONException e) {
		          e.printStackTrace();
		          getResultText().setText("出错啦");
		        }
		      }

		    }

		  }

	private TextView getResultText(){
		return resultText;
	}
	/**
	 * The activity parameter is unused; like the other show helpers below, this only toasts the
	 * text.
	 */
	private void showTip(ReaderFullTextActivity readerFullTextActivity, String tip) {
		showToast(tip);
		
	}
	private void showNetworkError(ReaderFullTextActivity context,
			String tip) {
		showToast(tip);
		
	}
	private void showErrorMessage(ReaderFullTextActivity context,
			String message) {
		showToast(message);
		
	}
	private void showServerError(ReaderFullTextActivity context, String tip) {
		showToast(tip);
		
	}


	
}

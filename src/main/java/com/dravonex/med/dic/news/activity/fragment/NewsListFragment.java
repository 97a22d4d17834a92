/*
 * Shows one channel's first page of news in a ListView built in code and filled once by a
 * background request. newInstance stores the channel id in the fragment's arguments. onCreateView
 * builds the list around an empty adapter and starts NewsTask with that id. NewsTask fetches the
 * channel's list, parses "data_list" into NewsArticle objects and hands them to the adapter. A tap
 * reads the article at that position back from the adapter and opens the detail screen with its
 * content id.
 */
package com.dravonex.med.dic.news.activity.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.comment.adapter.NewsListAdapter;
import app.comment.api.CommentApi;
import app.news.content.NewsArticle;

import com.dravonex.med.dic.news.activity.NewsDetailActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One channel (branch) of the older news home: the first page of its news; a tap opens the article.
 */
public class NewsListFragment extends Fragment {
	private NewsListAdapter adapter;

	/**
	 * The id travels in the arguments so that onCreateView can read it. A fragment built without
	 * this factory has no arguments, and the read at task start would then fail.
	 */
	public static NewsListFragment newInstance(int channelId) {
		NewsListFragment fragment = new NewsListFragment();
		Bundle args = new Bundle();
		args.putInt("channel_id", channelId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(inflater.getContext());
		adapter = new NewsListAdapter(inflater.getContext(), new ArrayList<NewsArticle>(), null);
		adapter.initImageLoader(ImageLoader.getInstance());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NewsArticle article = (NewsArticle) adapter.getItem(position);
				Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
				intent.putExtra("content_id", article.contentId);
				intent.putExtra("cat", "news");
				startActivity(intent);
			}
		});
		// A new task starts each time the view is created, so every recreation of the view reloads
		// the list from the network.
		new NewsTask(getArguments().getInt("channel_id")).execute();
		return listView;
	}

	class NewsTask extends AsyncTask<Void, Void, String> {
		private final int channelId;

		NewsTask(int channelId) {
			this.channelId = channelId;
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// Any failure becomes null, which onPostExecute treats as nothing to show. The
				// list then stays empty and no error is shown.
				return CommentApi.getList(null, "news", channelId, 0, 20);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String json) {
			// Drops the result when the fragment is no longer attached to an activity by the time
			// the request ends.
			if (TextUtils.isEmpty(json) || getActivity() == null) {
				return;
			}
			ArrayList<NewsArticle> items = new ArrayList<NewsArticle>();
			JSONArray list;
			try {
				list = new JSONObject(json).optJSONArray("data_list");
			} catch (org.json.JSONException e) {
				return;
			}
			// A missing "data_list" still reaches the adapter as an empty list and replaces its
			// items.
			for (int i = 0; list != null && i < list.length(); i++) {
				items.add(new NewsArticle(list.optJSONObject(i)));
			}
			adapter.setNewsItems(items);
			adapter.notifyDataSetChanged();
		}
	}
}

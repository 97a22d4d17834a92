/*
 * Shows a pull-to-refresh list of group topics for one category, fetched 20 at a time.
 * onCreateView builds the list and footer, wires the listeners and starts a first load. Refresh
 * and load-more gestures each replace the single loadTask field with a new TopicLoadTask tagged by
 * a type string. The task fetches one page in the background using the shared page counter, then
 * on the main thread parses it, resets or extends topics, shows or removes the footer and advances
 * page.
 */
package app.group.guideline;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import app.base.PermissionFragment;
import app.adapter.TopicListAdapter;
import group.topic.TopicApi;
import app.forum.model.TopicInfo;
import group.data.ResponseParser;
import com.dravonex.common.widget.listview.PullToRefreshListView;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.group.activity.TopicPostListActivity;

import java.util.ArrayList;

/**
 * 分类目录下的话题列表
 * 
 */
public class GroupTopicListFragment extends PermissionFragment {

	/**
	 * Spinner shown only while the first load runs.
	 */
	public View progressView;
	public PullToRefreshListView listView;
	/**
	 * Load-more footer, kept on the list only while the latest page came back with a full 20
	 * items.
	 */
	public LinearLayout footerView;

	/**
	 * Stays null until the first page with items arrives, and is set back to null on a first load
	 * or refresh before the new items are added.
	 */
	public ArrayList<TopicInfo> topics;
	public TopicListAdapter adapter;
	public TopicLoadTask loadTask;
	/**
	 * Zero-based page index: the request offset is page * 20, so page 2 asks for items 40 to 59.
	 * It goes up only after a page that has items.
	 */
	public int page = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FragmentActivity activity = getActivity();
		View rootView = inflater.inflate(R.layout.group_guideline_fm, container,
				false);
		listView = (PullToRefreshListView) rootView
				.findViewById(R.id.lv_data_list);
		progressView = rootView.findViewById(R.id.progress);
		// 底部加载更多
		footerView = (LinearLayout) LayoutInflater.from(activity).inflate(
				R.layout.listview_footer, listView, false);
		footerView.setEnabled(false);
		footerView.setClickable(false);
		// topics is still null here; the adapter gets the real list later through setTopics.
		adapter = new TopicListAdapter(getContext(), topics);
		listView.setAdapter(adapter);
		bindListeners();
		loadTask = new TopicLoadTask("load_first", 20000141);
		loadTask.execute();
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A cancelled AsyncTask skips onPostExecute, so a late result does not touch views that no
		// longer exist.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	public final void bindListeners() {
		listView.setOnItemClickListener((parent, view, position, id) -> {
			openTopic(parent, view, position, id);
		});
		listView.setOnRefreshListener(() -> {
			refreshTopics();
		});
		listView.setOnLoadListener(() ->
			loadMoreTopics()
		);
	}

	private void openTopic(AdapterView<?> parent, View view, int position, long id) {
		// Rows are shifted by one header row, so position 3 maps to topics index 2; the header and
		// the footer open nothing.
		if ((position == 0) || (view == footerView)) {
			// 点击的可能是头视图或者尾视图
			return;
		}
		TopicInfo topic = topics.get(position - 1);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("topic", topic);
		Intent intent = new Intent(getContext(), TopicPostListActivity.class);
		intent.putExtras(mBundle);
		startActivity(intent);
	}

	/**
	 * 下拉刷新 此处是重新加载第一页的数据
	 */
	private void refreshTopics() {
		if (loadTask != null) {
			// A refresh replaces any load still running, so an older load-more result cannot be
			// added onto the reset list.
			loadTask.cancel(true);
		}
		loadTask = new TopicLoadTask("load_pull_refresh", 20000141);
		loadTask.execute();
	}

	/**
	 * 加载更多
	 */
	private void loadMoreTopics() {
		// A load that is pending or running is left to finish; only the loading flag is cleared so
		// the list can ask again later.
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			listView.setLoading(false);
			return;
		}
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		loadTask = new TopicLoadTask("load_more", 20000141);
		loadTask.execute();
	}

	// ------------ load topic task -----------------

	public class TopicLoadTask extends AsyncTask<Object, Integer, String> {
		public String type;
		public int categoryId;
		public Exception error;

		public TopicLoadTask(String type, int categoryId) {
			this.type = type;
			this.categoryId = categoryId;
		}

		@Override
		public String doInBackground(Object... params) {
			String result = null;
			try {
				// Any exception is stored in error and reported in onPostExecute, on the main
				// thread.
				result = TopicApi.getGroupTopics(null, categoryId, page * 20,	20);
			} catch (Exception e) {
				error = e;
			}
			return result;
		}

		@Override
		public void onPostExecute(String result) {
			// The spinner, footer or refresh header set up for this load type is cleared first, so
			// a failed load still clears it.
			if ("load_first".equals(type)) {
				progressView.setVisibility(View.GONE);
			} else if ("load_more".equals(type)) {
				listView.removeFooterView(footerView);
				listView.setSelectionfoot();
			} else if ("load_pull_refresh".equals(type)) {
				listView.finishRefresh();
			}

			if (error != null) {
				showToast(error.getMessage());
				listView.setLoading(false);
				return;
			}

			if (TextUtils.isEmpty(result)) {
				listView.setLoading(false);
				return;
			}

			ArrayList<TopicInfo> topicslist;
			try {
				topicslist = ResponseParser.parseGroupTopicList(result);
			} catch (Exception e) {
				showToast(e.getMessage());
				listView.setLoading(false);
				return;
			}

			// Clearing the list makes a first load or refresh replace the old rows, while
			// load_more adds to them.
			if ("load_first".equals(type) || "load_pull_refresh".equals(type)) {
				topics = null;
			}

			if (topicslist != null && topicslist.size() > 0) {
				// A short page means there is nothing more to fetch: 7 items removes the footer,
				// while 20 items keeps it or adds it back for another load.
				if (topicslist.size() < 20) {
					// 说明是最后一页了,去除尾视图
					listView.removeFooterView(footerView);
					adapter.setHeaderEnabled(true);
				} else {
					if (listView.getFooterViewsCount() == 0) {
						listView.addFooterView(footerView, null, false);
					}
				}
				if (topics == null) {
					topics = new ArrayList<TopicInfo>();
				}
				topics.addAll(topicslist);
				page++;
			} else {
				// 没有更多记录了，所以去除尾视图
				listView.removeFooterView(footerView);
				adapter.setHeaderEnabled(true);
			}
			adapter.setTopics(topics);
			adapter.notifyDataSetChanged();
			listView.setLoading(false);
		}

		@Override
		public void onPreExecute() {
			// First load and refresh start again at page 0; load_more keeps page, which already
			// points past the last page fetched.
			if ("load_first".equals(type)) {
				progressView.setVisibility(View.VISIBLE);
				page = 0;
			} else if ("load_pull_refresh".equals(type)) {
				progressView.setVisibility(View.GONE);
				page = 0;
			} else if ("load_more".equals(type)) {
				progressView.setVisibility(View.GONE);
				footerView.setVisibility(View.VISIBLE);
			}
		}
	}
}

/*
 * Shows the news articles the user has saved, read from a UserDataStore, in a list, and opens the
 * detail screen for a tapped article. The list is loaded once when the views are built and
 * reloaded on every resume, so changes made while another screen was in front appear on return.
 * The adapter and the click handler share the collectList field, which keeps list positions and
 * articles in step.
 */
package com.dravonex.med.dic.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.db.UserDataStore;
import app.news.content.NewsArticle;
import app.ui.adapter.NewsCollectAdapter;

import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseActivity;
import com.dravonex.med.dic.news.activity.NewsDetailActivity;

import java.util.List;

public class NewsCollectActivity extends BaseActivity {
    public ListView listView;
    public NewsCollectAdapter adapter;
    public List<NewsArticle> collectList;
    public UserDataStore collectManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_collect);
        collectManager = new UserDataStore(this);

        initViews();
        initListeners();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs after onCreate as well, so the first display loads the list twice; on later resumes
        // it picks up articles added or removed elsewhere.
        collectList = collectManager.listNewsCollect();
        // The field and the adapter get the same list, so a position from onItemClick indexes the
        // article that is shown there.
        adapter.setItems(collectList);
        adapter.notifyDataSetChanged();
    }

    public final void initViews() {
        setHeaderTitle("我的收藏");
        listView = (ListView) findViewById(R.id.lv_news_collect);

        collectList = collectManager.listNewsCollect();
        adapter = new NewsCollectAdapter(this, collectList);
        listView.setAdapter(adapter);
    }

    public final void initListeners() {
        setHeaderBack();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(NewsCollectActivity.this, NewsDetailActivity.class);
                Bundle bundle = new Bundle();
                // The detail screen receives the article id and the category "news" rather than
                // the article object.
                bundle.putLong("content_id", collectList.get(position).contentId);
                bundle.putString("cat", "news");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

}

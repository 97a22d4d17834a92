/*
 * News home screen with one horizontally scrolling tab and one ViewPager page per channel.
 * Channels come as PageState from UserDataStore, and their titles label the tabs. TabPagerAdapter
 * creates a NewsListFragment for each channel and stores it under the channel title in the
 * activity's fragmentCache. The subscribe button opens UserBranchListActivity. A result of 1
 * reloads the channels, rebuilds the adapter, and reselects the previous page by its title.
 */
package com.dravonex.med.dic.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.db.DatabaseHolder;
import app.db.UserDataStore;
import app.news.content.PageState;

import com.dravonex.common.widget.HorizontalScrollTabView;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseFragmentActivity;
import com.dravonex.med.dic.news.activity.fragment.NewsListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsTabIndexActivity extends BaseFragmentActivity {
    Context context;
	ViewPager viewPager;
	private HorizontalScrollTabView tabView;

	
	ArrayList<PageState> newsList;
	private ArrayList<String> titles;

	private ImageView subscribeButton;
	
	/**
	 * This lives on the activity, not the adapter, so fragments survive an adapter rebuild and are
	 * found again by title. Channels with the same title would share one fragment.
	 */
	private Map<String, Fragment> fragmentCache = new HashMap<String, Fragment>();
	/**
	 * Holds the title of the page shown before a reload, used to reselect it.
	 */
	String currentTitle = "";

	private UserDataStore newsRepository;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_home);
        context = this;
        
        initViews();
        initListeners();
        
		// If the store can't be obtained, onCreate stops here: the pager gets no adapter and
		// newsRepository stays null.
		try {
			newsRepository = DatabaseHolder.getInstance(getApplicationContext());
		} catch (Exception e) {
			Log.e(className, e.getMessage());
			return;
		}
        newsList = loadChannels();
        titles = new ArrayList<String>();
    	for (PageState channel : newsList) {
    		titles.add(channel.getTitle());
    	}
        tabView.setAllTitle(titles);
        // The adapter constructor reads channels.get(0), so an empty channel list throws
        // IndexOutOfBoundsException here.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(),newsList);
        viewPager.setAdapter(pagerAdapter);
	}

	private TabPagerAdapter pagerAdapter;
	public class TabPagerAdapter extends PagerAdapter {
		private FragmentManager fragmentManager;
		/**
		 * One transaction collects all instantiateItem and destroyItem calls of a single pager
		 * update, and finishUpdate commits it.
		 */
		private FragmentTransaction transaction = null;
		private ArrayList<PageState> channels;
		/**
		 * Lists the fragments this adapter added, which clearFragments removes.
		 */
		private List<Fragment> fragments=new ArrayList<Fragment>();
		
		public TabPagerAdapter(FragmentManager fm, ArrayList<PageState> list){
			fragmentManager = fm;
			channels = list;
			
			// With two or more channels, only the second channel's fragment stays in the list.
			Fragment frg = NewsListFragment.newInstance(channels.get(0).getCurrentPage());
			fragments.add(frg);
			if (channels.size() > 1) {
				frg = NewsListFragment.newInstance(channels.get(1).getCurrentPage());
				fragments.clear();
				fragments.add(frg);
			}
		}
		@Override
		public int getCount() {
			return channels.size();
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the Fragment itself, so a page matches when that fragment's
			// view is the given view.
			return ((Fragment)arg1).getView() == arg0;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (transaction == null) {
				transaction = fragmentManager.beginTransaction();
			}
			PageState channel = channels.get(position);
			Fragment frg;
			// On a cache hit, a fragment the manager no longer knows by its tag, such as one
			// removed by clearFragments, is added again; otherwise the detached fragment is
			// re-attached. On a miss, a new fragment is created, added with the title as its tag,
			// and cached.
			if (fragmentCache.containsKey(channel.getTitle())) {
				frg = fragmentCache.get(channel.getTitle());
				if(fragmentManager.findFragmentByTag(channel.getTitle()) == null){
					fragments.add(frg);
					transaction.add(container.getId(), frg,channel.getTitle());
				}else{
					transaction.attach(frg);
				}
			} else {
				frg = NewsListFragment.newInstance(channel.getCurrentPage());
				fragments.add(frg);
				transaction.add(container.getId(), frg,channel.getTitle());
				fragmentCache.put(channel.getTitle(), frg);
			}
			return frg;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (transaction == null) {
				transaction = fragmentManager.beginTransaction();
			}
			// Detach destroys the fragment's view but keeps the fragment in the manager, so a
			// later attach in instantiateItem reuses it.
			transaction.detach((Fragment)object);
		}
		@Override
		public void finishUpdate(ViewGroup container) {
			if (transaction != null) {
				// commitAllowingStateLoss does not throw if state was already saved.
				// executePendingTransactions runs the commit now, so the added fragments have
				// views when ViewPager matches them through isViewFromObject.
				transaction.commitAllowingStateLoss();
				transaction = null;
				fragmentManager.executePendingTransactions();
			}
		}
		/**
		 * Removes every listed fragment in one transaction and runs it at once before notifying
		 * the pager.
		 */
		public void clearFragments() {
			if (fragments != null && !fragments.isEmpty()) {
					FragmentTransaction ft = fragmentManager.beginTransaction();
                    for (Fragment f : fragments) {
                            ft.remove(f);
                    }
                    ft.commitAllowingStateLoss();
                    fragmentManager.executePendingTransactions();
                    }
            this.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1 is the subscribe screen's "changed" result. Example: titles [A, B, C] on page 1 give
		// currentTitle B; if the new list is [C, B], position becomes 1. If B is gone, position
		// stays 0.
		if (resultCode == 1) {
			if (viewPager.getCurrentItem() < titles.size()) {
				currentTitle = titles.get(viewPager.getCurrentItem());
			}
			newsList = loadChannels();
			titles.clear();
			int position = 0;
	    	for (int i=0;i<newsList.size();i++) {
	    		PageState channel = newsList.get(i);
	    		titles.add(channel.getTitle());
	    		if (channel.getTitle().equals(currentTitle)) {
	    			position = i;
	    		}
	    	}
	    	// The old pages are dropped before the new adapter is set. Its instantiateItem still
	    	// finds existing fragments by title in fragmentCache.
	    	viewPager.removeAllViews();
	    	pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), newsList);
	    	pagerAdapter.clearFragments();
	        viewPager.setAdapter(pagerAdapter);
            // The tabs are rebuilt with the restored position and bound to the pager again before
            // the pager jumps to that page.
            tabView.setAllTitle(titles,position);
            tabView.setViewPager(viewPager);
            viewPager.setCurrentItem(position);
		}

	}

	private void initViews() {
		setHeaderTitle("医学资讯");
		subscribeButton = (ImageView)findViewById(R.id.app_header_right);
		subscribeButton.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.btn_subscribe));
		subscribeButton.setVisibility(View.VISIBLE);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabView = (HorizontalScrollTabView) findViewById(R.id.scroll_view);
        // The tabs are bound to the pager here, before onCreate gives the pager its adapter.
        tabView.setViewPager(viewPager);
        tabView.setAnim(true);
	}

	private void initListeners() {
		subscribeButton.setOnClickListener(new SubscribeClickListener(this));
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Only the key-down event is handled, so one press of Back calls handleBackKey once.
			handleBackKey();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	private ArrayList<PageState> loadChannels() {
		ArrayList<PageState> allChannelList = null;

		// Uses newsRepository, so this may only run after onCreate has obtained the store.
		allChannelList = newsRepository.listBranches(null, null, null, 1);

		return allChannelList;
	}


	/** 订阅: the branches to show and their order; a change comes back as result 1. */
	static class SubscribeClickListener implements View.OnClickListener {
		private final NewsTabIndexActivity host;

		SubscribeClickListener(NewsTabIndexActivity host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			// Request code 0 isn't checked; onActivityResult reacts only to resultCode 1.
			host.startActivityForResult(new Intent(host, UserBranchListActivity.class), 0);
		}
	}
}

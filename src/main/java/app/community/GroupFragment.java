/*
 * Hosts two tabs in a ViewPager: a topic list at position 0 and a compose page at position 1, with
 * a TabLayout kept in step with the pager. Views are found through getCachedView, whose map
 * persists until onDestroyView empties it. Once the compose page reports a submitted topic, its
 * callback moves the pager back to the list tab.
 */
package app.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.ids.ViewIds;
import app.base.PermissionFragment;
import app.group.guideline.GroupTopicListFragment;
import app.group.guideline.TopicComposeFragment;
import app.ui.adapter.FragmentTabAdapter;

import com.google.android.material.tabs.TabLayout;
import com.dravonex.med.dic.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class GroupFragment extends PermissionFragment {
    public FragmentTabAdapter adapter;
    /**
     * Raw map from view id to the view found for it; it stays null until the first getCachedView
     * call.
     */
    public HashMap viewCache;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so getView() is already set and getCachedView can find the
        // pager and tab bar.
        super.onActivityCreated(savedInstanceState);

        // 初始化tab
        String[] titles = {"词典圈子", "发帖"};
        // The fragments are added in the same order as the titles array, so each title lines up
        // with the page at the same index.
        TopicComposeFragment topicComposeFragment = new TopicComposeFragment();
        GroupTopicListFragment groupTopicListFragment = new GroupTopicListFragment();
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(groupTopicListFragment);
        fragments.add(topicComposeFragment);

        // The child fragment manager is used because these pages are nested inside this fragment.
        adapter = new FragmentTabAdapter(getChildFragmentManager(), fragments, titles);
        final ViewPager viewPager = (ViewPager) getCachedView(ViewIds.viewPager);
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = (TabLayout) getCachedView(ViewIds.tabLayout);
        // Fixed mode gives both tabs an equal share of the bar instead of making it scroll.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager((ViewPager) getCachedView(ViewIds.viewPager));

        // 主题submit后，跳转到圈子列表
        topicComposeFragment.setSubmitCallback(new TopicComposeFragment.SubmitCallback() {
            // The pager is looked up when the callback fires, not when it is registered;
            // setCurrentItem(0, true) animates back to the topic list.
            @Override
            public void onSubmitted(long topicId) {
                ((ViewPager) getCachedView(ViewIds.viewPager)).setCurrentItem(0, true);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group, container, false);
    }

    /**
     * Empties the map but keeps the instance, so later lookups reuse it.
     */
    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    // Looks up a view by id once and keeps it for later calls
    public View getCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            View findViewById = getView();
            // When getView() is null nothing is cached, so the next call tries the lookup again.
            if (findViewById == null) {
                view = null;
            } else {
                view = findViewById.findViewById(id);
                viewCache.put(id, view);
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops cached views after super.onDestroyView(), so later lookups search getView() again instead of
        // reusing old views.
        clearViewCache();
    }
}

/*
 * Shows the user's notices in a pull-to-refresh, load-more list and opens a detail screen when one
 * is tapped. onActivityCreated injects the repository, builds an adapter over the shared notices
 * list, registers the refresh and load-more callbacks, and then calls refresh(). Each callback
 * sets pageIndex and calls fetchNotices; its success handler clears the list when pageIndex is 0,
 * appends the result, and redraws. Views are found through getCachedView, whose map onDestroyView
 * empties.
 */
package app.community;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.dict.popup.BaseRecyclerAdapter;
import app.util.DateUtils;
import app.util.RxExtensionsKt;
import app.ids.ViewIds;
import app.base.PermissionFragment;
import app.inject.AppInjector;
import app.net.retrofit.BaseObserver;
import app.notice.NoticeRepository;
import dict.app.common.HtmlUtils;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.dravonex.common.widget.AppRecyclerView;
import com.dravonex.med.dic.AppApplication;
import com.dravonex.med.dic.R;
import com.dravonex.med.dic.bean.Notice;
import com.dravonex.med.dic.message.NoticeDetailActivity;
import com.dravonex.med.dic.network.Results;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class NoticeListFragment extends PermissionFragment {
    /**
     * Set by injection in onActivityCreated; fetchNotices reads it, so it must not run before
     * injection.
     */
    public NoticeRepository userRepository;

    public BaseRecyclerAdapter<Notice> adapter;
    /**
     * Holds the count of notices already loaded rather than a page number: 0 on refresh, and after
     * two full loads of 20 it is 40.
     */
    public int pageIndex;
    /**
     * The adapter is built over this same list instance, so changes made here show up after
     * notifyDataSetChanged; being final, it is cleared rather than replaced.
     */
    public final List<Notice> notices = new ArrayList<>();

    public final void fetchNotices() {
        // Requests 20 notices starting at pageIndex for the listed notice kinds; bindLifecycle
        // ties the subscription to this fragment.
        RxExtensionsKt.bindLifecycle(RxExtensionsKt.applySchedulers(
                userRepository.getNotices(AppApplication.getUserToken(), pageIndex, 20, "", "group,topic,push,survey")), this)
                .subscribe(new BaseObserver<Results<List<Notice>>>() {
                    @Override
                    public void onSuccess(Results<List<Notice>> t) {
                        // A first page replaces the list, and any later page is appended after
                        // what is already loaded.
                        if (pageIndex == 0) {
                            notices.clear();
                        }

                        notices.addAll(t.getData_list());
                        // Both completion calls run whether the load came from a refresh or a
                        // load-more, so whichever indicator is showing stops.
                        adapter.notifyDataSetChanged();
                        ((AppRecyclerView) getCachedView(ViewIds.recyclerView)).refreshComplete();
                        ((AppRecyclerView) getCachedView(ViewIds.recyclerView)).loadMoreComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The list is left unchanged on error; only the loading indicators are
                        // stopped.
                        super.onError(e);

                        ((AppRecyclerView) getCachedView(ViewIds.recyclerView)).refreshComplete();
                        ((AppRecyclerView) getCachedView(ViewIds.recyclerView)).loadMoreComplete();
                    }
                });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Injection must happen before refresh() at the end of this method starts a fetch that
        // uses userRepository.
        AppInjector.obtainInstance().getAppComponent().inject2(this);

        Context context = getContext();
        // The adapter needs a Context, so a detached fragment fails here rather than later.
        if (context == null) {
            throw new NullPointerException();
        }
        adapter = new BaseRecyclerAdapter<Notice>(context, R.layout.item_message, notices) {
            @Override
            public void bindItem(BaseRecyclerAdapter<Notice>.ViewHolder holder, int position, Notice t) {
                ImageView icon = (ImageView) holder.get(R.id.icon);
                TextView textTitle = (TextView) holder.get(R.id.title);
                TextView textBrief = (TextView) holder.get(R.id.brief);
                TextView textDate = (TextView) holder.get(R.id.textDate);

                // 显示发送时间
                textDate.setText(DateUtils.formatMillis(t.getDate() * 1000, "yyyy.MM.dd"));
                // Rows are recycled, so the icon is made visible again here in case this row last
                // showed a notice that hid it.
                icon.setVisibility(View.VISIBLE);
                // The checks run in order survey, system, group, so a notice that matches more
                // than one gets the first match's icon and title.
                if (t.isSurveyNotice()) {
                    icon.setVisibility(View.VISIBLE);
                    icon.setImageResource(R.mipmap.ic_survey);
                    textTitle.setText("有奖调研");
                    textBrief.setText(HtmlUtils.stripHtml(t.getContent()));
                } else if (t.isSysNotice()) {
                    icon.setVisibility(View.VISIBLE);
                    icon.setImageResource(R.mipmap.ic_sys_notice);
                    textTitle.setText("系统通知");
                    textBrief.setText(HtmlUtils.stripHtml(t.getContent()));
                } else if (t.isGroupNotice()) {
                    icon.setVisibility(View.VISIBLE);
                    textTitle.setText("系统消息");
                    icon.setImageResource(R.mipmap.ic_group_notice);
                    textBrief.setText(HtmlUtils.stripHtml(t.getContent()));
                } else {
                    // Other kinds show no icon and use the raw content as the title; the brief is
                    // set to an empty string so a recycled row does not keep old text.
                    icon.setVisibility(View.GONE);
                    textTitle.setText(t.getContent());
                    textBrief.setText("");
                }
            }

            @Override
            public void onItemClick(Notice notice, int position) {
                NoticeDetailActivity.Companion companion =
                        NoticeDetailActivity.Companion;

                Context context = NoticeListFragment.this.getContext();
                if (context == null) {
                    throw new NullPointerException();
                }
                // The tapped notice is passed to the intent built by NoticeDetailActivity.
                NoticeListFragment.this.startActivity(companion.createIntent(context, notice));
            }
        };
        AppRecyclerView recyclerView = (AppRecyclerView) getCachedView(ViewIds.recyclerView);
        recyclerView.setAdapter(adapter);
        ((AppRecyclerView) getCachedView(ViewIds.recyclerView)).setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Resetting to 0 makes the next success clear the list before adding results.
                pageIndex = 0;
                fetchNotices();
            }

            @Override
            public void onLoadMore() {
                // Uses the loaded count as the start, e.g. after 20 notices the next request
                // starts at 20.
                pageIndex = notices.size();
                fetchNotices();
            }
        });
        ((AppRecyclerView) getCachedView(ViewIds.recyclerView)).refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_list, container, false);
    }

    /**
     * Map from view id to the view found for it, created on first lookup and emptied in
     * onDestroyView.
     */
    public HashMap viewCache;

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
        // Clearing after super.onDestroyView() means a recreated view is searched afresh instead
        // of using views from the old layout.
        clearViewCache();
    }
}

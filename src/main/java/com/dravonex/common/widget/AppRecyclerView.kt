/*
 * XRecyclerView preset for vertical lists: every @JvmOverloads constructor adds a divider drawn
 * from divider_list, installs a vertical LinearLayoutManager, and sets fixed styles for the
 * pull-to-refresh and load-more progress indicators.
 */
package com.dravonex.common.widget

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.LinearLayoutManager

import app.dict.popup.DividerDecoration

import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.dravonex.med.dic.R

class AppRecyclerView @JvmOverloads constructor
(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : XRecyclerView(context, attrs, defStyle) {

    init {
        //添加分隔线
        val drawable = R.drawable.divider_list
        addItemDecoration(DividerDecoration(context, LinearLayoutManager.VERTICAL, drawable))
        layoutManager = LinearLayoutManager(context)
        //下拉刷新
        setRefreshProgressStyle(17)
        //上拉加载更多
        setLoadingMoreProgressStyle(7)
    }
}

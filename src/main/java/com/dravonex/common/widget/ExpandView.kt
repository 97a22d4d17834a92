/*
 * Builds a vertical list from an ExpandAdapter: a header view at index 0, then one child per item,
 * each created and bound by the adapter. setAdapter must be called before buildLayout, since with
 * no adapter nothing is added. When the adapter is an Observable, each notification runs update(),
 * which removes all children, clears the id cache and rebuilds everything from the adapter.
 */
package com.dravonex.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.dravonex.med.dic.R
import java.util.Observable
import java.util.Observer

class ExpandView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), Observer {

    interface ExpandAdapter {
        fun getItemCount(): Int
        fun createHeaderView(inflater: LayoutInflater, parent: ViewGroup): View
        fun createView(inflater: LayoutInflater, parent: ViewGroup): View
        fun bindView(view: View, position: Int)
    }

    /**
     * Created on first use, so the context is read only when a view is first inflated.
     */
    private val inflaterLazy = lazy { LayoutInflater.from(this@ExpandView.context) }
    val inflater: LayoutInflater by inflaterLazy

    private var adapter: ExpandAdapter? = null

    fun setAdapter(adapter: ExpandAdapter) {
        this.adapter = adapter
        // Observable adapters trigger a rebuild through update()
        if (adapter is Observable) adapter.addObserver(this)
    }

    fun buildLayout() {
        orientation = VERTICAL

        // The header takes index 0 so the item views that setData appends come after it.
        addView(adapter?.createHeaderView(inflater, this), 0)
        setData()
    }

    fun setData() {
        // With no adapter the count is 0 and no items are added.
        val count = adapter?.getItemCount() ?: 0
        for(i in 0 until count) {
            val view = adapter?.createView(inflater, this)
            adapter?.bindView(view!!, i)
            addView(view)
        }
    }

    fun setOnTitleClickListener(listener: OnClickListener) {
    }

    fun setTitle(title: String) {
        findCachedView<TextView>(R.id.textTitle)?.text = title
    }

    override fun update(observable: Observable?, arg: Any?) {
        removeAllViews()
        // Cached entries point at the removed views, so the cache must be emptied before the
        // rebuild fills it again.
        viewCache.clear()
        buildLayout()
    }

    private val viewCache = HashMap<Int, View?>()
    /**
     * Looks up a descendant once and caches it; a missing id stores null, so that id is searched
     * again on the next call.
     */
    fun <T : View> findCachedView(id:Int): T? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            viewCache[id] = view
        }
        return view as T?
    }
}

/*
 * Generic RecyclerView adapter base: a subclass supplies the row layout id, the list, and two
 * callbacks. Each row is inflated from layoutId, filled by bindItem, and the whole row is wired to
 * onItemClick. The ViewHolder remembers child views by id, so bindItem can call holder[id] many
 * times without searching the row again.
 */
package app.dict.popup

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

/**
 * Simple adapter
 */
abstract class BaseRecyclerAdapter<T>(context: Context, protected val layoutId: Int,
                                      mData: List<T>) : RecyclerView.Adapter<BaseRecyclerAdapter<T>.ViewHolder>() {
    protected val inflater: LayoutInflater
    protected val items: List<T>

    init {
        items = mData
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = items[position]
        bindItem(holder, position, data)
        // The listener captures data and position from this bind, so a click reports the values
        // from the row's latest bind.
        holder.itemView.setOnClickListener { onItemClick(data, position) }
    }

    /**
     * Bind data to view

     * @param holder   the view holder
     * *
     * @param position position of the item
     * *
     * @param data     the bound data
     */
    abstract fun bindItem(holder: ViewHolder, position: Int, data: T)
    abstract fun onItemClick(data: T, position: Int)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = inflater.inflate(layoutId, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val views: SparseArray<View>

        init {
            views = SparseArray<View>()
        }

        /**
         * Searches the row only on the first request for an id and reuses the stored view after
         * that; the cast is unchecked, so V must match the view's real type.
         */
        operator fun <V : View> get(viewId: Int): V {
            var view: View? = views[viewId]
            if (view == null) {
                view = itemView.findViewById(viewId)
                views.put(viewId, view)
            }
            return view as V
        }
    }

}

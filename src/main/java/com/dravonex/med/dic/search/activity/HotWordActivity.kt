/*
 * Shows a ranked list of words in a recycler view, and tapping a row opens SearchWordActivity for
 * that word. The adapter is bound to the words list before the list has any entries. Rows are
 * added afterwards and the adapter is then told to redraw.
 */
package com.dravonex.med.dic.search.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import app.dict.popup.BaseRecyclerAdapter
import com.dravonex.common.widget.AppRecyclerView
import com.dravonex.med.dic.R
import app.ids.ViewIds
import com.dravonex.med.dic.activity.base.BaseActivity
import app.model2.UserSettings

class HotWordActivity : BaseActivity() {
    lateinit var mAdapter: BaseRecyclerAdapter<String>
    /**
     * This is the list object handed to the adapter; it is filled in place after the adapter is
     * attached.
     */
    val words: MutableList<String> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hot_word)
        setHeaderTitle("热门单词")
        setHeaderBack()

        mAdapter =
            object : BaseRecyclerAdapter<String>(this, R.layout.item_hot_word, words) {
                override fun bindItem(holder: ViewHolder, position: Int, item: String) {
                    holder.get<TextView>(R.id.textRank).text =
                        (position + 1).toString()
                    holder.get<TextView>(R.id.textWord).text = item
                }

                override fun onItemClick(item: String, position: Int) {
                    // Only dicName is set on the UserSettings; it is the carrier the search screen
                    // receives under the "word" extra.
                    val wordBean = UserSettings()
                    wordBean.dicName = item
                    val intent = Intent(mContext, SearchWordActivity::class.java)
                    intent.putExtra("word", wordBean)
                    intent.putExtra("load_from", "from_word_search")
                    startActivity(intent)
                }
            }
        findViewById<AppRecyclerView>(ViewIds.recyclerView)!!.setAdapter(mAdapter)

        words.add("abc")
        words.add("abc")
        words.add("abc")
        words.add("abc")
        words.add("abc")
        words.add("abc")
        words.add("abc")

        // The rows were added after the adapter was attached, so without this call they would not
        // appear.
        mAdapter.notifyDataSetChanged()
    }
}

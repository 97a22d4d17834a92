/*
 * Runs a bulk-delete screen for the word book. WordDetailLogic loads the words into a checkable
 * WordListAdapter. Rows are checked by tapping them or through a select-all toggle, and the delete
 * button is enabled only while any row is checked. After the user confirms, checked words leave
 * the shared wordBeans list, the list and sidebar are redrawn, and the removed words go to the
 * presenter's markDeleted. The A–Z sidebar index is used only when the "sortByAB" extra is true;
 * otherwise it is hidden.
 */
package com.dravonex.med.dic.word.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import app.util.StatUtils
import com.dravonex.common.widget.SlideBar
import com.dravonex.med.dic.R
import app.ids.ViewIds
import com.dravonex.med.dic.activity.base.BaseActivity
import app.model2.UserSettings
import app.history.WordDetailLogic
import app.wordbook.ui.WordListAdapter

class MintBlueDeleteActivity : BaseActivity() {
    /**
     * Read from the "sortByAB" extra and defaults to false. It drives the sidebar's visibility,
     * the adapter's section mode and the sort order passed to loadWords.
     */
    var sortByAb: Boolean = false
    var layoutParams: RelativeLayout.LayoutParams? = null

    lateinit var mAdapter: WordListAdapter
    /**
     * This is the list given to the adapter; loadWords and confirmDelete replace its contents with
     * clear and addAll before notifying the adapter.
     */
    val wordBeans: MutableList<UserSettings> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mint_blue_delete)
        sortByAb = intent.getBooleanExtra("sortByAB", false)
        if (!sortByAb) {
            findViewById<SlideBar>(ViewIds.sideBar)!!.visibility = View.GONE
        }
        mAdapter = WordListAdapter(this, wordBeans, true)
        mAdapter.setSectionMode(sortByAb)
        findViewById<ListView>(ViewIds.listView)!!.setAdapter(mAdapter)
        // The presenter must be assigned before loadWords, which does nothing while presenter is
        // null.
        presenter = WordDetailLogic(this)
        loadWords()

        initViews()

        mAdapter.setDataChangedListener(object : WordListAdapter.DataChangedListener {
            override fun onDataChanged() {
                // The delete button tracks the check state: it is enabled exactly when at least
                // one item is checked.
                findViewById<TextView>(ViewIds.textDelete)!!.isEnabled =
                    isAnyItemChecked(mAdapter)
            }
        }
        )

    }

    fun initViews() {
        findViewById<ImageView>(ViewIds.app_header_left)!!.visibility = View.GONE
        findViewById<TextView>(ViewIds.app_header_title)!!.text = "单词本"

        findViewById<TextView>(ViewIds.textCancel)!!.setOnClickListener {
            StatUtils.onEvent(
                this, "word_book_bulk_cancel_click",
                "D-单词本-批量删除-取消点击"
            )
            finish()
        }
        // Fix the width of the toggle once laid out so switching its text does not resize it
        findViewById<TextView>(ViewIds.textAll)!!.post(object : Runnable {
            override fun run() {
                layoutParams =
                    findViewById<TextView>(ViewIds.textAll)!!.layoutParams as (RelativeLayout.LayoutParams)
                // The width is measured from the laid-out bounds, for example right 300 minus left
                // 180 gives 120 px.
                layoutParams?.width =
                    findViewById<TextView>(ViewIds.textAll)!!.right - findViewById<TextView>(
                        ViewIds.textAll
                    )!!.left
                findViewById<TextView>(ViewIds.textAll)!!.setLayoutParams(layoutParams)
                findViewById<TextView>(ViewIds.textAll)!!.text = getString(R.string.text_check_all)
            }
        })
        findViewById<TextView>(ViewIds.textAll)!!.setOnClickListener {
            // The button's own label holds the toggle state. Check-all selects everything and
            // flips the label to check-none, and the reverse. If the label matches neither string,
            // a click does nothing.
            if (findViewById<TextView>(ViewIds.textAll)!!.text == getString(R.string.text_check_all)) {
                mAdapter.selectAll()
                findViewById<TextView>(ViewIds.textAll)!!.text =
                    getString(R.string.text_check_none)
                StatUtils.onEvent(
                    this@MintBlueDeleteActivity,
                    "word_book_bulk_all_click",
                    "D-单词本-批量删除-全选点击"
                )
            } else if (findViewById<TextView>(ViewIds.textAll)!!.text == getString(R.string.text_check_none)) {
                mAdapter.deselectAll()
                findViewById<TextView>(ViewIds.textAll)!!.text =
                    getString(R.string.text_check_all)
                StatUtils.onEvent(
                    this@MintBlueDeleteActivity,
                    "word_book_bulk_deselect_click",
                    "D-单词本-批量删除-全不选点击"
                )
            }
        }
        findViewById<SlideBar>(ViewIds.sideBar)!!
            .setOnTouchingLetterChangedListener(object :
                SlideBar.OnTouchingLetterChangedListener {
                override fun onTouchingLetterChanged(letter: String) {
                    (mAdapter.getPositionForSection(letter.lowercase()[0].code)).let {
                        if (it != -1) findViewById<ListView>(ViewIds.listView)!!.setSelection(
                            it
                        )
                    }
                }
            })

        findViewById<TextView>(ViewIds.textDelete)!!.setOnClickListener {
            StatUtils.onEvent(
                this@MintBlueDeleteActivity, "word_book_bulk_del_click",
                "D-单词本-批量删除-删除点击"
            )
            MaterialDialog.Builder(this@MintBlueDeleteActivity)
                .title("提示")
                .content("确认删除?")
                .positiveText("确认")
                .negativeText("取消")
                .onPositive { _, _ ->
                    confirmDelete()
                }
                .show()
        }

        // Tapping a row flips its checked flag and redraws the list.
        findViewById<ListView>(ViewIds.listView)!!.setOnItemClickListener { adapterView, view, i, l ->
            (mAdapter.getItem(i) as UserSettings).checked =
                !(mAdapter.getItem(i) as UserSettings).checked
            mAdapter.notifyDataSetChanged()
        }

    }

    /**
     * Partitions wordBeans into checked and unchecked. For example, 5 words with 2 checked leave 3
     * on screen and pass 2 to markDeleted. The screen is updated before the presenter is called,
     * so with a null presenter the list still shrinks but nothing is marked.
     */
    fun confirmDelete() {
        val delList: MutableList<UserSettings> = mutableListOf()
        val remainList = mutableListOf<UserSettings>()
        for (wordBean in wordBeans) {
            if (wordBean.checked) {
                delList.add(wordBean)
            } else {
                remainList.add(wordBean)
            }
        }
        wordBeans.clear()
        wordBeans.addAll(remainList)
        refreshList(wordBeans)
        presenter?.apply {
            markDeleted(delList)
        }
    }

    var presenter: WordDetailLogic? = null

    fun loadWords() {
        // This is null when presenter is null, and then the list and sidebar stay unchanged.
        val loadWords = presenter?.loadWords(sortByAb)
        loadWords?.let {
            wordBeans.clear()
            wordBeans.addAll(it)
            refreshList(wordBeans)
            // The sidebar is given the textLetter view only after a successful load.
            findViewById<SlideBar>(ViewIds.sideBar)!!.setTextDialog(findViewById<TextView>(ViewIds.textLetter))
        }
    }

    fun refreshList(newList: List<UserSettings>) {
        mAdapter.notifyDataSetChanged()
        updateSideBarLetters(newList)
    }

    fun updateSideBarLetters(beans: List<UserSettings>) {
        val bar = findViewById<SlideBar>(ViewIds.sideBar)
        bar?.let {
            // Takes the first char of each dicName, uppercases it, keeps only A–Z and drops
            // duplicates in first-seen order. For example, "apple", "Ant", "盒" and "bee" yield
            // ["A", "B"].
            val letters = beans.map { b -> b.dicName[0] }
                .map { c -> c.uppercaseChar() }
                .filter { x -> x in 'A'..'Z' }
                .map { s -> s.toString() }
                .distinct()
                .toTypedArray()
            bar.setLetters(letters)
        }
    }

    fun isAnyItemChecked(adapter: WordListAdapter): Boolean {
        // If the adapter returns null items, the method falls through and reports false.
        adapter.getItems()?.let { items ->
            return items.any { it.checked }
        }
        return false
    }
}

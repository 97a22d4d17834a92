/*
 * Shows a word book as a pager of full-height flip cards, one word per page, with the word list
 * loaded through WordDetailLogic. The launch intent gives a start index and a sort choice;
 * readIntentExtras turns these into a list position and a sort flag before each load. getView
 * binds each card with its front face showing. A tap flips the card in two half-turns, swapping
 * which text views are visible. One MediaPlayer created in onCreate is shared by every
 * pronunciation span and released in onDestroy. collectedWords keeps each word's collected state
 * in memory, and a star click writes the change back through logic.updateWord.
 */
package com.dravonex.med.dic.activity

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.OvershootInterpolator
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import app.animation.FlipAnimation
import app.util.StatUtils
import app.util.StringUtils
import com.dravonex.common.widget.OnePageListView
import com.dravonex.med.dic.R
import com.dravonex.med.dic.activity.base.BaseActivity
import dict.app.common.VolumeUtil
import app.model2.UserSettings
import com.dravonex.med.dic.search.activity.SearchWordActivity
import app.history.WordDetailLogic
import dict.search.task.SoundLoadTask

class WordCardActivity : BaseActivity() {
    /**
     * Backing list for WordAdapter; it is filled by loadWords and emptied again in onNewIntent.
     */
    private lateinit var words: MutableList<UserSettings?>

    private lateinit var logic: WordDetailLogic

    private lateinit var adapter: WordAdapter

    private var initialPosition = 0

    /**
     * The pivot is shared by every card: each bound row posts its own center here, so the value
     * comes from the last row laid out after binding.
     */
    var pivotX = 0f

    var pivotY = 0f

    private var flipAnimation: FlipAnimation? = null

    /**
     * Overwritten by readIntentExtras before every load, so the default of true is never used for
     * loading.
     */
    private var sortByAlphabet = true

    private var mediaPlayer: MediaPlayer? = null

    /**
     * In-memory star state per word; loadWords marks each loaded word true and star clicks flip
     * it. A missing key counts as not collected.
     */
    private val collectedWords: MutableMap<UserSettings?, Boolean?> = LinkedHashMap<UserSettings?, Boolean?>()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_word_card)

        // Must run before readIntentExtras, because that method adds getHeaderViewsCount to the
        // requested index and the header is added here.
        setupHeader()

        // 初始化
        readIntentExtras()
        this.words = ArrayList()
        this.adapter = WordAdapter()
        val listview = findViewById<OnePageListView>(R.id.listview)!!
        listview.setAdapter(adapter)

        loadWords()
        adapter.notifyDataSetChanged()

        // 默认位置
        findViewById<OnePageListView>(R.id.listview)!!.post(object : Runnable {
            override fun run() {
                findViewById<OnePageListView>(R.id.listview)!!.setSelection(initialPosition)
                findViewById<OnePageListView>(R.id.listview)!!.scrollBy(
                    0,
                    -findViewById<OnePageListView>(R.id.listview)!!.getDividerHeight() / 2
                )
            }
        })

        // 处理发音
        this.mediaPlayer = MediaPlayer()
        // Nothing else in this activity starts playback, so audio plays only once the shared
        // player reports it is prepared.
        mediaPlayer!!.setOnPreparedListener(PreparedListener)
    }

    public override fun onDestroy() {
        super.onDestroy()

        // Stops only while playing, then releases in both cases.
        mediaPlayer?.let { mp ->
            if (mp.isPlaying()) {
                mp.stop()
            }
            mp.release()
        }
    }

    /**
     * Reuses this instance for a new request: it stores the intent so readIntentExtras sees the
     * new extras, reloads the words and jumps to the new position without the posted scroll
     * offset.
     */
    public override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        readIntentExtras()
        words.clear()
        loadWords()
        adapter.notifyDataSetChanged()
        findViewById<OnePageListView>(R.id.listview)!!.setSelection(initialPosition)
    }

    private fun loadWords() {
        // A new WordDetailLogic is made on every load, and CollectClickListener later uses this
        // latest instance for updateWord.
        this.logic = WordDetailLogic(this)
        val word = logic.loadWords(sortByAlphabet)
        // A null result adds nothing, which leaves an empty pager.
        word?.let { w ->
            for (item in w) collectedWords[item] = true
            words.addAll(w)
        }
    }

    private fun setupHeader() {
        setHeaderTitle("单词本")
        setHeaderBack()

        // 添加 headerview
        val header =
            getLayoutInflater().inflate(R.layout.layout_word_card_header_footer, null)
        findViewById<OnePageListView>(R.id.listview)!!.addHeaderView(header, null, false)

        // 添加 footerview
        val footer =
            getLayoutInflater().inflate(R.layout.layout_word_card_header_footer, null)
        findViewById<OnePageListView>(R.id.listview)!!.addFooterView(footer, null, false)
    }

    /**
     * The stored position counts list rows, so headers come first: with one header, an index of 3
     * gives initialPosition 4. The sort flag is true only when the extra equals
     * R.string.word_sort_ab, and a missing extra yields false.
     */
    private fun readIntentExtras() {
        val position = getIntent().getIntExtra(getWordIndexKey(), 0)
        this.initialPosition = findViewById<OnePageListView>(R.id.listview)!!.getHeaderViewsCount() + position

        val sort = getIntent().getStringExtra(getSortKey())
        this.sortByAlphabet = getString(R.string.word_sort_ab) == sort
    }

    /**
     * Three spaces are added, and the last one carries both the sound icon and the click target.
     * For "ab" the text is "ab   " (length 5), so both spans cover 4..5. LinkMovementMethod is
     * what passes taps to the ClickableSpan.
     */
    private fun setPronunciationSpan(context: Context, textView: TextView, pronounce: String?, title: String) {
        val builder = SpannableString(pronounce + "   ")
        builder.setSpan(ImageSpan(context, R.mipmap.sound), builder.length - 1, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        builder.setSpan(PronunciationSpan(context, title, mediaPlayer), builder.length - 1, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        textView.setText(builder)
        textView.setMovementMethod(LinkMovementMethod())
    }

    /**
     * Runs the flip in two halves: 0 to 90 degrees, then the face swap, then 270 to 360. The
     * content therefore changes while the card is edge-on and ends upright. Because of
     * setFillAfter the final transform stays until getView clears it.
     */
    private fun flipCard(card: View) {
        this.flipAnimation = FlipAnimation(this, 0f, 90f, pivotX, pivotY, 0.0f, false)
        flipAnimation!!.setDuration(getAnimationDuration())
        flipAnimation!!.setFillAfter(true)
        flipAnimation!!.setInterpolator(AccelerateInterpolator())
        flipAnimation!!.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                val exp = card.findViewById<TextView>(R.id.wordExp)!!
                val show = card.findViewById<TextView>(R.id.textShowExp)!!
                val detail = card.findViewById<TextView>(R.id.textDetail)!!

                // Each view is toggled rather than set, so repeated flips switch between front and
                // back. This relies on getView always binding the front face first.
                exp.setVisibility(if (exp.getVisibility() == View.VISIBLE) View.INVISIBLE else View.VISIBLE)
                show.setVisibility(if (show.getVisibility() == View.VISIBLE) View.INVISIBLE else View.VISIBLE)
                detail.setVisibility(if (detail.getVisibility() == View.VISIBLE) View.INVISIBLE else View.VISIBLE)

                val rotation1 = FlipAnimation(this@WordCardActivity, 270f, 360f, pivotX, pivotY, 0.0f, false)
                rotation1.setDuration(getAnimationDuration())
                rotation1.setFillAfter(true)
                rotation1.setInterpolator(OvershootInterpolator())
                card.startAnimation(rotation1)
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })

        card.startAnimation(flipAnimation)
    }

    inner class WordAdapter : BaseAdapter() {
        public override fun getCount(): Int {
            return words.size
        }

        public override fun getItem(position: Int): Any? {
            return words.get(position)
        }

        public override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Recycled rows carry the visibility and animation state of earlier flips, so every bind
         * resets the face and clears the animation before reuse.
         */
        public override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var rootView: View? = convertView
            var holder: ViewHolder

            if (convertView == null) {
                rootView = getLayoutInflater().inflate(R.layout.item_word_card, parent, false)

                // 设置当前页高度
                val layoutParams = rootView.getLayoutParams() as AbsListView.LayoutParams
                // Each row is made exactly one page tall by copying the list's pageHeight into its
                // layout params.
                layoutParams.height = findViewById<OnePageListView>(R.id.listview)!!.pageHeight
                rootView.setLayoutParams(layoutParams)

                holder = ViewHolder()
                holder.titleView = rootView.findViewById(R.id.wordTitle)
                holder.pronunceView = rootView.findViewById(R.id.wordPronunce)
                holder.showExpView = rootView.findViewById(R.id.textShowExp)
                holder.collectImage = rootView.findViewById(R.id.imageCollect)
                holder.pageNumberView = rootView.findViewById(R.id.textPageNumber)
                holder.wordExpView = rootView.findViewById(R.id.wordExp)
                holder.detailView = rootView.findViewById(R.id.textDetail)
                rootView.setTag(holder)
            } else {
                holder = convertView.getTag() as ViewHolder
            }

            // Adapter positions exclude the header, since the list view maps header rows outside
            // this adapter.
            val word = getItem(position) as UserSettings

            // 默认正面
            holder.wordExpView!!.visibility = View.INVISIBLE
            holder.detailView!!.visibility = View.INVISIBLE
            holder.showExpView!!.visibility = View.VISIBLE


            // 单词
            holder.titleView!!.text = word.dicName
            // 释义
            holder.wordExpView!!.text =
                (if (TextUtils.isEmpty(word.dicUrl)) getString(R.string.text_no_local_exp) else Html.fromHtml(word.dicUrl))
            // 发音
            if (!TextUtils.isEmpty(word.displayName)) {
                var pronounce: String? = ""
                // The compact flag exists only on API 24 and above, so older devices use the
                // single-argument fromHtml.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    pronounce = Html.fromHtml(word.displayName, Html.FROM_HTML_MODE_COMPACT).toString()
                } else {
                    pronounce = Html.fromHtml(word.displayName).toString()
                }
                setPronunciationSpan(
                    this@WordCardActivity, holder.pronunceView!!,
                    pronounce, word.dicName
                )
            }
            // 页码
            holder.pageNumberView!!.text = String.format("%s/%s", position + 1, getCount())
            // 收藏状态
            val collect = java.lang.Boolean.TRUE == collectedWords[word]
            if (collect) {
                holder.collectImage!!.setImageResource(R.mipmap.star2)
            } else {
                holder.collectImage!!.setImageResource(R.mipmap.star)
            }
            // A new listener is attached on every bind, so the state it captures always matches
            // the star that was just drawn.
            holder.collectImage!!.setOnClickListener(CollectClickListener(collect, this, holder, word, position))

            // 中文单词隐藏发音
            if (StringUtils.containsChinese(word.dicName)) {
                holder.pronunceView!!.visibility = View.INVISIBLE
            } else {
                holder.pronunceView!!.visibility = View.VISIBLE
            }

            val v = rootView!!
            v.clearAnimation()
            // Posted because width and height are zero until the row has been laid out.
            v.post(object : Runnable {
                override fun run() {
                    pivotX = (v.width / 2).toFloat()
                    pivotY = (v.height / 2).toFloat()
                }
            })
            v.setOnClickListener(object : View.OnClickListener {
                public override fun onClick(view: View?) {
                    // 统计
                    StatUtils.onEvent(
                        this@WordCardActivity,
                        "word_book_card_card_click",
                        "D-单词本-卡片学习-卡片点击"
                    )
                    flipCard(v)
                }
            })
            holder.detailView!!.setOnClickListener(object : View.OnClickListener {
                public override fun onClick(view: View?) {
                    val intent = Intent(this@WordCardActivity, SearchWordActivity::class.java)
                    intent.putExtra("load_from", "from_word_search")
                    intent.putExtra("word", word)
                    startActivity(intent)
                    // 统计
                    StatUtils.onEvent(
                        this@WordCardActivity,
                        "word_book_card_word_click",
                        "D-单词本-卡片学习-详细释义点击"
                    )
                }
            })

            return v
        }

        /**
         * Holds the collected state as it was when the row was bound. After it persists the change
         * and flips the map, notifyDataSetChanged rebinds the row and attaches a listener with the
         * new state.
         */
        private inner class CollectClickListener(
            private val checked: Boolean,
            private val adapter: WordAdapter,
            holder: ViewHolder,
            private val word: UserSettings,
            position: Int
        ) : View.OnClickListener {
            /**
             * viewMode is 1 when the word is removed from the book and 0 when it is added. The
             * flag is persisted through updateWord before the local map is flipped.
             */
            public override fun onClick(view: View?) {
                if (checked) {
                    word.viewMode = 1
                    showToast(getString(R.string.text_remove_from_book))

                    StatUtils.onEvent(
                        this@WordCardActivity,
                        "word_book_card_remo_click",
                        "D-单词本-卡片学习-移出点击"
                    )
                } else {
                    word.viewMode = 0
                    showToast(getString(R.string.text_add_to_book))

                    StatUtils.onEvent(
                        this@WordCardActivity,
                        "word_book_card_add_click",
                        "D-单词本-卡片学习-加入点击"
                    )
                }
                // The write happens before the map and the views change, so the star never shows a
                // state that was not passed to updateWord.
                logic.updateWord(word)
                collectedWords.put(word, !checked)
                adapter.notifyDataSetChanged()
            }
        }

        inner class ViewHolder {
            var titleView: TextView? = null
            var pronunceView: TextView? = null
            var showExpView: TextView? = null
            var collectImage: ImageView? = null
            var pageNumberView: TextView? = null
            var wordExpView: TextView? = null
            var detailView: TextView? = null
        }
    }

    /**
     * The player reference is passed in when the span is built. It is the activity's single shared
     * MediaPlayer, so a new tap reuses the same player as the one before.
     */
    inner class PronunciationSpan(
        private val context: Context,
        private val title: String,
        private val player: MediaPlayer?
    ) : ClickableSpan() {
        public override fun onClick(widget: View) {
            if (player != null) {
                // 发音时统计
                StatUtils.onEvent(
                    this@WordCardActivity,
                    "word_book_card_pron_click",
                    "D-单词本-卡片学习-发音点击"
                )

                // A new task is made for each tap with the word title. Playback itself begins in
                // PreparedListener.
                SoundLoadTask(player, title, context).execute()
                // The playback still starts when the volume is low; the user only gets a toast
                // warning.
                if (VolumeUtil.isVolumeLow()) {
                    val r: Runnable = object : Runnable {
                        public override fun run() {
                            showToast(getString(R.string.text_voice_low))
                        }
                    }
                    runOnUiThread(r)
                }
            }
        }
    }

    companion object {
        private const val EXTRA_WORD_INDEX = "word_index"

        private const val EXTRA_SORT = "sort"

        private const val ANIMATION_DURATION: Long = 400

        fun getWordIndexKey(): String {
            return EXTRA_WORD_INDEX
        }

        fun getSortKey(): String {
            return EXTRA_SORT
        }

        /**
         * The position is a 0-based word index without headers, and sort is compared with
         * R.string.word_sort_ab in readIntentExtras.
         */
        fun createIntent(context: Context, position: Int, sort: String): Intent {
            val intent = Intent(context, WordCardActivity::class.java)
            intent.putExtra(getWordIndexKey(), position)
            intent.putExtra(getSortKey(), sort)
            return intent
        }

        /**
         * The same duration is used for both halves of a flip, so a full flip takes twice this
         * value.
         */
        fun getAnimationDuration(): Long {
            return ANIMATION_DURATION
        }
    }

    /**
     * A single stateless object shared by the player, which starts whichever player has just
     * become prepared.
     */
    private object PreparedListener : MediaPlayer.OnPreparedListener {
        public override fun onPrepared(mp: MediaPlayer) {
            mp.start()
        }
    }
}

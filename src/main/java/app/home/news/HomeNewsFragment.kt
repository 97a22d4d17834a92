/*
 * Shows a paged news feed that mixes in message items and promoted adverts, and reports when
 * adverts are seen and clicked. onActivityCreated fills the list from a database cache, then
 * starts NewsListTask for articles. If a user token is stored it starts AdListTask, which then
 * chains IndexListTask; with no token it starts IndexListTask directly. Each task keeps its own
 * page counter in fragment fields and hands its list to the shared NewsListAdapter. Tap, scroll,
 * load-more and pull-to-refresh listeners restart these tasks and start report tasks, and
 * onDestroy cancels every task still held.
 */
package app.home.news

import android.content.Intent
import android.content.SharedPreferences
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import app.account.ClickReportTask
import app.account.ShowReportTask
import app.base.PermissionFragment
import app.comment.adapter.NewsListAdapter
import app.comment.api.CommentApi
import app.db.DatabaseHolder
import app.db.UserDataStore
import app.ids.ViewIds
import app.dorvebex.api.AdApi
import app.dorvebex.api.MessageApi
import app.model.Advert
import app.news.content.NewsArticle
import app.news.emr.MessageInfo
import app.news.emr.ReferenceItem
import app.storage.StoragePaths
import app.util.LogHelper
import app.util.SystemUtil
import app.util.PrefsHolder
import app.util.StatUtils
import com.dravonex.common.widget.listview.PagingListView
import com.dravonex.common.widget.listview.PullToRefreshListView
import com.dravonex.common.widget.listview.PullToRefreshPagingListView
import com.dravonex.med.dic.R
import com.dravonex.med.dic.news.activity.NewsDetailActivity
import com.dravonex.med.dic.search.activity.MessageDetailActivity
import com.nostra13.universalimageloader.core.ImageLoader
import dict.app.common.PromotionUtil
import org.json.JSONObject

class HomeNewsFragment : PermissionFragment() {
    private lateinit var listView: PullToRefreshPagingListView
    private lateinit var progressBar: ProgressBar
    /**
     * Zero-based page index for articles; each page asks for 20 items at offset pageNo * 20. It
     * only rises after a non-empty page, and a pull refresh resets it to 0.
     */
    private var pageNo = 0
    /**
     * Database cache key for the first article page, built as "news_" plus categoryId
     * ("news_9999"). It is set in onActivityCreated before any NewsListTask can save to it.
     */
    private lateinit var cacheKey: String
    private lateinit var adapter: NewsListAdapter
    private var newsTask: NewsListTask? = null
    /**
     * Message items from AdListTask, at most three. Their count cuts the first advert page down
     * from 6 and shifts the later advert offsets.
     */
    private var adList: ArrayList<ReferenceItem>? = null
    private var adTask: AdListTask? = null
    /**
     * Set from the last article page: true only when that page was full (20 items). onLoadMore
     * reads it to decide whether to fetch again.
     */
    private var hasMore = false
    private val logTag = HomeNewsFragment::class.java.canonicalName
    private val newsList = ArrayList<NewsArticle>()
    /**
     * Category id sent with every article request and used in the cache key.
     */
    private val categoryId = 9999

    /**
     * Page counter for adverts, kept apart from pageNo because advert pages have their own sizes
     * and offsets.
     */
    private var indexPageNo = 0
    private var indexHasMore = false
    /**
     * Adverts shown in the feed. It stays null until a first-load or refresh response arrives, and
     * is then cleared and reused on each later refresh.
     */
    private var indexList: ArrayList<Advert>? = null
    private var indexTask: IndexListTask? = null
    private var clickAdTask: ClickReportTask? = null
    /**
     * Pending show-report tasks keyed by advert id, so that scrolling past the same advert again
     * does not start a second report while one is still running.
     */
    private val showAdTasks = HashMap<String, ShowReportTask>()
    /**
     * Database handle used for the article cache and for the ad show/click log. It stays null if
     * the database setup in onActivityCreated throws, and most of its users then skip their work.
     */
    private var adStats: UserDataStore? = null
    private lateinit var rootView: View

    /**
     * Loads one page of articles. loadType chooses the UI feedback and whether the list is
     * replaced ("load_first", "load_pull_refresh") or extended ("load_more").
     */
    inner class NewsListTask(private val loadType: String): AsyncTask<Any, Int, String>() {
        private var networkAvailable = false
        private var error: Exception? = null

        override fun onPreExecute() {
            // SystemUtil.getNetworkType returns 0 when there is no connection. The flag is read in
            // all three phases, so nothing is requested while offline.
            networkAvailable = SystemUtil.getNetworkType(requireContext()) != 0
            if (!networkAvailable) {
                // When offline it returns before any progress bar change, and a refresh does not
                // reset pageNo.
                return
            } else if (loadType == "load_first") {
                // 加载首页时需要显示进度条
                progressBar.visibility = View.VISIBLE
            } else if (loadType == "load_pull_refresh") {
                // 下拉刷新时需要关闭进度条
                progressBar.visibility = View.GONE
                // 下拉刷新时需要初始化页码
                pageNo = 0
            }
        }

        /**
         * Failures are stored in error and not thrown, so onPostExecute can show them on the main
         * thread.
         */
        override fun doInBackground(vararg args: Any): String? {
            var strResp: String? = null
            try {
                if (networkAvailable) {
                    // Offset is pageNo * 20 with 20 items per page, so pageNo 2 asks for items 40
                    // to 59.
                    strResp = CommentApi.getList(null, "news", categoryId, pageNo * 20, 20)
                }
            } catch (e: Exception) {
                error = e
            }

            if (networkAvailable && error == null) {
                // A blank reply with no exception is still treated as a server error.
                if (TextUtils.isEmpty(strResp)) {
                    error = java.lang.Exception("服务器繁忙，请稍后再试")
                }
            }

            return strResp
        }

        override fun onPostExecute(str: String?) {
            // The loading indicator for this load type is closed before the error checks, so it
            // goes away even when the load fails.
            if (loadType == "load_first") {
                progressBar.visibility = View.GONE
            } else if (loadType == "load_pull_refresh") {
                listView.finishRefresh()
            }

            // 提示网络不可用
            if (!networkAvailable) {
                showToast("网络连接不可用，请稍后再试")
                // Only a load-more has a pending paging footer. It gets the old hasMore and no new
                // data.
                if (loadType == "load_more") listView.onDataLoaded(hasMore, null)
                return
            }

            // 提示请求错误
            if (error != null) {
                showToast(error?.message)
                if (loadType == "load_more") listView.onDataLoaded(hasMore, null)
                return
            }

            // 解析返回数据JSON
            val data: ArrayList<NewsArticle> = try {
                parseArticles(str)
            } catch (e: Exception) {
                showToast("网络异常")
                if (loadType == "load_more") listView.onDataLoaded(hasMore, null)
                return
            }

            // 如果是首次加载或者下拉刷新，则清空是集合并重新加入数据
            if (loadType == "load_first" || loadType == "load_pull_refresh") {
                // The list is cleared only after a reply has parsed, so a failed refresh keeps the
                // cached or earlier articles on screen.
                newsList.clear()
            }
            // An empty page turns paging off, but onDataLoaded is not called in this case.
            if (data.size <= 0) {
                hasMore = false
                listView.setHasMoreItems(hasMore)
            } else {
                // A short page (under 20) means there are no more articles. pageNo rises only when
                // articles were added.
                hasMore = data.size >= 20
                newsList.addAll(data)
                pageNo++
                listView.setHasMoreItems(hasMore)
                listView.onDataLoaded(hasMore, data)
            }

            // The adapter gets the whole list each time, not only the new page.
            adapter.setNewsItems(newsList)
            adapter.notifyDataSetChanged()
            // 首页的结果需要进行缓存
            if (loadType != "load_more") {
                // The raw reply of a first or refreshed page is cached, so the next
                // onActivityCreated can show it before the network answers.
                adStats?.saveCache(cacheKey, str)
            }
        }
    }
    /**
     * With the user token, fetches message items through MessageApi and keeps up to three. It then
     * starts the advert load, sized to fill the first screen together with them.
     */
    inner class AdListTask(private val token: String, private val loadType: String) : AsyncTask<Any, Int, String>() {
        private var networkAvailable = false
        private var error: Exception? = null

        override fun onPreExecute() {
            networkAvailable = SystemUtil.getNetworkType(requireContext()) != 0
        }

        override fun doInBackground(vararg strings: Any): String? {
            try {
                if (!networkAvailable) {
                    return null
                }
                // Any exception goes to error. Missing network and failure both give null here.
                return MessageApi.reportNewsStatistics(token)
            } catch (e: Exception) {
                error = e
            }

            return null
        }

        override fun onPostExecute(str: String?) {
            // These early returns (offline, error, blank reply, success false) also skip the
            // advert chain at the end, so no adverts load for this trigger.
            if (!networkAvailable) {
                return
            }

            if (error != null) {
                Log.e(logTag, error?.message.toString())
                return
            }

            // 解析返回数据JSON
            if (TextUtils.isEmpty(str)) {
                return
            }

            try {
                val json = JSONObject(str)
                val success = json.optBoolean("success")
                if (!success) {
                    val msg = json.optString("msg")
                    Log.e(logTag, msg)
                    return
                }

                val datalist = json.optJSONArray("datalist")
                // A fresh list replaces the old message items on every successful reply, so a
                // refresh does not duplicate them.
                this@HomeNewsFragment.adList = ArrayList()
                val length = datalist.length()
                // 最多取前三条推送
                for (i in 0 until length) {
                    val obj = datalist.optJSONObject(i)
                    val ad = ReferenceItem(obj)
                    adList!!.add(ad)
                    // Stops after index 2, so at most three items are kept even when more arrive.
                    if (i == 2) {
                        break
                    }
                }

                // 刷新推送列表
                adapter.initImageLoader(ImageLoader.getInstance())
                adapter.setImageItems(adList)
                adapter.notifyDataSetChanged()
                if (adList != null && adList!!.size > 0) {
                    // The show event is logged only when at least one item was kept.
                    StatUtils.onEvent(requireContext().applicationContext, "home_mr_ad_show", "D-首页-信息流有e信使推送数据")
                }
            } catch (e: java.lang.Exception) {
                // A parse failure only shows a toast. Control still reaches the advert chain
                // below.
                showToast("网络异常")
            }

            try {
                // Any running advert load is cancelled so that two loads do not both add to
                // indexList.
                indexTask?.cancel(true)
                val adCount = adList?.size ?: 0
                // First advert page size is 6 minus the message count: with three items kept it
                // asks for 3 adverts, and with none it asks for 6.
                indexTask = IndexListTask(loadType, 6 - adCount)
                indexTask?.execute()
            } catch (e: Exception) {
                Log.e(logTag, e.message.toString())
            }
        }
    }
    /**
     * Loads one page of adverts. firstPageSize applies only to the first page of a first or
     * refreshed load. Later pages are fixed at 5.
     */
    inner class IndexListTask
        (private val loadType: String, private val firstPageSize: Int)
        : AsyncTask<Any, Int, String>() {
        private var networkAvailable = false
        private var error: Exception? = null
        // Remembers whether a real user id was found, so onPostExecute knows whether to store a
        // fallback id.
        private var userId: String? = null

        override fun onPreExecute() {
            networkAvailable = SystemUtil.getNetworkType(requireContext()) != 0
            if (!networkAvailable) {
                return
            }
            if (loadType == "load_pull_refresh") {
                // 下拉刷新时需要初始化页码
                indexPageNo = 0
            }
        }

        override fun doInBackground(vararg strings: Any): String? {
            var strResp: String? = null
            try {
                if (!networkAvailable) {
                    return null
                }
                var pageSize: Int
                var offset: Int
                // Page 0 of a "load_more" (firstPageSize 0 from onLoadMore) uses 6 instead of the
                // passed size.
                if (indexPageNo == 0) {
                    if (loadType == "load_first" || loadType == "load_pull_refresh") {
                        pageSize = firstPageSize
                    } else {
                        pageSize = 6
                    }
                    offset = 0
                } else {
                    // 首页条数为6减去e信使推送条数，之后每页5条
                    pageSize = 5
                    val adCount = adList?.size ?: 0
                    // Offsets follow the first page's real size. With 2 message items, page 1
                    // starts at 4 and page 2 starts at 9.
                    offset = 6 - adCount + (indexPageNo - 1) * 5
                }
                // Uses the stored user id when present, and otherwise a promotion id saved by an
                // earlier advert reply.
                userId = PrefsHolder.userConfigPrefs.getString("user_id", null)
                if (userId == null) {
                    userId = PrefsHolder.appConfigPrefs.getString("promotion_ad_userid", null)
                }
                // The advert slot name and the value 99 are sent exactly as written.
                strResp = AdApi.getAdList("meddic_app_index", 99, userId, offset, pageSize, StoragePaths.appName)
            } catch (e: java.lang.Exception) {
                error = e
            }

            if (networkAvailable && error == null) {
                if (TextUtils.isEmpty(strResp)) {
                    error = java.lang.Exception("服务器繁忙，请稍后再试")
                }
            }
            return strResp
        }

        override fun onPostExecute(str: String?) {
            if (!networkAvailable) {
                return
            }

            if (error != null) {
                Log.e(logTag, error?.message.toString())
                return
            }

            // 解析返回数据JSON
            if (TextUtils.isEmpty(str)) {
                return
            }

            try {
                val json = JSONObject(str)
                // This reply reports failure through a non-empty "error" string, not a success
                // flag.
                val error = json.optString("error")
                if (!TextUtils.isEmpty(error)) {
                    Log.e(logTag, error)
                    return
                }

                val dataList = json.optJSONArray("data")
                val arrayList = ArrayList<Advert>()
                val length = dataList.length()
                for (i in 0 until length) {
                    val obj = dataList.optJSONObject(i)
                    arrayList.add(Advert(obj))
                }

                // First and refreshed loads start from an empty list. Load-more appends to the
                // existing one.
                if (loadType == "load_first" || loadType == "load_pull_refresh") {
                    if (indexList == null)
                        indexList = ArrayList()
                    else
                        indexList!!.clear()
                }

                if (arrayList.size > 0) {
                    var pageSize: Int
                    if (indexPageNo == 0) {
                        if (loadType == "load_first" || loadType == "load_pull_refresh") {
                            pageSize = firstPageSize
                        } else {
                            pageSize = 6
                        }
                    } else {
                        pageSize = 5
                    }
                    // Full-page check uses the size that was requested: on page 1 and later, 5 or
                    // more adverts means more may follow.
                    indexHasMore = arrayList.size >= pageSize
                    indexList!!.addAll(arrayList)
                    // Counter rises only after a non-empty page, so the next offset skips the
                    // adverts already shown.
                    indexPageNo += 1
                } else {
                    indexHasMore = false
                }

                // The adapter is updated only when there are adverts to show. An empty result
                // leaves the adapter's old advert items as they were.
                if (indexList != null && indexList!!.size > 0) {
                    adapter.initImageLoader(ImageLoader.getInstance())
                    adapter.setAdItems(indexList)
                    adapter.notifyDataSetChanged()
                }

                // With no known user id, the first advert's userId is saved once, and only if no
                // promotion id is stored yet. Later requests and ad logs then use it.
                if (this.userId == null && arrayList.size > 0) {
                    val prefsUserId = PrefsHolder.appConfigPrefs.getString("promotion_ad_userid", null)
                    if (TextUtils.isEmpty(prefsUserId)) {
                        val editor = PrefsHolder.appConfigPrefs.edit()
                        editor.putString("promotion_ad_userid", arrayList[0].userId)
                        editor.apply()
                    }
                }
            } catch (e: java.lang.Exception) {
                showToast("网络异常")
            }
        }
    }

    /**
     * Runs after onCreateView has set rootView, so the views can be bound here. The adapter must
     * exist before any task can finish, since each onPostExecute writes to it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        bindViews(rootView)
        setHeaderTitle(rootView, "医学资讯")
        setupListeners()

        adapter = NewsListAdapter(context, newsList, null)
        adapter.initImageLoader(ImageLoader.getInstance())
        listView.setAdapter(adapter)
        // Paging stays off until the first network page says whether more articles exist.
        listView.setHasMoreItems(false)
        // 从数据库加载缓存
        try {
            cacheKey = "news_" + categoryId
            val context = requireContext()
            adStats = DatabaseHolder.getInstance(context.applicationContext)
            val cacheText = adStats!!.getCacheData(cacheKey)
            if (!TextUtils.isEmpty(cacheText)) {
                // Cached articles are shown at once and are replaced when the first network page
                // parses.
                newsList.addAll(parseArticles(cacheText))
            }
        } catch (e: Exception) {
            LogHelper.log(logTag, e.localizedMessage)
        }

        // 正式开始加载网络
        newsTask = NewsListTask("load_first")
        // The article load starts whether or not the cache held anything.
        newsTask!!.execute()

        // 已登录时先加载e信使推送，否则直接加载推广列表
        val preference = PrefsHolder.userConfigPrefs
        val token = preference.getString("user_token", "")
        // A stored token decides the order: messages first and then adverts, or adverts alone with
        // the full first page of 6.
        if (!TextUtils.isEmpty(token)) {
            adTask?.cancel(true)
            adTask = AdListTask(token!!, "load_first")
            adTask?.execute()
        } else {
            indexTask = IndexListTask("load_first", 6)
            indexTask?.execute()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_medical_news, container, false)
        return rootView
    }

    /**
     * Cancels every task still held before the fragment goes away, including each pending show
     * report.
     */
    override fun onDestroy() {
        newsTask?.let {
            it.cancel(true)
            newsTask = null
        }
        adTask?.let {
            it.cancel(true)
            adTask = null
        }
        indexTask?.let {
            it.cancel(true)
            indexTask = null
        }
        clickAdTask?.let {
            it.cancel(true)
            clickAdTask = null
        }
        showAdTasks.values.forEach { it.cancel(true) }
        showAdTasks.clear()
        super.onDestroy()
    }

    @Throws(java.lang.Exception::class)
    private fun parseArticles(text: String?): ArrayList<NewsArticle> {
        val articles = ArrayList<NewsArticle>()
        if (TextUtils.isEmpty(text))
            return articles

        val json = JSONObject(text)
        val str = json.optString("err_msg")
        if (!TextUtils.isEmpty(str))
            throw Exception(str)

        val dataArray = json.getJSONArray("data_list")
        // An empty array ends early with the empty list.
        if ((dataArray == null) || (dataArray.length() == 0))
            return articles

        for (i in 0 until dataArray.length()) {
            var article = NewsArticle(dataArray.getJSONObject(i))
            articles.add(article)
        }
        return articles
    }

    /**
     * Wires the tap, scroll, load-more and refresh callbacks. They share the fragment fields with
     * the loading tasks.
     */
    private fun setupListeners() {
        listView.setOnItemClickListener(object: AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val newsCount = newsList.size
                val adCount = if (adList == null) 0 else adList!!.size
                val indexCount = if (indexList == null) 0 else indexList!!.size

                // List positions include header rows. They are removed so the index matches the
                // adapter's merged list. Taps on headers or past the three lists' total are
                // ignored.
                val position2 = position - listView.headerViewsCount
                if (position2 < 0 || position2 >= (newsCount + adCount + indexCount))
                    return
                val mergedItems = adapter.getMergedItems()
                val obj: Any? = if (mergedItems == null || mergedItems.size <= position2) null else mergedItems[position2]
                // The type of the merged entry picks the branch. At most one of these three casts
                // is non-null.
                val newsItem: NewsArticle? = obj as? NewsArticle
                val adItem: Advert? = obj as? Advert
                val refItem: ReferenceItem? = obj as? ReferenceItem

                if (refItem != null) {
                    val messInfo = MessageInfo()
                    // Only the item id is copied into the MessageInfo passed to the detail screen.
                    messInfo.id = refItem.id

                    val bundle = Bundle()
                    bundle.putSerializable("data", messInfo)
                    bundle.putString("from", refItem.from)
                    val intent = Intent(context, MessageDetailActivity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                    //统计e信使点击个数
                    StatUtils.onEvent(context, "home_mr_ad_click", "D-首页-信息流中e信使推送点击")
                } else if (newsItem != null) {
                    StatUtils.onEvent(context, "home_hot_news_list_click", "D-首页-热门资讯-列表点击")
                    val intent = Intent(context, NewsDetailActivity::class.java)
                    val kvs = Bundle()
                    kvs.putLong("content_id", newsItem.contentId)
                    kvs.putString("cat", "news")
                    intent.putExtras(kvs)
                    startActivity(intent)
                } else if (adItem != null) {
                    // An advert that requires login sends users without a token to login and
                    // returns, so neither the advert nor a click report is opened.
                    if (adItem.loginRequired == 1) {
                        val preference1 = PrefsHolder.userConfigPrefs
                        val token = preference1.getString("user_token", "")
                        if (TextUtils.isEmpty(token)) {
                            startLogin("", -1)
                            return
                        }
                    }

                    // The promotion intent may be null, in which case nothing opens, but the click
                    // is still recorded below.
                    val intent = PromotionUtil.createPromotionIntent(context, adItem)
                    if (intent != null) {
                        startActivity(intent)
                    }

                    val preference1 = PrefsHolder.userConfigPrefs
                    var userId = preference1.getString("user_id", null)
                    if (userId == null) {
                        val appPreference = PrefsHolder.appConfigPrefs
                        userId = appPreference.getString("promotion_ad_userid", null)
                    }

                    // 记录点击
                    if (adStats == null)
                        return
                    val clickType = "click"
                    // A click is reported once per advert id and user, as found in the ad log.
                    // Only one click report runs at a time: a new one cancels the previous one.
                    val isClickLogged = adStats!!.hasAdLog(clickType, adItem.id.toString(), userId)
                    if (!isClickLogged) {
                        clickAdTask?.cancel(true)
                        clickAdTask = ClickReportTask(context, adStats, adItem)
                        clickAdTask?.execute()
                    }
                }
            }
        })

        listView.setOnScrollListener(object: AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
            }

            // Reports each advert that comes into view. It runs on every scroll callback, so the
            // ad log and showAdTasks stop repeat reports.
            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                var preference1: SharedPreferences
                var preference2: SharedPreferences
                var userId: String?
                var adItem: Advert?

                if (adStats == null)
                    return

                val newsCount = newsList.size
                val adCount = if (adList == null) 0 else adList!!.size
                val indexCount = if (indexList == null) 0 else indexList!!.size

                // The visible range must lie fully inside the loaded items, with no header row and
                // no footer row. The loop then walks the callback's visible range with headers
                // removed.
                val first = listView.firstVisiblePosition - listView.headerViewsCount
                val last = listView.lastVisiblePosition - listView.headerViewsCount

                val first2 = firstVisibleItem - listView.headerViewsCount
                val last2 = firstVisibleItem + visibleItemCount - listView.headerViewsCount

                if (first >= 0 && last < newsCount + adCount + indexCount) {
                    for (idx in first2 until last2) {
                        val mergedItems = adapter.getMergedItems()
                        if (mergedItems == null || mergedItems.size <= idx)
                            continue

                        adItem = mergedItems[idx] as? Advert ?: continue
                        preference1 = PrefsHolder.userConfigPrefs
                        userId = preference1.getString("user_id", null)
                        if (userId == null) {
                            preference2 = PrefsHolder.appConfigPrefs
                            userId = preference2.getString("promotion_ad_userid", null)
                        }

                        // 记录展示
                        if (adStats == null)
                            return
                        val showType = "show"
                        val showKey = adItem.id.toString()
                        val isShowLogged = adStats!!.hasAdLog(showType, showKey, userId)
                        val pendingShow = showAdTasks[showKey]
                        // A new report starts only if none is logged yet and no task for this id
                        // is still pending or running. A finished task may be replaced.
                        if (!isShowLogged && (pendingShow == null || pendingShow.status == AsyncTask.Status.FINISHED)) {
                            val task = ShowReportTask(context, adStats, adItem)
                            showAdTasks[showKey] = task
                            task.execute()
                        }
                    }
                }
            }
        })
        listView.setPagingableListener(object: PagingListView.LoadMoreListener {
            override fun onLoadMore() {
                // Articles drive paging. Adverts are fetched with them only while indexHasMore is
                // true. With no more articles, the footer is closed at once.
                if (hasMore) {
                    newsTask?.cancel(true)
                    newsTask = NewsListTask("load_more")
                    newsTask?.execute()
                    if (indexHasMore) {
                        indexTask?.cancel(true)
                        // firstPageSize 0 is not used unless no advert page has loaded yet, and in
                        // that case the task falls back to 6.
                        indexTask = IndexListTask("load_more", 0)
                        indexTask?.execute()
                    }
                } else {
                    listView.onDataLoaded(false, null)
                }
            }
        })
        listView.setOnRefreshListener(object: PullToRefreshListView.OnRefreshListener {
            override fun onRefresh() {
                // Refresh restarts the same chain as the first load, cancelling any load still
                // running so an older reply cannot overwrite the new one.
                newsTask?.cancel(true)
                newsTask = NewsListTask("load_pull_refresh")
                newsTask?.execute()

                val preference1 = PrefsHolder.userConfigPrefs
                val token = preference1.getString("user_token", "")
                if (!TextUtils.isEmpty(token)) {
                    adTask?.cancel(true)
                    adTask = AdListTask(token!!, "load_pull_refresh")
                    adTask?.execute()
                } else {
                    indexTask?.cancel(true)
                    indexTask = IndexListTask("load_pull_refresh", 6)
                    indexTask?.execute()
                }
            }
        })
    }

    /**
     * Binds the list and progress views. It also hides the header's left button and sets the
     * status-bar holder's height to the status bar height.
     */
    private fun bindViews(container: View) {
        listView = container.findViewById<PullToRefreshPagingListView>(R.id.lv_data_list)!!
        progressBar = container.findViewById<ProgressBar>(R.id.progress)!!
        //隐藏返回键
        val leftBtn = requireView().findViewById<ImageView>(ViewIds.app_header_left)!!
        leftBtn.visibility = View.GONE
        //时间条位置
        val context = requireActivity()
        val height = getStatusBarHeight(context)
        val statusBar = requireView().findViewById<View>(ViewIds.holder)!!
        // The holder is assumed to sit in a LinearLayout. The cast fails if its layout params are
        // of any other type.
        val layout = statusBar.layoutParams
        (layout as LinearLayout.LayoutParams).height = height

    }
}

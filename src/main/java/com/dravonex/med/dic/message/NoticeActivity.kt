/*
 * Builds a two-tab message screen in which a ViewPager pages between a notice list and a group
 * fragment. The TabLayout takes its tab titles from the adapter.
 */
package com.dravonex.med.dic.message

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.dravonex.med.dic.R
import com.dravonex.med.dic.activity.base.BaseActivity
import app.ui.adapter.FragmentTabAdapter
import app.community.GroupFragment
import app.community.NoticeListFragment
import androidx.viewpager.widget.ViewPager

/**
 * Description: 通知与圈子消息页
 */
class NoticeActivity : BaseActivity() {
    lateinit var mAdapter: FragmentTabAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message)

        setHeaderTitle("消息通知")
        setHeaderBack()

        // The fragment list and the title array are matched by index, so a tab added to one needs
        // an entry at the same position in the other.
        val fragmentList = ArrayList<Fragment>()
        val menuName = arrayOf("通知", "圈子")


        fragmentList.add(NoticeListFragment())
        fragmentList.add(GroupFragment())

        mAdapter = FragmentTabAdapter(supportFragmentManager, fragmentList, menuName)
        val viewPager = findViewById<ViewPager>(R.id.viewPager)!!
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)!!
        viewPager.adapter = mAdapter
        tabLayout.tabMode = TabLayout.MODE_FIXED

        // This runs after the adapter is attached, so the tabs are built from that adapter's pages
        // and titles.
        tabLayout.setupWithViewPager(viewPager)
    }
}

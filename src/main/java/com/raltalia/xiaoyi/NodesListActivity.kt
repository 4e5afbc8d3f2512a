/*
 * Hosts the node list as tabs: a free tab always, plus an advanced VipFragment tab when
 * Userinfo.vip_lenght is positive. Userinfo.is_run is set true on create and false on every exit
 * path here, which tells background ping tasks whether to post results. The inner pager adapter
 * keeps fragments and titles in parallel lists.
 */
package com.raltalia.xiaoyi

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ironsource.mediationsdk.IronSource
import com.raltalia.xiaoyi.extension.toast

class NodesListActivity : AppCompatActivity() {

    lateinit var viewPager: ViewPager
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nodes_list)
        Userinfo.is_run = true
        viewPager = findViewById(R.id.viewPager)
        val adapter = ViewPagerAdapter(supportFragmentManager)
        adapter.addFragment(freeFragment(), getString(R.string.free))
        // When label is "1", the advanced tab's title includes expire_time and the pager opens on
        // that tab.
        if (Userinfo.vip_lenght > 0) {
            if (Userinfo.label == "1") {
                adapter.addFragment(VipFragment(), getString(R.string.advanced)+"(${Userinfo.expire_time})")
            } else {
                adapter.addFragment(VipFragment(), getString(R.string.advanced))
            }

        }

        viewPager.adapter = adapter
        // ViewPager clamps the item to the page count, so with only the free tab this stays on
        // page 0.
        if (Userinfo.label == "1") {
            viewPager.currentItem = 1
        }
        val tabs = findViewById<TabLayout>(R.id.tabs)
        tabs.setupWithViewPager(viewPager)
        val back: ImageView = findViewById(R.id.back)
        back.setOnClickListener {
            Userinfo.is_run = false
            finish()
        }
        // When islogin is "false", the screen shows a network-error toast and finishes right after
        // setup.
        if (Userinfo.islogin == "false"){
            val noti1:String = getString(R.string.Unable_to_connect_to_network)
            toast(this,noti1)
            Userinfo.is_run = false
            finish()
        }

    }

    /**
     * Clears is_run first so that pending ping results are dropped, then finishes without calling
     * super.
     */
    override fun onBackPressed() {
        Userinfo.is_run = false
        finish()

    }

    internal inner class ViewPagerAdapter(manager: FragmentManager) :
            FragmentPagerAdapter(manager) {
        /**
         * Titles and fragments share indexes, so addFragment must always add to both lists
         * together.
         */
        private val mFragmentList = ArrayList<Fragment>()
        private val mFragmentTitleList = ArrayList<String>()
        fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }
        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }
        override fun getCount(): Int {
            return mFragmentList.size
        }
        override fun getPageTitle(position: Int): CharSequence {
            return mFragmentTitleList[position]
        }
    }

    override fun onResume() {
        super.onResume()
        IronSource.onResume(this);
    }

    override fun onPause() {
        super.onPause()
        IronSource.onPause(this);
    }
}

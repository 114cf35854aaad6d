/*
 * Hosts a four-page main screen in which a bottom tab bar drives a ViewPager2 that cannot be
 * swiped, and each page is a fragment resolved from a router path. onViewCreated wires the views,
 * the adapter and the tab listener, then matches the styling to the pager's current item, observes
 * the new-user task view model, and fires a report and a delivery-data fetch. Every tab click and
 * setPosition first calls select to restyle the tab bar, the system bars and the background, then
 * moves the pager without animation. Index 1 gets the dark style and every other index gets the
 * light one.
 */
package com.torbedor.tv.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.gyf.immersionbar.ImmersionBar
import com.torbedor.base.FragmentBase
import com.torbedor.drama.mine.api.mine
import com.torbedor.router.api.Router
import com.torbedor.tv.MainActivity
import com.torbedor.tv.R
import com.torbedor.tv.adapter.MainPagerAdapter
import com.torbedor.tv.newusertask.NewUserTaskManager
import com.torbedor.tv.newusertask.NewUserTaskView
import com.torbedor.tv.newusertask.vm.NewUserTaskVm
import com.torbedor.tv.toufang.HoistManager
import com.torbedor.tv.toufang.guiyin.TFReporter
import com.torbedor.tv.view.BottomTabView
import com.torbedor.tv_store_api.IStoreProvider

class MainFragment : FragmentBase(), BottomTabView.TabSelectListener {

    /**
     * The view model comes from the activity's ViewModelProvider, so it is shared across the
     * activity's scope. First access needs the fragment attached, because requireActivity throws
     * otherwise.
     */
    private val newUserTaskVm: NewUserTaskVm? by lazy {
        ViewModelProvider(requireActivity()).get(NewUserTaskVm::class.java)
    }

    companion object {
        const val TAB_INDEX_0 = 0
        const val TAB_INDEX_1 = 1
        const val TAB_INDEX_2 = 2
        const val TAB_INDEX_3 = 3

        /**
         * makeFragment reads these paths by position, so their order must match the TAB_INDEX
         * constants and the tab order.
         */
        @JvmField
        val fragmentPaths = arrayOf(
            "/plugin/pluginwebdiff_tv_store/store/maintab",
            "/plugin/pluginwebdiff_tv_player/play/maintab",
            "/main/web/welfare/",
            "/plugin/pluginwebdiff_tv_mine/mine/maintab")
    }

    /**
     * If the router returns null, which makes !! throw, or throws itself, a BlankFragment is used
     * instead with an errorMsg naming the index and path. For example, a failure at position 2
     * gives a placeholder that shows the welfare path instead of a crash.
     */
    private fun makeFragment(position: Int): Fragment {
        val path = fragmentPaths[position]
        return try {
            Router.getInstance().getFragment(path)!!
        } catch (t: Throwable) {
            BlankFragment().also {
                it.arguments = Bundle().apply {
                    putString("errorMsg", "主tab $position\n\n$path")
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fragment_main, container, false)

    lateinit var mBottomTabView: BottomTabView

    lateinit var mViewPager: ViewPager2
    lateinit var mViewPagerAdapter: MainPagerAdapter

    /**
     * A pos equal to TAB_INDEX_1 gives the dark tab style, light status-bar icons, a near-black
     * navigation bar and a black background. Any other value restores white.
     */
    private fun select(pos: Int) {
        // The tab bar may not be set up yet when a position is requested early
        if (!::mBottomTabView.isInitialized) {
            return
        }
        mBottomTabView.apply {
            setDarkStyle(pos == TAB_INDEX_1)
            selectedIndex = pos
            if (pos == TAB_INDEX_1) {
                ImmersionBar.with(requireActivity())
                    .statusBarDarkFont(false)
                    .navigationBarColorInt(Color.parseColor("#FF111111"))
                    .navigationBarDarkIcon(false)
                    .init()
                view?.setBackgroundColor(Color.BLACK)
            } else {
                ImmersionBar.with(requireActivity())
                    .statusBarDarkFont(true)
                    .navigationBarColorInt(Color.WHITE)
                    .navigationBarDarkIcon(true)
                    .init()
                view?.setBackgroundColor(Color.WHITE)
            }
        }
    }

    /**
     * Styling is applied before the pager moves, and the move skips smooth scrolling.
     */
    private fun setPosition(position: Int, arguments: Bundle?, fromOnCreate: Boolean? = null) {
        select(position)
        mViewPager.setCurrentItem(position, false)
    }

    /**
     * Callers must wait until onViewCreated has run, because mViewPager is lateinit and access
     * throws before that, even though select itself returns early.
     */
    fun setPosition(position: Int) {
        setPosition(position, null, false)
    }

    /**
     * After switching, the store provider is told about page 0's fragment, and any failure is only
     * printed. The cast needs the host to be a non-null MainActivity, or it throws.
     */
    override fun onIndex0Click() {
        select(0)
        mViewPager.setCurrentItem(0, false)
        // 点击了书城tab
        try {
            IStoreProvider.insOrNull()
                ?.clickHomeStore(mViewPagerAdapter.getFragment(0))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        (activity as MainActivity).tryToRequestPhone()
    }

    override fun onIndex1Click() {
        select(1)
        mViewPager.setCurrentItem(1, false)
    }

    override fun onIndex2Click() {
        select(2)
        mViewPager.setCurrentItem(2, false)
    }

    override fun onIndex3Click() {
        select(3)
        mViewPager.setCurrentItem(3, false)
        // 点击了我的tab
        try {
            // The click is reported with mViewTrack, and exceptions are printed rather than
            // rethrown.
            mine().clickMineTab(mViewTrack)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume of this fragment, not only on the first one.
        NewUserTaskManager.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mBottomTabView = view.findViewById(R.id.tab_bottom_container)
        mViewPager = view.findViewById<ViewPager2>(R.id.main_view_pager).apply {
            // With input disabled, pages change only through the tab bar or setPosition.
            isUserInputEnabled = false
        }
        mViewPagerAdapter = MainPagerAdapter(requireActivity()).apply {
            // All four pages are built up front, each with its own fallback.
            addFragment(TAB_INDEX_0, makeFragment(TAB_INDEX_0))
            addFragment(TAB_INDEX_1, makeFragment(TAB_INDEX_1))
            addFragment(TAB_INDEX_2, makeFragment(TAB_INDEX_2))
            addFragment(TAB_INDEX_3, makeFragment(TAB_INDEX_3))
        }
        mViewPager.adapter = mViewPagerAdapter
        mBottomTabView.setTabSelectListener(this)

        // This syncs the tab and bar styling with whatever item the pager reports once the adapter
        // is set.
        select(mViewPager.currentItem)

        //观察新人专属任务显示隐藏监听
        newUserTaskVm?.getTaskShow()?.observe(viewLifecycleOwner, { it ->
            if (mViewPager.currentItem == TAB_INDEX_0) {
                // The popup appears only if the store tab is current when the value is emitted and
                // the context is still attached. The emitted value itself is ignored.
                context?.let { it1 ->
                    NewUserTaskView(it1, mViewTrack)
                        .setTotalMoney(newUserTaskVm?.getNewUserTaskInfo())
                        .show()
                }
            }
        })
        //观察新人任务详情接口请求监听
        newUserTaskVm?.getRequestData()?.observe(viewLifecycleOwner, { it ->
            newUserTaskVm?.getData()
        })
        // Both calls run each time the view is created, so recreating the view repeats them.
        TFReporter.report(5)
        HoistManager().getDeliveryData()

    }
}

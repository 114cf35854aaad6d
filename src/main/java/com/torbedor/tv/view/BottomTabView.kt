/*
 * Draws a horizontal bar of four equal-width text tabs and forwards each click to a
 * TabSelectListener by tab index. The selectedIndex setter and setDarkStyle both redraw through
 * restyle, which sets the bar background and each tab's text colour. A click does not change
 * selectedIndex, so the owner must set it itself after handling the click.
 */
package com.torbedor.tv.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The main page's bottom bar: four tabs (store, theatre, welfare, mine). A click tells the
 * listener which tab; the selected tab is drawn in the accent colour, on a light or dark bar.
 */
class BottomTabView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface TabSelectListener {
        fun onIndex0Click()
        fun onIndex1Click()
        fun onIndex2Click()
        fun onIndex3Click()
    }

    private val tabs = listOf("书城", "剧场", "福利", "我的").map { title ->
        TextView(context).apply {
            text = title
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        }
    }
    private var listener: TabSelectListener? = null
    private var dark = false

    var selectedIndex: Int = 0
        set(value) {
            field = value
            restyle()
        }

    init {
        orientation = HORIZONTAL
        // 50dp is converted to pixels for the screen density; each tab gets width 0 with weight 1,
        // so the four share the bar equally.
        val height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, resources.displayMetrics).toInt()
        tabs.forEachIndexed { index, tab ->
            addView(tab, LayoutParams(0, height, 1f))
            tab.setOnClickListener {
                // Only indexes 0 to 2 are matched by value; index 3 falls to the else branch and
                // calls onIndex3Click.
                when (index) {
                    0 -> listener?.onIndex0Click()
                    1 -> listener?.onIndex1Click()
                    2 -> listener?.onIndex2Click()
                    else -> listener?.onIndex3Click()
                }
            }
        }
        // The property initializer of selectedIndex does not run its setter, so this call draws
        // the first style: a light bar with tab 0 selected.
        restyle()
    }

    fun setTabSelectListener(listener: TabSelectListener) {
        this.listener = listener
    }

    fun setDarkStyle(dark: Boolean) {
        this.dark = dark
        restyle()
    }

    private fun restyle() {
        setBackgroundColor(if (dark) Color.parseColor("#FF111111") else Color.WHITE)
        tabs.forEachIndexed { index, tab ->
            tab.setTextColor(
                when {
                    // The selected tab is checked before the dark flag, so it keeps the accent
                    // colour on both backgrounds. An index outside 0..3 leaves every tab grey.
                    index == selectedIndex -> Color.parseColor("#FFE53935")
                    dark -> Color.parseColor("#FFAAAAAA")
                    else -> Color.parseColor("#FF666666")
                }
            )
        }
    }
}

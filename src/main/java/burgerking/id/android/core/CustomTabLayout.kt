/*
 * A tab strip that gives every tab an inflated icon-and-label view, tinted with the tab text
 * colors. The first tab gets the delivery icon and every other tab the in-store icon. The views
 * are rebuilt after each selection and each color change, so the icons and labels stay in step
 * with the current state.
 */
package burgerking.id.android.core

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import burgerking.id.android.R
import com.google.android.material.tabs.TabLayout

class CustomTabLayout : TabLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Needs the custom view set in addTab, because the non-null assertion throws otherwise.
     * Position 0 gets the delivery icon; positions 1, 2 and so on get the in-store icon.
     */
    private fun setTabTextLayout(tab: Tab) {
        val customView = tab.customView!!
        val icon = customView.findViewById<ImageView>(R.id.iconImageView)
        val name = customView.findViewById<TextView>(R.id.nameTextView)
        name.setTextColor(tabTextColors)
        icon.imageTintList = tabTextColors
        name.text = tab.text

        if (tab.position == 0) {
            icon.setImageResource(R.drawable.ic_tab_delivery)
        } else {
            icon.setImageResource(R.drawable.ic_in_store)
        }
    }

    override fun addTab(tab: Tab, setSelected: Boolean) {
        // The custom view is set first: a selected tab redraws every tab at once.
        tab.setCustomView(R.layout.item_custom_tablayout)
        super.addTab(tab, setSelected)
        setTabTextLayout(tab = tab)
    }

    override fun selectTab(tab: Tab?) {
        super.selectTab(tab)
        for (i in 0 until tabCount) {
            setTabTextLayout(tab = getTabAt(i)!!)
        }
    }

    override fun setTabTextColors(textColor: ColorStateList?) {
        super.setTabTextColors(textColor)
        // Recolors tabs that already exist; tabs added later pick up the colors through addTab.
        for (i in 0 until tabCount) {
            setTabTextLayout(tab = getTabAt(i)!!)
        }
    }
}

/*
 * Pages through a fixed array of layout resources, inflating one page per position and adding it
 * to the pager container.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

class OnboardingPagerAdapter(
    val context: Context,
    val layouts: IntArray
): PagerAdapter() {

    override fun getCount(): Int = this.layouts.size

    /**
     * Each layout's root must be a LinearLayout, because this check and destroyItem both cast the
     * page object to it.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj as LinearLayout

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val pagerView = layoutInflater.inflate(this.layouts[position], container, false)
        // Added by hand because inflate is called without attaching the view.
        container.addView(pagerView)
        return pagerView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        (container as ViewPager).removeView(obj as LinearLayout)
    }
}

/*
 * Pages and their titles live in two lists that addFragment and clear always edit together, so
 * fragments[i] is shown under titles[i]. Changes to either list reach the pager only after the
 * caller calls notifyDataSetChanged.
 */
package app.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter

/**
 * Titled fragment pages for a ViewPager. notifyDataSetChanged rebuilds every page, so pages that
 * read their data once in onViewCreated show fresh data.
 */
class TabPagerAdapter(fragmentManager: FragmentManager) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    /**
     * getItem may swap an entry for a fresh copy, so the instance given to addFragment is not
     * always the one on screen.
     */
    private val fragments = mutableListOf<Fragment>()
    private val titles = mutableListOf<String>()

    fun clear() {
        fragments.clear()
        titles.clear()
    }

    fun addFragment(fragment: Fragment, title: String) {
        fragments.add(fragment)
        titles.add(title)
    }

    /**
     * A fragment instance can be added only once, so a page that is already shown is rebuilt from
     * a new instance of its class with the same arguments.
     */
    override fun getItem(position: Int): Fragment {
        val fragment = fragments[position]
        if (fragment.isAdded) {
            // The copy is made through a constructor with no parameters, so every page class needs
            // one. The copy is handed the old instance's arguments Bundle.
            fragments[position] = fragment.javaClass.getDeclaredConstructor().newInstance().also { it.arguments = fragment.arguments }
        }
        return fragments[position]
    }

    override fun getItemPosition(`object`: Any): Int = PagerAdapter.POSITION_NONE

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence = titles[position]
}

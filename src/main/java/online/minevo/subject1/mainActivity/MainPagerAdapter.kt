/*
 * Two-page adapter whose titles list fixes the count at two; getItem builds a new fragment for a
 * position, and only the current page is resumed.
 */
package online.minevo.subject1.mainActivity

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

// 第一页选择题，第二页填空题
class MainPagerAdapter(fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val titles = listOf("选择题", "填空题")

    override fun getCount() = titles.size

    /**
     * Any position except 0 gives SecondFragment.
     */
    override fun getItem(position: Int): Fragment = if (position == 0) FirstFragment() else SecondFragment()

    override fun getPageTitle(position: Int): CharSequence = titles[position]
}

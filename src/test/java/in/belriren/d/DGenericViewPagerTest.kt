/*
 * Checks that setData with an initial index reports a page sweep for that page with no previous
 * item. Later page changes report the page they came from.
 */
package `in`.belriren.d

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = WidgetsTestApplication::class)
class DGenericViewPagerTest {
    @Test
    fun setDataWithInitialIndex_reportsNoPreviousItemForIt() {
        val activity = newActivity()
        val pager = activity.host(DGenericViewPager(activity))
        val sweeps = arrayListOf<String>()
        pager.setup(DGenericViewPager.Config(R.layout.rv_item, onPageSweep = { _, item, prev, _ -> sweeps.add("$item after $prev") }, render = { _, _, _ -> }))

        pager.setData(listOf("a", "b", "c", "d"), initialIndex = 2)
        // Moving from index 2 to 3 reports d with c as the previous item.
        pager.currentItem = 3
        assertEquals(listOf("c after null", "d after c"), sweeps)
    }
}

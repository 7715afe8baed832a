/*
 * RecyclerView decoration that gives every item the same offsets. Each side uses its own value
 * when one is given, or else the shared space.
 */
package `in`.belriren.d

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class SpacesItemDecoration(
    private val space: Int,
    private val bottom: Int? = null,
    private val left: Int? = null,
    private val right: Int? = null,
    private val top: Int? = null
) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect, view: View,
        parent: RecyclerView, state: RecyclerView.State
    ) {
        // Example: space 8 and top 0 give left, right and bottom 8 and top 0, since only a null
        // side falls back to space.
        outRect.left = left ?: space
        outRect.right = right ?: space
        outRect.bottom = bottom ?: space
        outRect.top = top ?: space
    }
}

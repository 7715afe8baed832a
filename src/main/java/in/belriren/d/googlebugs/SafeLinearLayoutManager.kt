package `in`.belriren.d.googlebugs

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import `in`.belriren.d.DLog

/**
 * RecyclerView can throw "Inconsistency detected" (IndexOutOfBoundsException) while laying out
 * children when the adapter's list changes under it; the layout pass is skipped instead of
 * crashing the app.
 */
class SafeLinearLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            DLog.ex(e)
        }
    }
}

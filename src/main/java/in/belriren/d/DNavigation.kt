package `in`.belriren.d

import android.content.Intent
import android.view.View

object DNavigation {
    // One screen shown by DFragment: its layout, how to fill it and how it takes broadcast events
    data class Entry(
        val layoutId: Int,
        val render: ((View) -> Unit)? = null,
        val event: ((View, Intent) -> Unit)? = null
    )
}

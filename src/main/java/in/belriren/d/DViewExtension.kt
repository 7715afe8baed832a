package `in`.belriren.d

import android.view.View

// Visibility helpers used by the library's views
fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

// Shows the view when show is true, else removes it from the layout
fun View.manageView(show: Boolean) {
    if (show) visible() else gone()
}

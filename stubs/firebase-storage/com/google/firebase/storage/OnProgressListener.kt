// Stand-in for Firebase Storage (not served by any registry), written from the project's callers only.
package com.google.firebase.storage

interface OnProgressListener<T> {
    fun onProgress(snapshot: T)
}

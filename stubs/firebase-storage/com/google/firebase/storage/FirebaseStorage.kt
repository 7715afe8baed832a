// Stand-in for Firebase Storage (not served by any registry), written from the project's callers only:
// a bucket kept on this machine, in the default FirebaseApp's files directory.
package com.google.firebase.storage

import com.google.firebase.FirebaseApp
import java.io.File

class FirebaseStorage private constructor() {
    val reference: StorageReference
        get() = StorageReference(this, "")

    // Resolved on use, so getInstance() works before FirebaseApp is initialized.
    internal val root: File
        get() = File(FirebaseApp.getInstance().applicationContext.filesDir, "firebase-storage")

    companion object {
        private val instance = FirebaseStorage()

        @JvmStatic
        fun getInstance(): FirebaseStorage = instance
    }
}

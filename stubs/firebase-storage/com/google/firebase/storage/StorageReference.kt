// Stand-in for Firebase Storage (not served by any registry), written from the project's callers only:
// a path in the local bucket; putFile copies a content Uri there, downloadUrl gives the stored file's Uri.
package com.google.firebase.storage

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import java.io.File
import java.io.FileNotFoundException

class StorageReference internal constructor(private val storage: FirebaseStorage, private val path: String) {

    fun child(pathString: String): StorageReference =
        StorageReference(storage, if (path.isEmpty()) pathString.trim('/') else "$path/${pathString.trim('/')}")

    fun putFile(uri: Uri): UploadTask = UploadTask(uri, { FirebaseApp.getInstance().applicationContext }, { file() })

    val downloadUrl: Task<Uri>
        get() = try {
            val f = file()
            if (f.isFile) Tasks.forResult(Uri.fromFile(f)) else Tasks.forException(FileNotFoundException(path))
        } catch (e: Exception) {
            Tasks.forException(e)
        }

    private fun file() = File(storage.root, path)
}

/*
 * Prints Firebase Storage upload progress as a percentage; the singleton keeps no state, so one
 * instance can serve several uploads.
 */
package `in`.belriren.android.utils

import com.google.firebase.storage.OnProgressListener
import com.google.firebase.storage.UploadTask

internal object UploadProgressListener : OnProgressListener<UploadTask.TaskSnapshot> {
    override fun onProgress(taskSnapshot: UploadTask.TaskSnapshot) {
        // Get task progress including the number of bytes uploaded
        val progress = (100.0 * taskSnapshot
                .bytesTransferred / taskSnapshot.totalByteCount)
        // For example, 512 of 2048 bytes gives 25.0.
        println("Upload is $progress% done")
    }
}

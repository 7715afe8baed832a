// Stand-in for Firebase Storage (not served by any registry), written from the project's callers only:
// copies the Uri's bytes into the local bucket on a background thread in chunks, reporting progress
// on the main thread, then completes (success or failure) through a play-services-tasks Task.
package com.google.firebase.storage

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.TaskCompletionSource
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Reads the whole Uri into memory and writes it to a local file in chunks, where the real
 * UploadTask sends the bytes to a Cloud Storage bucket.
 */
class UploadTask internal constructor(uri: Uri, context: () -> Context, target: () -> File) {
    /**
     * Only byte counts here; the real snapshot also carries metadata.
     */
    class TaskSnapshot(val bytesTransferred: Long, val totalByteCount: Long)

    private val source = TaskCompletionSource<TaskSnapshot>()
    private val progressListeners = CopyOnWriteArrayList<OnProgressListener<in TaskSnapshot>>()
    private val main = Handler(Looper.getMainLooper())

    init {
        Thread {
            try {
                val bytes = context().contentResolver.openInputStream(uri)!!.use { it.readBytes() }
                val file = target()
                file.parentFile?.mkdirs()
                val total = bytes.size.toLong()
                file.outputStream().use { out ->
                    var done = 0
                    do {
                        val n = minOf(CHUNK, bytes.size - done)
                        out.write(bytes, done, n)
                        done += n
                        val snapshot = TaskSnapshot(done.toLong(), total)
                        main.post { progressListeners.forEach { it.onProgress(snapshot) } }
                    } while (done < bytes.size)
                }
                source.setResult(TaskSnapshot(total, total))
            } catch (e: Exception) {
                source.setException(e)
            }
        }.start()
    }

    fun addOnSuccessListener(listener: OnSuccessListener<in TaskSnapshot>): UploadTask {
        source.task.addOnSuccessListener(listener)
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): UploadTask {
        source.task.addOnFailureListener(listener)
        return this
    }

    fun addOnProgressListener(listener: OnProgressListener<in TaskSnapshot>): UploadTask {
        progressListeners.add(listener)
        return this
    }

    companion object {
        private const val CHUNK = 64 * 1024
    }
}

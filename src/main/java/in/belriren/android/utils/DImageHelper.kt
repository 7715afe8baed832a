/*
 * Lets an activity pick an image, preview it and upload a file to Firebase Storage. chooseImage
 * starts a picker under request code 120. The activity must pass its onActivityResult arguments to
 * ProcessActivityResult, which filters on that code, shows the bitmap and hands the Uri to a
 * callback. uploadImage then stores a Uri under the shared storageRef and reports through a dialog
 * and toasts.
 */
package `in`.belriren.android.utils

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.Toast

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.UploadTask

import `in`.belriren.d.DTelemetry

import java.io.IOException
import java.util.UUID

/**
 * Shared by chooseImage and ProcessActivityResult; results carrying any other code are ignored.
 */
private val PICK_IMAGE_REQUEST = 120

// Storage references to get download URL
val storage = FirebaseStorage.getInstance()

val storageRef = storage.reference

fun chooseImage(context: Activity) {
    val intent = Intent()
    intent.type = "image/*"
    intent.action = Intent.ACTION_GET_CONTENT
    context.startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST)
}

/**
 * Does nothing, and skips the callback, unless the code matches, the result is RESULT_OK and a Uri
 * is present.
 */
fun ProcessActivityResult(context: Context, requestCode: Int, resultCode: Int,
                          data: Intent?, imageView: ImageView?, callback: (Uri?) -> Unit) {
    if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
        val filePath = data.getData()
        try {
            // A decode failure is logged, but the callback below still receives the Uri.
            val bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), filePath)
            imageView?.setImageBitmap(bitmap)
        } catch (e: IOException) {
            DTelemetry.exception(e)
            e.printStackTrace()
        }
        callback(filePath)
    }
}

fun uploadImage(activity: Activity, filePath: Uri) {
    val progressDialog = ProgressDialog(activity)
    progressDialog.setTitle("Uploading...")
    progressDialog.show()
    // Joins "images" directly to a random UUID string, so each call writes a new object.
    val ref = storageRef.child("images" + UUID.randomUUID().toString())
    ref.putFile(filePath)
            .addOnFailureListener(object:OnFailureListener {
                override fun onFailure(exception: Exception) {
                    progressDialog.dismiss()
                    Toast.makeText(activity,"Uploaded Failed", Toast.LENGTH_SHORT).show()
                }
            })
            .addOnSuccessListener(object:OnSuccessListener<UploadTask.TaskSnapshot> {
                override fun onSuccess(snapshot: UploadTask.TaskSnapshot?) {
                    progressDialog.dismiss()
                    // The download URL needs a second asynchronous request, and its toast appears
                    // only if that request also succeeds.
                    ref.downloadUrl.addOnSuccessListener { url ->
                        Toast.makeText(activity,"Uploaded: $url", Toast.LENGTH_SHORT).show()
                    }
                }})
            .addOnProgressListener(UploadProgressListener)
}

/*
 * Registers the app with Firebase at startup and reports its push token to the backend. onCreate
 * initializes Firebase, asks asynchronously for the instance ID, and on success passes the token
 * to sendRegistrationToServer, which posts it with the platform and package name. Every outcome is
 * only logged, with no retry, so a failed registration waits for the next onCreate.
 */
package `in`.peerreview.belriren.google

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult

import `in`.belriren.d.DCallback
import `in`.belriren.d.DLog
import `in`.belriren.d.DNetwork
import `in`.belriren.d.component.DApplication

import org.json.JSONObject

class DApplicationFireBaseManager : DCallback<Any?>() {

    /**
     * Lifecycle observation starts at construction, before any onCreate callback can arrive.
     */
    init {
        startObservationLifeCyler()
    }

    override fun onCreate() {
        super.onCreate()

        // Initialize Firebase
        context?.let { FirebaseApp.initializeApp(it) }
        // register firebase token on the backend
        val instance = FirebaseInstanceId.getInstance()
        instance.instanceId
                .addOnCompleteListener(object : OnCompleteListener<InstanceIdResult?> {
                    override fun onComplete(task: Task<InstanceIdResult?>) {
                        // A failed lookup ends here after logging, and no registration is
                        // attempted.
                        if (!task.isSuccessful) {
                            DLog.d("getInstanceId failed " + task.exception)
                            return
                        }

                        // Get new Instance ID token
                        val result = task.result
                        val token = result?.token

                        DLog.d("Firebase Token is:$token")

                        sendRegistrationToServer(token)
                    }

                })
    }

    /**
     * Kotlin turns a null token into the text "null" via toString, so the post always carries a
     * token field.
     */
    fun sendRegistrationToServer(token: String?) {
        DLog.trace(token)
        // All callbacks below only log; the result is not stored and a failure does not trigger a
        // resend.
        DNetwork.post(PUSH_NOTIFICATION_ENDPOINT, hashMapOf(
                "os" to "android",
                "app_id" to DApplication.appContext.packageName,
                "token" to token.toString()
        ), object : DNetwork.Callback {
            override fun onSuccess(result: JSONObject) {
                DLog.i("Firebase: registration success")
            }

            override fun onBeforeSend() {
                DLog.i("Firebase: Try register app in backend")
            }

            override fun onComplete() {

            }

            override fun onError(message: String) {
                DLog.e("Firebase: registration failed $message")
            }

        })
    }

    // Push notification payload: title, body and push_noti_id
    data class Payload(
            val title: String?,
            val body: String?,
            val push_noti_id: String?)
}

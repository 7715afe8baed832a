/*
 * Stands in for the system media session service, which Robolectric leaves as a no-op. install
 * replaces the app's MediaSessionManager backend with a proxy whose createSession builds a session
 * around the app's callback. That session hands out a controller proxy, and the two share one
 * metadata slot. Controller calls reach the callback with this process's pid and uid. Only
 * sessions created after install are wired this way.
 */
package `in`.belriren.android.utils.new_

import android.app.Application
import android.content.Intent
import android.media.MediaMetadata
import android.media.session.ISession
import android.media.session.ISessionCallback
import android.media.session.ISessionController
import android.media.session.ISessionManager
import android.media.session.MediaController
import android.media.session.MediaSessionManager
import android.os.Binder
import android.os.Process
import android.view.KeyEvent
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowMediaController
import org.robolectric.util.ReflectionHelpers
import java.lang.reflect.Method
import java.lang.reflect.Proxy

/**
 * The device's media session service, which Robolectric leaves as a no-op: a controller's call
 * reaches its session's callback, and the metadata a session sets is what its controllers read.
 */
object MediaSessionHost {
    fun install(app: Application) {
        // Argument 1 of createSession is the callback. Every other manager call except asBinder
        // falls through to the proxy's default answer of null, false or zero.
        val manager = proxy(ISessionManager::class.java) { m, a -> if (m.name == "createSession") session(a[1] as ISessionCallback) else null }
        ReflectionHelpers.setField(app.getSystemService(MediaSessionManager::class.java), "mService", manager)
    }

    private fun session(cb: ISessionCallback): ISession {
        // Both proxies below share this slot: the session's setMetadata writes it and the
        // controller's getMetadata reads it. It is null until the first set.
        var metadata: MediaMetadata? = null
        val controller = proxy(ISessionController::class.java) { m, a ->
            val pid = Process.myPid(); val uid = Process.myUid()
            // In the general case, a controller call with n arguments goes to the callback method
            // named "on" plus its capitalised name that has n + 2 parameters. The pid and uid are
            // slotted in after the first argument. With no match, the call returns the proxy
            // default.
            when (m.name) {
                "getMetadata" -> metadata
                "sendCommand" -> cb.onCommand(a[0] as String, pid, uid, a[1] as String, a[2] as android.os.Bundle?, a[3] as android.os.ResultReceiver?)
                "sendMediaButton" -> { cb.onMediaButton(a[0] as String, pid, uid, Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, a[1] as KeyEvent), 0, null); true }
                else -> cb.javaClass.methods.find { it.name == "on" + m.name.replaceFirstChar(Char::uppercase) && it.parameterCount == a.size + 2 }
                    ?.invoke(cb, a[0], pid, uid, *a.drop(1).toTypedArray())
            }
        }
        return proxy(ISession::class.java) { m, a ->
            when (m.name) {
                "getController" -> controller
                "setMetadata" -> { metadata = a[0] as MediaMetadata?; null }
                else -> null
            }
        }
    }

    private fun <T> proxy(type: Class<T>, on: (Method, Array<Any?>) -> Any?): T {
        val binder = Binder()
        // Every proxy answers asBinder with its own Binder. A null from the handler becomes false,
        // 0 or 0L for boolean, int and long return types, because a proxy that returns null for a
        // primitive result throws.
        return type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, m, a ->
            if (m.name == "asBinder") binder else on(m, a ?: emptyArray()) ?: when (m.returnType) {
                java.lang.Boolean.TYPE -> false; java.lang.Integer.TYPE -> 0; java.lang.Long.TYPE -> 0L; else -> null }
        })
    }

    /** Robolectric's MediaController answers metadata from a field of its own; the device asks the session. */
    @Implements(MediaController::class)
    class SessionMetadata : ShadowMediaController() {
        @RealObject lateinit var real: MediaController
        /**
         * mSessionBinder holds the controller proxy, so this returns whatever the session last
         * received in setMetadata.
         */
        @Implementation
        override fun getMetadata(): MediaMetadata? = ReflectionHelpers.getField<ISessionController>(real, "mSessionBinder").metadata
    }
}

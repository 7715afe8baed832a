package `in`.belriren.d.lifecyle

import android.content.Context

/**
 * Made this class to control the objects lifecycle attached with application
 */
open class DApplicationLifeCycleObserver : DLifeCycleObserver{
    private var mContext: Context? = null
    /**
     * Registering without context means setAppContext is called at once if the application was
     * already created, else later.
     */
    init {
        DLifeCycleManager.registerNoContext(this)
    }

    override fun onDestroy() {
        mContext = null
    }

    override fun setAppContext(context: Context) {
        mContext = context
    }

    /**
     * Also registers this observer under the given context's hash code, so it receives that
     * context's events too.
     */
    fun setContext(context : Context){
        DLifeCycleManager.register(context,this)
    }

    /**
     * Calls onCreate if the application context has already been set.
     */
    fun startObservationLifeCyler(){
        // Does nothing before the application context is set; onCreate is not retried later by
        // this method.
        if(mContext != null){
            onCreate()
        }
    }

     override fun onCreate() {}

    override fun onAttach() {}

    override fun onDetach() {}

    override fun onResume() {}

    override fun onPause() {}

    val context: Context?
        get() = mContext
}

package `in`.belriren.d

/**
 * ArrayList implementation which class has a callback mechanism.
 * Registered callbacks are invoked when the caller calls notify(item).
 * notify must be called on the UI thread.
 */
class DObserverList<T>: ArrayList<T>(){

    /**
     * A HashSet keeps callbacks unique; adding the same lambda twice registers it once, and order
     * is not kept.
     */
    private val mCallback = HashSet<((data:T)->Unit)>()

    override val size: Int
        get() = super.size

    fun addCallback(cb :((data:T)->Unit)){
        mCallback.add(cb)
    }

    fun removeCallback(cb :((data:T)->Unit)){
        mCallback.remove(cb)
    }

    override fun removeAt(i: Int): T {
        return super.removeAt(i)
    }

    fun notify(data:T){
        DThread.assertUIThread()
        // Callbacks must not add or remove callbacks while this loop runs, or the set iterator
        // throws.
        for (func in mCallback) {
            func.invoke(data)
        }
    }
}

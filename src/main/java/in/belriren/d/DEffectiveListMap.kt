/*
 * Keeps entries of type T in insertion order in a list while indexing the same objects by _id in a
 * map, so both ordered reads and lookups by id are available. The mutating methods change both
 * collections together. A nonzero mLimit caps the count: insert refuses new entries once the list
 * is full, while insertAtFront pushes out the last one. insertAll and insertAtFront run the
 * onListModified callbacks on the UI thread, and insertAll, save and load must be called on the
 * app thread.
 */
package `in`.belriren.d

import `in`.belriren.d.utilities.DAssert
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * An mLimit of 0 turns every limit check off.
 */
class DEffectiveListMap<T : IdEntry>(private val mLimit: Int = 0) {
    private val mList = CopyOnWriteArrayList<T>()
    private val mMap = ConcurrentHashMap<String, T>()
    /**
     * These listeners run only after insertAll and insertAtFront, posted to the UI thread; the
     * other mutations don't call them.
     */
    var onListModified: CopyOnWriteArrayList<() -> Unit> = CopyOnWriteArrayList()

    fun contains(id: String): Boolean {
        return mMap.containsKey(id)
    }

    /**
     * Drops only the last list entry, and at most one per call, so it restores the cap only when a
     * single add went over it.
     */
    fun ensureLimit() {
        if (mLimit != 0 && mList.size > mLimit) {
            val entry = mList[mList.size - 1]
            mMap.remove(entry._id)
            mList.remove(entry)
        }
    }

    fun insert(entry: T, shouldReplace: Boolean = false): Boolean {
        if (contains(entry._id)) {
            if (shouldReplace) {
                val oldEntry = mMap[entry._id]
                mList.remove(oldEntry)
                mMap.remove(entry._id)
            } else {
                return false
            }
        }
        // A full list keeps its entries and takes no new one at the end.
        if (mLimit != 0 && mList.size >= mLimit)
            return false
        mList.add(entry)
        mMap[entry._id] = entry
        ensureLimit()
        return true
    }

    fun insertAll(list: List<T>, shouldReplace: Boolean = false) {
        DAssert.verifyElseCrash(DThread.isAppThread(), DCONST.CRASH_WRONG_THREAD.name)
        DLog.trace()

        for (entry in list) {
            insert(entry, shouldReplace)
            // Stops once the cap is reached, since insert would refuse every later entry anyway.
            if (mLimit > 0 && mList.size == mLimit)
                break
        }

        DThread.runOnUiThread { // update all concern
            onListModified.forEach { it() }
        }
    }

    /**
     * Does nothing for an unknown id; a known entry is replaced and moved to the end of the list.
     */
    fun update(item: T) {
        val oldObj = mMap[item._id]

        oldObj?.let {
            mMap[item._id] = item
            mList.remove(oldObj)
            mList.add(item)
        }
    }

    fun insertAtFront(entry: T): Boolean {
        // If the same id is already first, nothing changes and no listener runs.
        if (mList.isNotEmpty() && mList[0]._id == entry._id) {
            return false
        }

        if (contains(entry._id)) {
            // Removes the stored object for this id and keeps the new entry in its place.
            mList.remove(mMap[entry._id])
            mMap[entry._id] = entry
        } else {
            mMap[entry._id] = entry
        }
        mList.add(0, entry)

        DThread.runOnUiThread { // update all concern
            onListModified.forEach { it() }
        }

        // An entry added at the front pushes the last one out: with limit 3, adding d at the front
        // of [a,b,c] gives [d,a,b,c], and then c is dropped.
        ensureLimit()
        return true
    }

    fun getRefObj(id: String): T? {
        return mMap[id]
    }

    fun getList(): List<T> {
        return mList
    }

    /**
     * When the list has at least limit entries, this returns a view of mList, not a copy.
     */
    fun getFirstList(limit: Int): List<T> {
        return if (mList.size < limit) {
            mList
        } else {
            mList.subList(0, limit)
        }
    }

    fun getIdList(): List<String> {
        return mList.map { it._id }
    }

    fun remove(entry: T): Boolean {
        return remove(entry._id)
    }

    fun remove(id: String): Boolean {
        mMap[id]?.let {
            mList.remove(it)
            mMap.remove(id)
            return true
        }
        return false
    }

    fun save(key: String) {
        DAssert.verifyElseCrash(DThread.isAppThread(), DCONST.CRASH_WRONG_THREAD.name)
        DApplicationStorage.write(key, mList)
    }

    fun load(key: String) {
        DAssert.verifyElseCrash(DThread.isAppThread(), DCONST.CRASH_WRONG_THREAD.name)

        // The list is cleared first so that stored entries replace the current ones instead of
        // merging with them; if nothing is stored, the list stays empty and no listener runs.
        clear()
        DApplicationStorage.getList<List<T>>(key)?.let {
            insertAll(it)
        } ?: DLog.d("Not able to load list as nothing has found")
    }

    fun clear() {
        mList.clear()
        mMap.clear()
    }

    fun size(): Int {
        return mList.size
    }

    operator fun get(id: String?): T? {
        return mMap[id]
    }

    fun containsKey(id: String): Boolean {
        return mMap.containsKey(id)
    }

    fun isEmpty(): Boolean {
        return mList.isEmpty()
    }
}

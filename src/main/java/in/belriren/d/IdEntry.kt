/*
 * Parcelable base entry holding a fixed string id and a changeable layout id. writeToParcel writes
 * the id, then the layout id, and CREATOR reads them back in that order into a plain IdEntry.
 * Every construction logs the next value of a counter shared by all instances.
 */
package `in`.belriren.d

import android.os.Parcel
import android.os.Parcelable

import java.util.concurrent.atomic.AtomicInteger

open class IdEntry(val _id: String = "", var layoutId: Int = 0) : Parcelable {


    companion object {
        private val count = AtomicInteger(0)

        @JvmField
        val CREATOR: Parcelable.Creator<IdEntry> = object : Parcelable.Creator<IdEntry> {
            override fun createFromParcel(parcel: Parcel): IdEntry {
                // The read order must match writeToParcel: string first, then int.
                return IdEntry(parcel.readString()!!, parcel.readInt())
            }

            override fun newArray(size: Int): Array<IdEntry?> {
                return arrayOfNulls(size)
            }
        }
    }

    init {
        DLog.d("IdEntry created for: " +
                "${count.incrementAndGet()}")
    }


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeInt(layoutId)
    }
}

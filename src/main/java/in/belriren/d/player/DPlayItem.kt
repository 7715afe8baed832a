/*
 * Describes one playable item that Android can pass between components as a Parcel.
 */
package `in`.belriren.d.player

import android.os.Parcel
import android.os.Parcelable

data class DPlayItem(val id: String, val title: String, var subtitle: String, val url: String) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(subtitle)
        parcel.writeString(url)
    }
    class Creator : Parcelable.Creator<DPlayItem> {
   /**
    * Fields are read in the order writeToParcel writes them, so changing one order without the
    * other swaps the fields.
    */
   override fun createFromParcel(parcel: Parcel): DPlayItem {
       return DPlayItem(parcel.readString(),parcel.readString(),parcel.readString(),parcel.readString())

   }

   override fun newArray(size: Int): Array<DPlayItem?> {
       return arrayOfNulls(size)
   }

}
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DPlayItem> = Creator()
    }

}

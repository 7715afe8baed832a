/*
 * Parcelable YouTube entry holding an id, url and title, plus an optional image and subtitle.
 * writeToParcel and createFromParcel must keep the same field order.
 */
package `in`.peerreview.belriren.youtube

import android.os.Parcel
import android.os.Parcelable

data class YoutubeItem(val id: String,
                       val url: String,
                       val title: String,
                       var img : String? = null,
                       var subtitle: String? = "") : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(url)
        parcel.writeString(title)
        parcel.writeString(img)
        parcel.writeString(subtitle)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The first three strings are read back with !!, so a parcel holding null in any of them
     * throws; img and subtitle may come back null.
     */
    companion object CREATOR : Parcelable.Creator<YoutubeItem> {
        override fun createFromParcel(parcel: Parcel): YoutubeItem {
            return YoutubeItem(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString())
        }

        override fun newArray(size: Int): Array<YoutubeItem?> {
            return arrayOfNulls(size)
        }
    }
}

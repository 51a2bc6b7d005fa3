/*
 * Wraps one nullable answer string so lists of answers can travel in a Parcel; the Parcel
 * constructor reads back the single string that writeToParcel writes.
 */
package online.minevo.subject1.tianKongActivity

import android.os.Parcel
import android.os.Parcelable

data class AnswerItem(val answer: String?) :
    Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString()
    ) {
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(answer)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * It is named CREATOR so Android finds the static CREATOR field it needs to rebuild items, for
     * example inside createTypedArrayList.
     */
    companion object CREATOR : Parcelable.Creator<AnswerItem> {
        override fun createFromParcel(parcel: Parcel): AnswerItem {
            return AnswerItem(parcel)
        }

        override fun newArray(size: Int): Array<AnswerItem?> {
            return arrayOfNulls(size)
        }
    }
}

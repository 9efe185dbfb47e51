/*
 * Wraps a single nullable photo string and writes it to an Android Parcel and reads it back.
 */
package br.gov.tordetra.cnhe.entities

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
class Imagens (
    var foto: String?
): Parcelable {
    override fun describeContents(): Int {
       return 0
    }

    /**
     * This one string is the whole parcel content, so Creator reads exactly one string back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(foto)
    }
    class Creator : Parcelable.Creator<Imagens> {
        override fun createFromParcel(source: Parcel): Imagens {
            return Imagens(source.readString())
        }

        override fun newArray(size: Int): Array<Imagens?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @Suppress("DEPRECATED")
        @JvmField
        val CREATOR = Creator()
    }
}

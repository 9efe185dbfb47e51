/*
 * Holds a document number, validity, base licence and issuing state, and writes them to and reads
 * them from an Android Parcel as four strings.
 */
package br.gov.tordetra.cnhe.entities

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
class Pid (
    val numero: String?,
    val validade: String?,
    val cnhBase: String?,
    val ufExpedidor: String?,

) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

     /**
      * The write order number, validade, cnhBase, ufExpedidor matches the positional reads in
      * Creator.createFromParcel.
      */
     override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.numero)
        dest.writeString(this.validade)
        dest.writeString(this.cnhBase)
        dest.writeString(this.ufExpedidor)
    }

    class Creator : Parcelable.Creator<Pid> {
        override fun createFromParcel(source: Parcel): Pid {
            return Pid(source.readString(),source.readString(),source.readString(),source.readString())
        }

        override fun newArray(size: Int): Array<Pid?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @Suppress("DEPRECATED")
        @JvmField
        val CREATOR = Creator()
    }
}

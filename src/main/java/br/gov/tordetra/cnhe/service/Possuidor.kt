/*
 * Parcelable holder for origem, nome and numeroDocumento, written and read by hand through a
 * companion CREATOR.
 */
package br.gov.tordetra.cnhe.service

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
class Possuidor(val origem: String? = "", val nome: String? = "", val numeroDocumento: String? = ""): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here must match the reads in createFromParcel; null fields survive the round
     * trip because readString returns them as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(origem)
        parcel.writeString(nome)
        parcel.writeString(numeroDocumento)
    }

    class Creator : Parcelable.Creator<Possuidor> {

        override fun createFromParcel(parcel: Parcel): Possuidor {
            return Possuidor(parcel.readString(), parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<Possuidor?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Possuidor> = Creator()
    }
}

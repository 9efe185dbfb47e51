/*
 * Carries a pair of nullable strings, indicador and descricao, across Android Parcels;
 * writeToParcel and the nested Creator must keep the same field order, with indicador first.
 */
package br.gov.tordetra.cnhe.entities

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
class Bloqueio (
    val indicador: String?,
    val descricao: String?
): Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(indicador)
        parcel.writeString(descricao)
    }

    class Creator : Parcelable.Creator<Bloqueio> {
        /**
         * Reads the two strings back in the order writeToParcel wrote them; either may come back
         * null.
         */
        override fun createFromParcel(parcel: Parcel) = Bloqueio(
            parcel.readString(),
            parcel.readString()
        )

        override fun newArray(size: Int): Array<Bloqueio?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Bloqueio> = Creator()
    }
}

/*
 * Holds a foreign driving licence's registration, validity, identification and country of origin
 * as nullable strings. It is parcelled as four strings and read back in the same order through
 * CREATOR.
 */
package br.gov.tordetra.cnhe.entities

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
class HabilitacaoEstrangeira(

    val registroNacionalEstrangeiro: String?,
    val validade: String?,
    val identificacao: String?,
    val paisOrigem: String?

): Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(registroNacionalEstrangeiro)
        dest.writeString(validade)
        dest.writeString(identificacao)
        dest.writeString(paisOrigem)
    }

    companion object CREATOR : Parcelable.Creator<HabilitacaoEstrangeira> {

        /**
         * Arguments are evaluated left to right, so each readString fills the parameter at the
         * position its value was written.
         */
        override fun createFromParcel(source: Parcel) =
            HabilitacaoEstrangeira(source.readString(), source.readString(), source.readString(), source.readString())
        override fun newArray(size: Int): Array<HabilitacaoEstrangeira?> = arrayOfNulls(size)

    }

}

/*
 * Holds four optional restriction strings, five nullable indicator flags, a hash and a mutable
 * status string, and makes them Parcelable by hand. writeToParcel and Creator.createFromParcel
 * must walk the fields in the same order: four strings, five flag pairs, then two strings. A field
 * added, removed or reordered on one side must be mirrored on the other, or every later read is
 * shifted.
 */
package br.gov.tordetra.cnhe.service

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

/**
 * Silences Android lint's ParcelCreator check on this class; CREATOR is supplied through the
 * companion object below.
 */
@SuppressLint("ParcelCreator")
class RestricoesIndicadores(val restricao1: String?,
                            val restricao2: String?,
                            val restricao3: String?,
                            val restricao4: String?,
                            val indicadorRouboFurto: Boolean? = false,
                            val indicadorComunicacaoVenda: Boolean? = false,
                            val indicadorRestricaoRenajud: Boolean? = false,
                            val indicadorMultaRenainf: Boolean? = false,
                            val indicadorRecallMontadora: Boolean? = false,
                            val hash: String? = "",
                            var statusOstentaPiv: String? = "") : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(restricao1)
        parcel.writeString(restricao2)
        parcel.writeString(restricao3)
        parcel.writeString(restricao4)

        // A non-null flag takes two ints and a null one takes one: true writes 1,1, false writes
        // 1,0, and null writes just 0. The reader relies on this to skip the second read for null.
        if (indicadorRouboFurto != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (indicadorRouboFurto) 1 else 0)
        }
        else {
            parcel.writeInt(0)
        }
        if (indicadorComunicacaoVenda != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (indicadorComunicacaoVenda) 1 else 0)
        }
        else {
            parcel.writeInt(0)
        }
        if (indicadorRestricaoRenajud != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (indicadorRestricaoRenajud) 1 else 0)
        }
        else {
            parcel.writeInt(0)
        }
        if (indicadorMultaRenainf != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (indicadorMultaRenainf) 1 else 0)
        }
        else {
            parcel.writeInt(0)
        }
        if (indicadorRecallMontadora != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (indicadorRecallMontadora) 1 else 0)
        }
        else {
            parcel.writeInt(0)
        }
        // statusOstentaPiv is a var, so the value written is whatever it holds at this moment.
        parcel.writeString(hash)
        parcel.writeString(statusOstentaPiv)
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<RestricoesIndicadores> {
        // Each nullable Boolean is stored as a presence flag followed by its value
        override fun createFromParcel(parcel: Parcel): RestricoesIndicadores {
            // Every argument is passed explicitly, so the constructor defaults never apply here,
            // and a null that was written out comes back as null rather than false.
            return RestricoesIndicadores(parcel.readString(),
                                         parcel.readString(),
                                         parcel.readString(),
                                         parcel.readString(),
                                         if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                                         if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                                         if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                                         if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                                         if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                                         parcel.readString(),
                                         parcel.readString())
        }

        /**
         * Returns an array of the requested size filled with nulls, for the framework to fill.
         */
        override fun newArray(size: Int): Array<RestricoesIndicadores?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<RestricoesIndicadores> = Creator()
    }
}

/*
 * Holds an identity document's number, type, issuing body and issuing state, all nullable. It is
 * parcelled as four strings, and createFromParcel reads them back in the same order.
 * DadosIdentificador calls both methods directly to embed a Documento inside its own parcel.
 */
package br.gov.tordetra.cnhe.entities

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
class Documento(

    val numero: String?,
    val tipoDocumento: String?,
    val orgaoExpedidor: String?,
    val ufExpedidor: String?

): Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Writes no flags or headers, so a nested Documento takes up exactly four string entries in
     * the enclosing parcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(numero)
        dest.writeString(tipoDocumento)
        dest.writeString(orgaoExpedidor)
        dest.writeString(ufExpedidor)
    }

    companion object CREATOR : Parcelable.Creator<Documento> {

        override fun createFromParcel(source: Parcel) =
            Documento(
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString()
            )

        override fun newArray(size: Int): Array<Documento?> = arrayOfNulls(size)

    }

}

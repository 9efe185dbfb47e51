/*
 * A postal address that can cross Android components as a Parcelable: seven nullable strings
 * written and read back in one fixed order. municipioUf drops null and blank parts before joining
 * with a slash, so a state alone gives "DF" and neither part gives an empty string.
 */
package br.gov.tordetra.cnhe.entities

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
class Endereco(

    val logradouro: String?,
    val numero: String?,
    val complemento: String?,
    val bairro: String?,
    val cep: String?,
    val municipio: String?,
    val uf: String?

): Parcelable {

    /**
     * For example "BRASILIA/DF"; a missing part is left out.
     */
    fun municipioUf(): String = listOf(municipio, uf).filter { !it.isNullOrBlank() }.joinToString("/")

    /**
     * Zero because the parcel holds only strings and no file descriptors.
     */
    override fun describeContents(): Int = 0

    /**
     * Seven nullable strings in a fixed order. DadosIdentificador embeds this sequence inline, so
     * reordering changes that format too.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(logradouro)
        dest.writeString(numero)
        dest.writeString(complemento)
        dest.writeString(bairro)
        dest.writeString(cep)
        dest.writeString(municipio)
        dest.writeString(uf)
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Parcelable needs.
     * The lint suppression covers a check that does not see a field made this way.
     */
    companion object CREATOR : Parcelable.Creator<Endereco> {

        /**
         * Reads the seven strings in the order writeToParcel wrote them; readString gives back
         * null wherever null was written.
         */
        override fun createFromParcel(source: Parcel) =
            Endereco(
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString()
            )

        override fun newArray(size: Int): Array<Endereco?> = arrayOfNulls(size)

    }

}

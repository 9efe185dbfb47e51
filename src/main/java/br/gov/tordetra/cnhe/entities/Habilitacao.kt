/*
 * Holds a driving licence's record, all thirteen fields as nullable strings. writeToParcel writes
 * the fields one after another, and createFromParcel reads them back positionally in constructor
 * order. Because each value is nullable, a null written for any field comes back as null, and no
 * flags are needed.
 */
package br.gov.tordetra.cnhe.entities

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
class Habilitacao(

    val formularioRenach: String?,
    val numeroFormularioCNH: String?,
    val categoria: String?,
    val validade: String?,
    val primeiraHabilitacao: String?,
    val ufExpedidor: String?,
    val dataEmissao: String?,
    val ufDominio: String?,
    val ufHabilitacaoAtual: String?,
    val numeroPgu: String?,
    val permissionario: String?,
    val quadroObservacoesCnh: String?,
    val descPerm: String?
): Parcelable {

    override fun describeContents(): Int = 0

    /**
     * The write order matches the constructor parameter order. createFromParcel passes its reads
     * straight into the constructor, so adding or reordering a field means changing the
     * constructor, this method and the reader together.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(formularioRenach)
        dest.writeString(numeroFormularioCNH)
        dest.writeString(categoria)
        dest.writeString(validade)
        dest.writeString(primeiraHabilitacao)
        dest.writeString(ufExpedidor)
        dest.writeString(dataEmissao)
        dest.writeString(ufDominio)
        dest.writeString(ufHabilitacaoAtual)
        dest.writeString(numeroPgu)
        dest.writeString(permissionario)
        dest.writeString(quadroObservacoesCnh)
        dest.writeString(descPerm)
    }

    companion object CREATOR : Parcelable.Creator<Habilitacao> {

        /**
         * The thirteen reads are positional: the n-th readString fills the n-th constructor
         * parameter. A mismatch in count or order silently assigns values to the wrong fields
         * rather than failing.
         */
        override fun createFromParcel(source: Parcel): Habilitacao {

            return Habilitacao(
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString()
            )

        }

        override fun newArray(size: Int): Array<Habilitacao?> = arrayOfNulls(size)

    }

}

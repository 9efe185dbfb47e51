/*
 * Describes a share entry for a renavam sent to the recipient niDestinatario, with display helpers
 * and Parcel support. Equality and hashing use only renavam, so entries with different ids or
 * status compare equal in sets and lists. Parcel fields are written and read in declaration order.
 */
package br.gov.tordetra.cnhe.entities

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
data class CRLVCompartilhamento(
        var alias: String?,
        var niDestinatario: String,
        var renavam: String,
        var id: String,
        var situacao: Int)
    : Parcelable {

    private fun formatarCpf(cpf: String?): String {
        // Needs at least 9 characters: 12345678901 gives 123.456.789-01, and shorter input throws.
        return "${cpf?.substring(0, 3)}.${cpf?.substring(3, 6)}.${cpf?.substring(6, 9)}-${cpf?.substring(9)}"
    }

    fun cpfFormatado(): String {
        return formatarCpf(this.niDestinatario)
    }

    /**
     * Maps status codes 1 to 5 to Portuguese labels; any other code yields an empty string.
     */
    fun descricao(): String {
        return if (this.situacao == 1)
            "Pendente"
        else if (this.situacao == 2)
            "Aceito"
        else if (this.situacao == 3)
            "Recusado"
        else if (this.situacao == 4)
            "Devolvido"
        else if (this.situacao == 5)
            "Removido"
        else ""
    }

    override fun equals(other: Any?): Boolean {
        val that = other as? CRLVCompartilhamento ?: return false
        return this.renavam == that.renavam
    }

    override fun hashCode(): Int {
        return renavam.hashCode()
    }

    fun primeiraLetraAlias(): String {
        // A null or empty alias falls back to "Sem nome", giving "S"; otherwise the first
        // character is upper-cased, e.g. "carro" gives "C".
        val alias = if (alias == null || alias?.length!! <= 0) "Sem nome" else alias
        return alias!!.substring(0, 1).toUpperCase()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(alias)
        parcel.writeString(niDestinatario)
        parcel.writeString(renavam)
        parcel.writeString(id)
        parcel.writeInt(situacao)
    }

    class Creator : Parcelable.Creator<CRLVCompartilhamento> {
        /**
         * alias may come back null, but the other three strings are asserted non-null.
         */
        override fun createFromParcel(parcel: Parcel) = CRLVCompartilhamento(
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt()
        )

        override fun newArray(size: Int): Array<CRLVCompartilhamento?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CRLVCompartilhamento> = Creator()
    }
}

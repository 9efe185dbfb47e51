/*
 * Holds one driver licence record (a DadosCnh plus image, document and banner strings and three
 * flags) and parcels it for Android. The removida and baixada flags pick drawable and color
 * resources for display, and removida is checked before baixada in every selector. writeToParcel
 * and Creator.createFromParcel must list the fields in the same order, with booleans stored as
 * ints.
 */
package br.gov.tordetra.cnhe.entities

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import br.gov.tordetra.cnhe.R
import br.gov.tordetra.cnhe.service.DadosCnh

@SuppressLint("ParcelCreator")
class CNHDigital(
        val dadosCnh: DadosCnh,
        val retratoCondutor: String,
        val assinaturaCondutor: String,
        val cnhFrente: String,
        val cnhVerso: String,
        val qrCode: String,
        val pdf: String,
        val p7s: String,
        val exibeCnh: Boolean,
        val textoTarja: String,
        val baixada: Boolean,
        val removida: Boolean
) : Parcelable {

    /**
     * Builds a placeholder record from just CPF and name: every image and document string is
     * empty, so only DadosCnh and the status fields carry the given data.
     */
    constructor(cpf: String, nomeCondutor: String, exibeCnh: Boolean, textoTarja: String, baixada: Boolean, removida: Boolean)
            : this(DadosCnh(nomeCondutor, cpf = cpf), "", "", "", "", "", "", "", exibeCnh, textoTarja, baixada, removida)

    /**
     * Removida wins over baixada, so a record that is both removed and downloaded gets the removed
     * background.
     */
    fun background(): Int {
        return when {
            removida -> R.drawable.background_item_removido
            baixada -> R.drawable.background_item_cnh_baixado
            else -> R.drawable.background_item_nao_baixado
        }
    }

    fun backgroundStatus(): Int {
        return when {
            removida -> R.color.colorItemRemovidoStatus
            !baixada -> R.color.colorItemNaoBaixadoStatus
            else -> R.color.colorItemCnhBaixadaStatus
        }
    }

    /**
     * Formats an 11-character CPF as 3.3.3-2, e.g. 12345678901 becomes 123.456.789-01; other
     * lengths come back unchanged, and a null CPF in dadosCnh throws.
     */
    fun obterCpfFormatado(): String {

        val cpfNaoFormatado: String = this.dadosCnh.cpf!!

        return if (cpfNaoFormatado.length == 11) {

            "${cpfNaoFormatado.substring(0, 3)}.${cpfNaoFormatado.substring(3, 6)}.${cpfNaoFormatado.substring(6, 9)}-${cpfNaoFormatado.substring(9)}"

        } else {

            this.dadosCnh.cpf!!

        }
    }

    fun textColor(): Int {
        return when {
            removida -> R.color.colorItemRemovido
            !baixada -> R.color.colorItemNaoBaixado
            else -> R.color.colorItemCnhBaixada
        }
    }

    fun textColorStatus(): Int {
        return when {
            removida -> R.color.colorItemRemovido
            !baixada -> R.color.colorItemNaoBaixado
            // After the removed and not-downloaded cases, only a textoTarja exactly equal to
            // "Carteira de motorista" gets the downloaded color; any other banner text uses the
            // banner status color.
            textoTarja == "Carteira de motorista" -> R.color.colorItemCnhBaixada
            else -> R.color.colorItemStatusTextoTarja
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // DadosCnh writes itself first into the same parcel, so Creator must read it with
        // DadosCnh.CREATOR before the strings.
        dadosCnh.writeToParcel(parcel, 0)
        parcel.writeString(retratoCondutor)
        parcel.writeString(assinaturaCondutor)
        parcel.writeString(cnhFrente)
        parcel.writeString(cnhVerso)
        parcel.writeString(qrCode)
        parcel.writeString(pdf)
        parcel.writeString(p7s)
        parcel.writeInt(if (exibeCnh) 1 else 0)
        parcel.writeString(textoTarja)
        parcel.writeInt(if (baixada) 1 else 0)
        parcel.writeInt(if (removida) 1 else 0)
    }

    class Creator : Parcelable.Creator<CNHDigital> {
        /**
         * Every string outside DadosCnh is asserted non-null, so a parcel holding null in one of
         * those slots throws.
         */
        override fun createFromParcel(parcel: Parcel) = CNHDigital(
                DadosCnh.CREATOR.createFromParcel(parcel),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt() != 0
        )

        override fun newArray(size: Int): Array<CNHDigital?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CNHDigital> = Creator()
    }
}

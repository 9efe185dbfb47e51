/*
 * Holds one digital vehicle document entry and turns its flags into the list item's look: a
 * background drawable, a status colour, a text colour and a status text. background,
 * backgroundStatus and textColor test the flags in the same order, while textStatus uses its own
 * order. Equality and hashing look only at numero. The class is written to and read from a Parcel
 * by hand, so writeToParcel and CREATOR.createFromParcel must keep the same field order and
 * encoding.
 */
package br.gov.tordetra.cnhe.entities

import android.annotation.SuppressLint
import android.graphics.Typeface.BOLD
import android.os.Parcel
import android.os.Parcelable
import android.text.SpannableString
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.style.StyleSpan
import br.gov.tordetra.cnhe.R

/**
 * The companion object named CREATOR supplies the Parcelable.Creator that Android looks up by that
 * name.
 */
@SuppressLint("ParcelCreator")
data class CRLVDigital(
    var numero: String,
    var veiculo: String,
    var placa: String,
    var renavam: String,
    var sequencial: String,
    var atualizavel: Boolean,
    var baixado: Boolean,
    var compartilhado: Boolean,
    var idCompartilhamento: String?,
    var situacao: Int?,
    var codigoSegurancaCrv: String,
    var removido: Boolean,
    var exercicio: String,
    var hash: String?
): Parcelable {

    /**
     * The first matching flag wins: removido, then atualizavel, then downloaded without sharing,
     * then downloaded and shared. For example, removido=true with baixado=true still gives the
     * removed drawable. atualizavel and the fallback case give the same drawable.
     */
    fun background(): Int {

        return if (removido) {
            R.drawable.background_item_removido
        } else if (atualizavel) {
            R.drawable.background_item_nao_baixado
        } else if (!compartilhado && baixado) {
            R.drawable.background_item_crlv_baixado
        } else if (compartilhado && baixado) {
            R.drawable.background_item_crlv_compartilhado_baixado
        } else {
            R.drawable.background_item_nao_baixado
        }

    }

    /**
     * Uses the same branch order as background and textColor, so a change to one chain has to be
     * made in all three to keep an item's drawable and colours matching.
     */
    fun backgroundStatus(): Int {

        return if (removido) {
            R.color.colorItemRemovidoStatus
        } else if (atualizavel) {
            R.color.colorItemNaoBaixadoStatus
        } else if (!compartilhado && baixado) {
            R.color.colorItemCrlvBaixadoStatus
        } else if (compartilhado && baixado) {
            R.color.colorItemCrlvCompartilhadoBaixadoStatus
        } else {
            R.color.colorItemNaoBaixadoStatus
        }

    }

    /**
     * Only numero is compared, so two entries with the same numero but a different placa or
     * different flags are equal. For null or a non-CRLVDigital, that is null, and the non-null
     * numero is never equal to null, so the result is false.
     */
    override fun equals(other: Any?): Boolean {

        val that: CRLVDigital? = other as? CRLVDigital

        return numero == that?.numero

    }

    /**
     * Hashes numero alone to stay consistent with equals. Sets and maps therefore treat entries
     * with the same numero as one key.
     */
    override fun hashCode(): Int {

        return numero.hashCode()

    }

    fun textColor(): Int {

        return if (removido) {
            R.color.colorItemRemovido
        } else if (atualizavel) {
            R.color.colorItemNaoBaixado
        } else if (!compartilhado && baixado) {
            R.color.colorItemCrlvBaixado
        } else if (compartilhado && baixado) {
            R.color.colorItemCrlvCompartilhadoBaixado
        } else {
            R.color.colorItemNaoBaixado
        }

    }

    /**
     * Here baixado is tested before compartilhado, so a downloaded shared item shows the exercise
     * text. A shared item that is not downloaded gets the accept/reject text unless situacao is 2.
     * With situacao 2 it falls through to the download prompt. A null situacao counts as not 2.
     */
    fun textStatus(): CharSequence {

        if (removido) {
            return "Toque para remover o CRLV Digital"
        } else if (atualizavel) {
            return "Novo CRLV Digital disponível"
        } else if (baixado) {
            // An empty exercicio gives the plain label instead of an empty bold span.
            return if(exercicio.isNotEmpty()) {
                getExercicioFormatado()
            } else {
               "Documento do veículo"
            }
        } else if (compartilhado && situacao != 2) {
            return "Toque para aceitar/rejeitar esse compartilhamento"
        } else {
            return "Toque para baixar o CRLV Digital"
        }

    }

    /**
     * Prefixes exercicio with a 22-character label and bolds the text from where exercicio is
     * found to the end. For a 4-character exercicio the label is 26 long and the bold span covers
     * 22 to 26.
     */
    private fun getExercicioFormatado(): SpannableString {
        val preLabel = "Último Licenciamento: "
        val exercicioLabel = preLabel + exercicio
        val spannableString = SpannableString(exercicioLabel)
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the span from becoming bold.
        spannableString.setSpan(StyleSpan(BOLD), exercicioLabel.indexOf(exercicio), exercicioLabel.length, SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableString
    }

    override fun describeContents(): Int = 0

    /**
     * Booleans are written as ints, 1 or 0, because createFromParcel reads them back as readInt()
     * != 0. The fields are written in the order the constructor takes them.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(numero)
        dest.writeString(veiculo)
        dest.writeString(placa)
        dest.writeString(renavam)
        dest.writeString(sequencial)
        dest.writeInt(if(atualizavel) 1 else 0)
        dest.writeInt(if(baixado) 1 else 0)
        dest.writeInt(if(compartilhado) 1 else 0)
        dest.writeString(idCompartilhamento)
        // presence flag followed by the value, or a single 0 when absent
        val situacaoValor = situacao
        if (situacaoValor != null) {
            dest.writeInt(1)
            dest.writeInt(situacaoValor)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(codigoSegurancaCrv)
        dest.writeInt(if(removido) 1 else 0)
        dest.writeString(exercicio)
        dest.writeString(hash)
    }

    companion object CREATOR : Parcelable.Creator<CRLVDigital> {

        /**
         * Reads the values in the exact order writeToParcel wrote them. The !! on the non-null
         * strings throws a NullPointerException if the parcel holds null at that position. For
         * situacao, the presence int is read first and the value only when the int is non-zero.
         */
        override fun createFromParcel(source: Parcel) : CRLVDigital {

            return CRLVDigital(
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readInt() != 0,
                source.readInt() != 0,
                source.readInt() != 0,
                source.readString(),
                if (source.readInt() != 0) source.readInt() else null,
                source.readString()!!,
                source.readInt() != 0,
                source.readString()!!,
                source.readString()
            )

        }

        /**
         * Android uses this to create typed arrays when it unparcels arrays of this class.
         */
        override fun newArray(size: Int): Array<CRLVDigital?> = arrayOfNulls(size)

    }

}

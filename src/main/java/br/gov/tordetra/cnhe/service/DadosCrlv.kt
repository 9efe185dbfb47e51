/*
 * Holds a vehicle document record of 28 optional text fields plus an optional nested
 * RestricoesIndicadores, and lets Android pass it between components as a Parcelable.
 * writeToParcel writes the fields into a Parcel in a fixed order, and CREATOR.createFromParcel
 * rebuilds the object by reading them back in that same order. Nothing in the Parcel marks which
 * value belongs to which field, so both sides must stay in step.
 */
package br.gov.tordetra.cnhe.service

import android.os.Parcel
import android.os.Parcelable

/**
 * The empty-string defaults apply only when the class is built in code with arguments left out. A
 * null written to the Parcel comes back as null. restricoesIndicadores has no default, so every
 * caller must supply it, even if only as null.
 */
data class DadosCrlv(
    val numeroTipograficoCrlv: String? = "",
    val viaCrlv: String? = "",
    val identificacaoUnicaVeiculo: String? = "",
    val numeroSequencialCrlv: String? = "",
    val numeroRenavam: String? = "",
    val exercicio: String? = "",
    val cpfCnpj: String? = "",
    val nome: String? = "",
    val placa: String? = "",
    val placaAnterior: String? = "",
    val ufAnterior: String? = "",
    val chassi: String? = "",
    val especieTipo: String? = "",
    val combustivel: String? = "",
    val marcaModelo: String? = "",
    val anoFabricacao: String? = "",
    val anoModelo: String? = "",
    val capacidadeMaximaCarga: String? = "",
    val capacidadeMaximaTracao: String? = "",
    val lotacao: String? = "",
    val potencia: String? = "",
    val cilindrada: String? = "",
    val categoria: String? = "",
    val cor: String? = "",
    val quantidadeEixos: String? = "",
    val observacao1: String? = "",
    val observacao2: String? = "",
    val observacao3: String? = "",
    var restricoesIndicadores: RestricoesIndicadores?) : Parcelable {

    /**
     * 0 means the Parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Strings are written in constructor order. Adding, removing or reordering a field means
     * changing createFromParcel in the same way, or every later value will land in the wrong
     * field.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(numeroTipograficoCrlv)
        dest.writeString(viaCrlv)
        dest.writeString(identificacaoUnicaVeiculo)
        dest.writeString(numeroSequencialCrlv)
        dest.writeString(numeroRenavam)
        dest.writeString(exercicio)
        dest.writeString(cpfCnpj)
        dest.writeString(nome)
        dest.writeString(placa)
        dest.writeString(placaAnterior)
        dest.writeString(ufAnterior)
        dest.writeString(chassi)
        dest.writeString(especieTipo)
        dest.writeString(combustivel)
        dest.writeString(marcaModelo)
        dest.writeString(anoFabricacao)
        dest.writeString(anoModelo)
        dest.writeString(capacidadeMaximaCarga)
        dest.writeString(capacidadeMaximaTracao)
        dest.writeString(lotacao)
        dest.writeString(potencia)
        dest.writeString(cilindrada)
        dest.writeString(categoria)
        dest.writeString(cor)
        dest.writeString(quantidadeEixos)
        dest.writeString(observacao1)
        dest.writeString(observacao2)
        dest.writeString(observacao3)
        // presence flag followed by the nested parcelable
        if (restricoesIndicadores != null) {
            // The nested object is written inline rather than through writeParcelable. The reader
            // therefore checks this flag and calls RestricoesIndicadores.CREATOR directly.
            dest.writeInt(1)
            restricoesIndicadores!!.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<DadosCrlv> = object : Parcelable.Creator<DadosCrlv> {
            override fun createFromParcel(source: Parcel): DadosCrlv {
                // Reads are purely by position. For example, the 9th readString fills placa and
                // the 28th fills observacao3. The int flag comes last, and any nonzero value
                // triggers reading the nested object.
                return DadosCrlv(
                    source.readString(), source.readString(), source.readString(), source.readString(), source.readString(),
                    source.readString(), source.readString(), source.readString(), source.readString(), source.readString(),
                    source.readString(), source.readString(), source.readString(), source.readString(), source.readString(),
                    source.readString(), source.readString(), source.readString(), source.readString(), source.readString(),
                    source.readString(), source.readString(), source.readString(), source.readString(), source.readString(),
                    source.readString(), source.readString(), source.readString(),
                    if (source.readInt() != 0) RestricoesIndicadores.CREATOR.createFromParcel(source) else null
                )
            }

            // Used by the framework when it unparcels arrays, so every slot starts out null.
            override fun newArray(size: Int): Array<DadosCrlv?> {
                return arrayOfNulls(size)
            }
        }
    }
}

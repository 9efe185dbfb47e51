/*
 * CNH data as an immutable data class that can also be put in an Intent or Bundle as a Parcelable.
 * writeToParcel writes seventeen nullable strings, and CREATOR rebuilds the object by reading them
 * back one by one. The two lists must therefore match in length and order, so a new field needs a
 * write and a read at the same position. Equality and copy cover all seventeen fields.
 */
package br.gov.tordetra.cnhe.service

import android.os.Parcel
import android.os.Parcelable

/**
 * The "dadosCnh" part of the CNH response. nomeCondutor comes first so it can be passed
 * positionally; every field defaults to null.
 */
data class DadosCnh(
    val nomeCondutor: String? = null,
    val cpf: String? = null,
    val numeroRegistro: String? = null,
    val numeroFormularioCnh: String? = null,
    val documentoIdentidade: String? = null,
    val dataNascimento: String? = null,
    val nomePai: String? = null,
    val nomeMae: String? = null,
    val permissao: String? = null,
    val acc: String? = null,
    val categoria: String? = null,
    val dataValidade: String? = null,
    val dataPrimeiraHabilitacao: String? = null,
    val indExibe: String? = null,
    val indTarja: String? = null,
    val mensagemTarjaCnh: String? = null,
    val mensagemTarjaQrCode: String? = null) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Fields are written in constructor order, and CREATOR reads them back in the same order.
        dest.writeString(nomeCondutor)
        dest.writeString(cpf)
        dest.writeString(numeroRegistro)
        dest.writeString(numeroFormularioCnh)
        dest.writeString(documentoIdentidade)
        dest.writeString(dataNascimento)
        dest.writeString(nomePai)
        dest.writeString(nomeMae)
        dest.writeString(permissao)
        dest.writeString(acc)
        dest.writeString(categoria)
        dest.writeString(dataValidade)
        dest.writeString(dataPrimeiraHabilitacao)
        dest.writeString(indExibe)
        dest.writeString(indTarja)
        dest.writeString(mensagemTarjaCnh)
        dest.writeString(mensagemTarjaQrCode)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<DadosCnh> = object : Parcelable.Creator<DadosCnh> {
            override fun createFromParcel(source: Parcel): DadosCnh {
                // The arguments are positional: the first read fills nomeCondutor and the
                // seventeenth fills mensagemTarjaQrCode. Any read added or lost shifts every later
                // field.
                return DadosCnh(
                    source.readString(), source.readString(), source.readString(), source.readString(), source.readString(),
                    source.readString(), source.readString(), source.readString(), source.readString(), source.readString(),
                    source.readString(), source.readString(), source.readString(), source.readString(), source.readString(),
                    source.readString(), source.readString()
                )
            }

            // Used when a parcel holds an array of DadosCnh; every slot starts as null.
            override fun newArray(size: Int): Array<DadosCnh?> {
                return arrayOfNulls(size)
            }
        }
    }
}

/*
 * A vehicle record that can cross Android components as a Parcelable. Strings go through
 * writeString, the nullable Ints and the Boolean through writeValue, and restricoesIndicadores
 * through writeParcelable. CREATOR reads the same nineteen values back with the matching calls in
 * the same order. isDocBaixado is the only var and is parceled like the rest, so a copy keeps a
 * flag the app set in memory.
 */
package br.gov.tordetra.cnhe.service

import android.os.Parcel
import android.os.Parcelable

/**
 * One vehicle of usuario/{ni}/veiculos. isDocBaixado is not sent by the server: the app sets it
 * when a CRLV of the same renavam is already in the wallet.
 */
data class VeiculosResponse(
    val codigoRenavam: String? = null,
    val placa: String? = null,
    val marcaModelo: String? = null,
    val numeroIdentificacaoProprietario: String? = null,
    val nomeProprietario: String? = null,
    val tipoVeiculo: String? = null,
    val especie: String? = null,
    val tipoCarroceria: String? = null,
    val categoria: String? = null,
    val combustivel: String? = null,
    val anoFabricacao: Int? = null,
    val anoModelo: Int? = null,
    val cor: String? = null,
    val lotacao: Int? = null,
    val cmc: Int? = null,
    val potencia: Int? = null,
    val cilindradas: Int? = null,
    val restricoesIndicadores: RestricoesIndicadores? = null,
    var isDocBaixado: Boolean? = false) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Fields are written in constructor order, and CREATOR reads them back in the same order.
        dest.writeString(codigoRenavam)
        dest.writeString(placa)
        dest.writeString(marcaModelo)
        dest.writeString(numeroIdentificacaoProprietario)
        dest.writeString(nomeProprietario)
        dest.writeString(tipoVeiculo)
        dest.writeString(especie)
        dest.writeString(tipoCarroceria)
        dest.writeString(categoria)
        dest.writeString(combustivel)
        // writeInt cannot carry null, so writeValue is used. It writes a type tag before the
        // value, which lets a null Int come back as null.
        dest.writeValue(anoFabricacao)
        dest.writeValue(anoModelo)
        dest.writeString(cor)
        dest.writeValue(lotacao)
        dest.writeValue(cmc)
        dest.writeValue(potencia)
        dest.writeValue(cilindradas)
        // Writes the nested object's class name and then its content, or a null marker, so a
        // missing restricoesIndicadores also survives the round trip.
        dest.writeParcelable(restricoesIndicadores, 0)
        dest.writeValue(isDocBaixado)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<VeiculosResponse> = object : Parcelable.Creator<VeiculosResponse> {
            override fun createFromParcel(source: Parcel): VeiculosResponse {
                // Parcel needs a class loader to rebuild the nested Parcelable. The loader of this
                // class also sees RestricoesIndicadores, which is in the same package.
                val loader = VeiculosResponse::class.java.classLoader
                return VeiculosResponse(
                    source.readString(), source.readString(), source.readString(), source.readString(), source.readString(),
                    source.readString(), source.readString(), source.readString(), source.readString(), source.readString(),
                    source.readValue(loader) as Int?, source.readValue(loader) as Int?, source.readString(),
                    source.readValue(loader) as Int?, source.readValue(loader) as Int?, source.readValue(loader) as Int?,
                    source.readValue(loader) as Int?,
                    source.readParcelable(loader),
                    source.readValue(loader) as Boolean?
                )
            }

            override fun newArray(size: Int): Array<VeiculosResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}

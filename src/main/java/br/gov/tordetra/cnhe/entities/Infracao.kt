/*
 * Models a traffic infraction record with eighteen nullable string fields, taken from parcel data.
 * It also provides display helpers that format dates, join codes with descriptions and build a
 * location line. The helpers return "-" when the source fields are missing. Date fields are
 * expected as yyyy-MM-dd and times as HH:mm. writeToParcel and Creator move all eighteen strings
 * in one fixed order.
 */
package br.gov.tordetra.cnhe.entities

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@SuppressLint("ParcelCreator")
class Infracao(
    val placa: String?,
    val renavam: String?,
    val numeroIdentificacaoProprietario: String?,
    val codigoOrgaoAutuador: String?,
    val descricaoOrgaoAutuador: String?,
    val numeroAutoInfracao: String?,
    val codigoInfracao: String?,
    val codigoDesdobramentoInfracao: String?,
    val descricaoInfracao: String?,
    val dataInfracao: String?,
    val horaInfracao: String?,
    val localOcorrenciaInfracao: String?,
    val codigoRenainf: String?,
    val valorMulta: String?,
    val dataVencimento: String?,
    val ufInfracao: String?,
    val descricaoMunicipioInfracao: String?,
    val dataRegistroPagamento: String?,
) : Parcelable {

    /**
     * Parses yyyy-MM-dd and reformats it as day/month/year. The three-letter year pattern still
     * prints the full year when formatting. Text that does not match throws ParseException, so
     * callers check for null or empty before calling.
     */
    private fun formatarData(data: String?): String {
        val dataParser = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val dataParsed = dataParser.parse(data)
        val dataFormatter = SimpleDateFormat("dd/MM/yyy", Locale.getDefault())
        return dataFormatter.format(dataParsed)
    }

    /**
     * Joins date and time with a space to match the combined pattern. The result looks like
     * DD/MM/YYYY - HH:mm.
     */
    private fun formatarDataHora(data: String?, hora: String?): String {
        val dataHoraParser = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        val dataHoraParsed = dataHoraParser.parse("${data} ${hora}")
        val dataHoraFormatter = SimpleDateFormat("dd/MM/yyy - HH:mm", Locale.getDefault())
        return dataHoraFormatter.format(dataHoraParsed)

    }

    /**
     * Missing parts appear as the text "null" here, because string templates do not guard against
     * null.
     */
    fun codigoDescricaoInfracao(): String {
        return "${codigoInfracao} - ${descricaoInfracao}"
    }

    fun codigoDescricaoOrgaoAutuador(): String {
        return "${codigoOrgaoAutuador} - ${descricaoOrgaoAutuador}"
    }

    @Throws(ParseException::class)
    fun dataHora(): Date {
        val dataHoraParser = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        return dataHoraParser.parse("${dataInfracao} ${horaInfracao}")
    }

    /**
     * Returns "-" unless both date and time are present, and only then calls the parser.
     */
    fun dataHoraInfracao(): String {
        if (dataInfracao.isNullOrEmpty() || horaInfracao.isNullOrEmpty()){
            return "-"
        }
        return formatarDataHora(dataInfracao, horaInfracao)
    }

    fun dataInfracaoFormatada(): String {
        return if (dataInfracao.isNullOrEmpty()) "-" else formatarData(dataInfracao)
    }

    /**
     * Builds "local - municipality, UF" and adds separators only after something is already there.
     * With all three present the result is "L - M, UF". With only UF it is "UF". With none it is
     * "-".
     */
    fun localInfracaoCompleto(): String {
        var localCompleto = if(localOcorrenciaInfracao.isNullOrEmpty()) "" else localOcorrenciaInfracao

        if(!descricaoMunicipioInfracao.isNullOrEmpty()){
            localCompleto += if(localCompleto.isNotEmpty()) " - " else ""
            localCompleto += descricaoMunicipioInfracao
        }
        if(!ufInfracao.isNullOrEmpty()){
            localCompleto += if(localCompleto.isNotEmpty()) ", " else ""
            localCompleto += ufInfracao
        }
        return if (localCompleto.isEmpty()) "-" else localCompleto
    }

    /**
     * Uses the same test that makes dataHoraInfracao return "-", so a true result means the date
     * and time cannot be shown.
     */
    fun possuiDadosIncompletos(): Boolean {
        return dataInfracao.isNullOrEmpty() || horaInfracao.isNullOrEmpty()
    }

    /**
     * Payment counts as made whenever a payment registration date exists, whatever its value.
     */
    fun situacaoPagamento(): String {
        return if (dataRegistroPagamento.isNullOrEmpty()) {
            "Aguardando pagamento"
        } else {
            "Pagamento efetuado"
        }
    }

    fun situacaoPagamentoAguardando(): Boolean {
        return dataRegistroPagamento.isNullOrEmpty()
    }

    /**
     * Same rule as situacaoPagamento, but appends the formatted payment date, so a malformed date
     * throws ParseException here.
     */
    fun situacaoPagamentoComData(): String {
        return if (dataRegistroPagamento.isNullOrEmpty()) {
            "Aguardando pagamento"
        } else {
            "Pagamento efetuado em ${formatarData(dataRegistroPagamento)}"
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * There are eighteen writes in declaration order, and createFromParcel performs eighteen
     * readString calls in the same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(placa)
        dest.writeString(renavam)
        dest.writeString(numeroIdentificacaoProprietario)
        dest.writeString(codigoOrgaoAutuador)
        dest.writeString(descricaoOrgaoAutuador)
        dest.writeString(numeroAutoInfracao)
        dest.writeString(codigoInfracao)
        dest.writeString(codigoDesdobramentoInfracao)
        dest.writeString(descricaoInfracao)
        dest.writeString(dataInfracao)
        dest.writeString(horaInfracao)
        dest.writeString(localOcorrenciaInfracao)
        dest.writeString(codigoRenainf)
        dest.writeString(valorMulta)
        dest.writeString(dataVencimento)
        dest.writeString(ufInfracao)
        dest.writeString(descricaoMunicipioInfracao)
        dest.writeString(dataRegistroPagamento)
    }

    class Creator : Parcelable.Creator<Infracao> {
        override fun createFromParcel(source: Parcel): Infracao {
            return Infracao(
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
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
            )
        }
        override fun newArray(size: Int): Array<Infracao?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @Suppress("DEPRECATED")
        @JvmField
        val CREATOR = Creator()
    }
}

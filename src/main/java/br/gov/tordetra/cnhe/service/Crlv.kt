/*
 * Carries six nullable strings plus a required DadosCrlv, and writes them to and rebuilds them
 * from an Android Parcel in one fixed field order.
 */
package br.gov.tordetra.cnhe.service

import android.os.Parcel
import android.os.Parcelable

public data class Crlv (
    val imgDpvat: String? = null,
    val imgCrlv: String? = null,
    val imgIpva: String? = null,
    val crlvQrCode: String? = null,
    val pdfCrlv: String? = null,
    val p7sCrlv: String? = "",
    val dadosCrlv: DadosCrlv

        ): Parcelable {

    /**
     * Falls back to an empty string when DadosCrlv has no identificacaoUnicaVeiculo, so callers
     * never get null.
     */
    public val idUnica: String get() {
        return this.dadosCrlv.identificacaoUnicaVeiculo ?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(imgDpvat)
            writeString(imgCrlv)
            writeString(imgIpva)
            writeString(crlvQrCode)
            writeString(pdfCrlv)
            writeString(p7sCrlv)
            // Nested data goes last, so createFromParcel must read all six strings in this same
            // order before passing the parcel to DadosCrlv.CREATOR.
            dadosCrlv.writeToParcel(this, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    public companion object CREATOR : Parcelable.Creator<Crlv> {
        override fun createFromParcel(parcel: Parcel): Crlv {
            // Arguments are positional, so constructor parameter order must match the write order.
            return Crlv(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                DadosCrlv.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<Crlv?> {
            return arrayOfNulls(size)
        }
    }
}

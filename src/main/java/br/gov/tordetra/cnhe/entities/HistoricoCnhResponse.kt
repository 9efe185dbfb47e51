/*
 * Holds the outcome of a licence history query: a latest-licence flag, issue date, return and
 * status codes, a message and a form number. Its writeToParcel and Creator must keep the same
 * field order.
 */
package br.gov.tordetra.cnhe.entities

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
class HistoricoCnhResponse(
    val ultimaCnh: Boolean,
    val dataEmissao: String?,
    val returnCode: Int,
    val statusCode: Int,
    val message: String?,
    val numeroFormularioCNH: String?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Parcel is given the boolean as an int, and the reader treats any nonzero value as true.
        dest.writeInt(if (ultimaCnh) 1 else 0)
        dest.writeString(dataEmissao)
        dest.writeInt(returnCode)
        dest.writeInt(statusCode)
        dest.writeString(message)
        dest.writeString(numeroFormularioCNH)
    }

    class Creator : Parcelable.Creator<HistoricoCnhResponse> {
        /**
         * Arguments are read in the write order: flag, date, returnCode, statusCode, message, form
         * number.
         */
        override fun createFromParcel(source: Parcel): HistoricoCnhResponse {
            return HistoricoCnhResponse(
                source.readInt() != 0,
                source.readString(),
                source.readInt(),
                source.readInt(),
                source.readString(),
                source.readString()
            )
        }

        override fun newArray(size: Int): Array<HistoricoCnhResponse?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @Suppress("DEPRECATED")
        @JvmField
        val CREATOR = Creator()
    }
}

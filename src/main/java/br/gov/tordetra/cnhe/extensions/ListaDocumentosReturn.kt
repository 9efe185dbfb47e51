/*
 * A Parcelable result with a nullable response code and error message, plus a readable toString.
 */
package br.gov.tordetra.cnhe.extensions

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ListaDocumentosReturn(
    val responseCode: Int?,
    val mensagemErro: String?
) : Parcelable {
   override fun toString(): String = "ListaDocumentosReturn(responseCode=$responseCode, mensagemErro=$mensagemErro)"
}

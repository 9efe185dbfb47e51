/*
 * Marks a wallet entry as a CRLV document, reporting this class's canonical name as its type.
 */
package br.gov.tordetra.cnhe.domain.model

import br.gov.tordetra.denatran.carteiradigital.wallet.WalletDocument

/**
 * Marker class for CRLV documents
 */
class CrlvDocument : WalletDocument() {
    companion object {
        const val serialVersionUID = 2367027534670740092L
    }

    override fun getType(): String = CrlvDocument::class.java.canonicalName
}

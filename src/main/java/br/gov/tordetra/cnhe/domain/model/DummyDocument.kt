package br.gov.tordetra.cnhe.domain.model

import br.gov.tordetra.denatran.carteiradigital.wallet.WalletDocument

/**
 * Marker class that represents a dummy document.
 */
class DummyDocument : WalletDocument() {
    companion object {
        const val serialVersionUID = 8286101296085179455L
    }

    /**
     * The type is the canonical class name, so renaming or moving the class changes it.
     */
    override fun getType(): String = DummyDocument::class.java.canonicalName

}

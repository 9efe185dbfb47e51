/*
 * Signals a missing wallet document, tagged DOCUMENT_NOT_FOUND, with a fixed message and no cause.
 */
package br.gov.tordetra.denatran.carteiradigital.wallet.exception;

public class WalletDocumentNotFoundException extends WalletException {

    public WalletDocumentNotFoundException() {
        super("Documento não encontrado", WalletExceptionType.DOCUMENT_NOT_FOUND);
    }

}

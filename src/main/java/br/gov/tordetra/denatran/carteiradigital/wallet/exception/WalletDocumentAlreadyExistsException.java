/*
 * Signals a document already stored in the wallet, tagged DOCUMENT_ALREADY_EXISTS, with a fixed
 * message and no cause.
 */
package br.gov.tordetra.denatran.carteiradigital.wallet.exception;

public class WalletDocumentAlreadyExistsException extends WalletException {

    public WalletDocumentAlreadyExistsException() {
        super("Documento já existe na carteira", WalletExceptionType.DOCUMENT_ALREADY_EXISTS);
    }

}

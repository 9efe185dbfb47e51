/*
 * Signals an item already added to a document, tagged ITEM_ALREADY_EXISTS, with no cause.
 */
package br.gov.tordetra.denatran.carteiradigital.wallet.exception;

public class WalletItemAlreadyExistsException extends WalletException {

    public WalletItemAlreadyExistsException() {
        super("Item já inserido no documento", WalletExceptionType.ITEM_ALREADY_EXISTS);
    }

}

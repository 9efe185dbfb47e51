/*
 * Signals a missing item, tagged ITEM_NOT_FOUND, with a fixed message and no cause.
 */
package br.gov.tordetra.denatran.carteiradigital.wallet.exception;

public class WalletItemNotFoundException extends WalletException {

    public WalletItemNotFoundException() {
        super("Item não encontrado", WalletExceptionType.ITEM_NOT_FOUND);
    }

}

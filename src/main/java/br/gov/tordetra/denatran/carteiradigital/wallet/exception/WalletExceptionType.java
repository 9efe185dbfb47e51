/*
 * Categories stored in WalletException.type; each of the four item and document subclasses sets
 * its own matching constant.
 */
package br.gov.tordetra.denatran.carteiradigital.wallet.exception;

public enum WalletExceptionType {
    ENCRYPT,
    FILE_IO,
    WALLET_CLASS,
    ITEM_NOT_FOUND,
    ITEM_ALREADY_EXISTS,
    DOCUMENT_ALREADY_EXISTS,
    DOCUMENT_NOT_FOUND,
    WALLET_NOT_FOUND,
    DECRYPT;
}

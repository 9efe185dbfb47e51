/*
 * Checked base exception for wallet errors; the public, mutable type field carries a
 * WalletExceptionType that callers can switch on, and the two-argument constructor delegates with
 * a null cause.
 */
package br.gov.tordetra.denatran.carteiradigital.wallet.exception;

public class WalletException extends Exception {

    public WalletExceptionType type;

    public WalletException(String msg, WalletExceptionType type, Exception e) {
        super(msg, e);
        this.type = type;
    }

    public WalletException(String msg, WalletExceptionType type) {
        this(msg, type, null);
    }

}

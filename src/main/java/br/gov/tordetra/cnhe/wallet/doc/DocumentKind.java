/*
 * Wallet document defining eight integer codes, 1 to 8, that reports its canonical class name as
 * its type.
 */
package br.gov.tordetra.cnhe.wallet.doc;

import br.gov.tordetra.denatran.carteiradigital.wallet.WalletDocument;

public class DocumentKind extends WalletDocument {

    public static final int FOTO = 1;
    public static final int ASSINATURA = 2;
    public static final int DADOS = 3;
    public static final int QRCODE = 4;
    public static final int CNH_FRENTE = 5;
    public static final int CNH_VERSO = 6;
    public static final int P7S = 7;
    public static final int PDF = 8;

    static final long serialVersionUID = -4668743304011814549L;

    /**
     * Returns a new zero-length array on every call.
     */
    public byte[] serialize() {
        return new byte[0];
    }

    @Override
    public String getType() {
        return DocumentKind.class.getCanonicalName();
    }

}

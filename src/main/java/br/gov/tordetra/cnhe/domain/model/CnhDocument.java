/*
 * Wallet document whose type is this class's canonical name; keep serialVersionUID fixed so stored
 * instances still deserialize.
 */
package br.gov.tordetra.cnhe.domain.model;

import br.gov.tordetra.denatran.carteiradigital.wallet.WalletDocument;

public class CnhDocument extends WalletDocument {

    static final long serialVersionUID = 2367027534670740092L;

    @Override
    public String getType() {
        return CnhDocument.class.getCanonicalName();
    }

}

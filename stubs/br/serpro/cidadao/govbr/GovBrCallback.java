// Stands in for the gov.br sign-in library's GovBrCallback (br.serpro.cidadao.govbr, not served by
// any registry here): receives the authorization code once the sign-in redirects to redirectUrl.
package br.serpro.cidadao.govbr;

public abstract class GovBrCallback {

    final String redirectUrl;

    public GovBrCallback(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    /**
     * The code is empty when the redirect carries none (e.g. the user refused).
     */
    public abstract void onCodeReceived(String code);
}

// Stands in for the gov.br sign-in library's GovBrWebView (br.serpro.cidadao.govbr, not served by
// any registry here): a WebView that opens the gov.br sign-in page and hands the code of the
// redirect to the app's redirect address to its callback.
package br.serpro.cidadao.govbr;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.gov.tordetra.cnhe.R;

public class GovBrWebView extends WebView {

    private GovBrCallback callback;

    public GovBrWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Opens the authorization page of the sign-in service at singleSignOnUrl.
     */
    public void load(String singleSignOnUrl, GovBrCallback govBrCallback) {
        callback = govBrCallback;
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (callback == null || !url.startsWith(callback.redirectUrl)) {
                    return false;
                }
                String code = Uri.parse(url).getQueryParameter("code");
                callback.onCodeReceived(code == null ? "" : code);
                return true;
            }
        });
        loadUrl(Uri.parse(singleSignOnUrl).buildUpon()
                .appendPath("authorize")
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("client_id", getContext().getString(R.string.gov_br_client_id))
                .appendQueryParameter("scope", getContext().getString(R.string.gov_br_scopes))
                .appendQueryParameter("redirect_uri", govBrCallback.redirectUrl)
                .build().toString());
    }

    public void release() {
        callback = null;
        stopLoading();
        destroy();
    }
}

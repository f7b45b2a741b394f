/*
 * Loads the 3-D Secure page in a full-screen WebView and checks every address the page moves to.
 * onPageUrl ends the dialog on the first address carrying data3ds.
 */
package com.mivitra.mdispatch.client.feature.payment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivitra.mdispatch.R;

/**
 * Shows the bank's 3-D Secure page. The challenge ends when the page moves to an address that
 * carries a data3ds query parameter; its value goes to the callback once and the dialog closes.
 */
public class CardDialog extends Dialog {

    public interface Callback {
        void onSubmit(Object data3ds);
    }

    private final Callback callback;
    /**
     * Guards the callback, because the same return address can reach onPageUrl from both
     * shouldOverrideUrlLoading and onPageStarted.
     */
    private boolean submitted;

    public CardDialog(Activity activity, String url3ds, Callback callback) {
        super(activity);
        this.callback = callback;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.card_dialog);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        View progress = findViewById(R.id.pb3ds);
        WebView webView = findViewById(R.id.wv3ds);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the return address.
                return onPageUrl(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Also catches addresses that skip shouldOverrideUrlLoading, such as the one given
                // to loadUrl.
                onPageUrl(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(url3ds);
    }

    private boolean onPageUrl(String url) {
        Uri uri = url == null ? null : Uri.parse(url);
        // getQueryParameter throws on opaque URIs such as mailto:, so those and a null url count
        // as having no data3ds. For example, an address ending in ?data3ds=abc gives abc.
        String data3ds = uri != null && uri.isHierarchical() ? uri.getQueryParameter("data3ds") : null;
        if (data3ds == null) {
            return false;
        }
        if (!submitted) {
            submitted = true;
            // The dialog is dismissed before the callback, so the caller's next request starts
            // with the dialog gone.
            dismiss();
            callback.onSubmit(data3ds);
        }
        return true;
    }
}

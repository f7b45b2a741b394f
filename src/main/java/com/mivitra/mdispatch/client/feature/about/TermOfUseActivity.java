/*
 * Shows the terms or privacy page in a WebView, with the fromAction extra choosing the page. A
 * progress indicator appears before loading and closes when the page finishes. Both the home
 * button and back close the activity.
 */
package com.mivitra.mdispatch.client.feature.about;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.app.DispatchActivity;
import com.mivitra.mdispatch.client.core.utils.Messages;

public class TermOfUseActivity extends DispatchActivity {

    @BindView(R.id.wvTermOfUse)
    WebView webView;

    @Override
    protected int getLayoutResource() {
        return R.layout.term_of_user_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client goes in before loadUrl, so the finish callback can close the progress shown
        // next.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Messages.closeMessage();
            }
        });

        Messages.showProgress(this);
        webView.getSettings().setJavaScriptEnabled(true);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra yields 0, which, like 2, loads the privacy page under the privacy
            // title; only 1 loads link_term, under the terms title.
            int fromAction = intent.getIntExtra("fromAction", 0);
            if (fromAction == 1) {
                setTitle(getString(R.string.title_termsOfUseUnder));
                webView.loadUrl(getString(R.string.link_term));
            } else {
                setTitle(getString(R.string.privacy));
                webView.loadUrl(getString(R.string.link_privacy));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen instead of stepping back through the WebView's page history.
        finish();
    }
}

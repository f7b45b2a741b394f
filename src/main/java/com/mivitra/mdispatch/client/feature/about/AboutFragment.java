/*
 * Builds the About screen. On view creation it reads the stored about settings and either loads a
 * remote page into the WebView or keeps the built-in layout, which it fills from string resources.
 * The built-in layout gets a version line, a colored support-email link, justified rules text and
 * a terms line whose clickable spans open TermOfUseActivity. Click handlers, wired by the binding
 * class, start email choosers or dial support numbers. When CALL_PHONE is missing, a permission
 * request is made, and a granted result re-runs the matching click handler through
 * onRequestPermissionsResult; the request codes tie each request to its retry.
 */
package com.mivitra.mdispatch.client.feature.about;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.app.DispatchFragment;
import com.mivitra.mdispatch.client.core.database.DeviceDB;
import com.mivitra.mdispatch.client.core.database.UserInfoDB;
import com.mivitra.mdispatch.client.core.model.DispatchInfo;
import com.mivitra.mdispatch.client.core.utils.JustifiedTextView;
import com.mivitra.mdispatch.client.core.utils.Messages;

public class AboutFragment extends DispatchFragment {

    @BindView(R.id.app_version)
    TextView mAppVersion;

    @BindView(R.id.tvIfYou)
    TextView tvIfYou;

    @BindView(R.id.justiText)
    JustifiedTextView justiText;

    @BindView(R.id.txtWebsite)
    TextView txtWebsite;

    @BindView(R.id.txtTermsOfUser)
    TextView mTermsOfUser;

    @BindView(R.id.txtEmailSupport2)
    TextView txtEmailSupport2;

    @BindView(R.id.txtHotlineAbout)
    TextView txtHotlineAbout;

    @BindView(R.id.tvTextIF)
    TextView tvTextIF;

    @BindView(R.id.wvAbout)
    WebView wvAbout;

    @BindView(R.id.rlOldFlow)
    RelativeLayout rlOldFlow;

    @BindView(R.id.llContainPhone)
    LinearLayout llContainPhone;

    /**
     * Request code for the support-phone permission request; onRequestPermissionsResult matches it
     * to retry onPhoneSupportClick.
     */
    private final int phoneRequestCode = 101;
    /**
     * Request code paired with onHotlineClick in onRequestPermissionsResult.
     */
    private final int hotlineRequestCode = 102;
    /**
     * Bare address cut from the support-email resource in onViewCreated and used as the recipient
     * in onEmailSupportClick; it stays null until the view has been created.
     */
    String supportEmail;

    @Override
    protected int getLayoutResource() {
        return R.layout.about_fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null about setting leaves the built-in layout exactly as inflated.
        DispatchInfo.AboutSetting aboutSetting = UserInfoDB.getInstance(getActivity()).getDispatchInfo().getAbout();
        if (aboutSetting != null) {
            // Custom content swaps the built-in layout for the WebView. The page URL is the
            // device's stored image base URL with the setting's path appended by plain
            // concatenation, so no separator is added between them.
            if (!aboutSetting.getmDispatcherApp().isDefaultContent()) {
                wvAbout.setVisibility(View.VISIBLE);
                rlOldFlow.setVisibility(View.GONE);
                // The client is installed before loadUrl, so the page-finished callback is in
                // place to close the progress shown just below.
                wvAbout.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        Messages.closeMessage();
                    }
                });

                Messages.showProgress(getActivity());
                wvAbout.getSettings().setJavaScriptEnabled(true);
                String url = DeviceDB.getInstance(getActivity()).getImageUrl() + aboutSetting.getmDispatcherApp().getUrl();
                wvAbout.loadUrl(url);
            }
        }
        setActionBarTitle(R.string.about);
        String versionLabel = getResources().getString(R.string.app_version);
        String supportEmailHtml = getResources().getString(R.string.app_email_support);
        // Strip the surrounding HTML markup to get the bare support address
        supportEmail = supportEmailHtml.substring(21, supportEmailHtml.length() - 15);
        // The version shown is a fixed literal appended to the label, not read from the installed
        // package.
        String versionText = versionLabel + " 4.6.3101 (R42710)";
        mAppVersion.setText(versionText);
        int colorLink = ContextCompat.getColor(getActivity(), R.color.link_color);
        // The link color int is passed as a decimal string as the format argument, and Html then
        // parses the formatted text into styled, clickable text.
        tvIfYou.setText(Html.fromHtml(getResources().getString(R.string.app_email_support, String.valueOf(colorLink))));
        justiText.setText(getString(R.string.app_textRule));
        // LinkMovementMethod makes links in the website text respond to taps.
        txtWebsite.setMovementMethod(LinkMovementMethod.getInstance());
        if("clientamdispatcher".equals("clientbmdispatcher")) {
            txtEmailSupport2.setVisibility(View.VISIBLE);
            txtHotlineAbout.setVisibility(View.VISIBLE);
            txtHotlineAbout.append(" " + getString(R.string.hotlineNumber));
            txtEmailSupport2.setText(Html.fromHtml(getResources().getString(R.string.app_email_support2, String.valueOf(colorLink))));
        }
        // With no support address, the tvTextIF row is hidden.
        if (TextUtils.isEmpty(supportEmail)) {
            tvTextIF.setVisibility(View.GONE);
        }

        setupTermsText(mTermsOfUser);

        // The phone row is made visible only when a support number is configured; otherwise it
        // keeps the visibility the layout gives it.
        if (!TextUtils.isEmpty(getString(R.string.phone_support))) {
            llContainPhone.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one line from five resources in order: please_read, the terms title, and_text,
     * privacy and get_more. Each span's start is the builder length minus the just-appended text's
     * length, so each setSpan must come right after its own append.
     */
    private void setupTermsText(TextView textView) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(getString(R.string.please_read));

        ssb.append(getString(R.string.title_termsOfUseUnder));
        // Tapping the terms title calls openTermsOfUse, which sends fromAction 1, and
        // TermOfUseActivity loads link_term for 1.
        ssb.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            openTermsOfUse();
                        }
                    },
                ssb.length() - getString(R.string.title_termsOfUseUnder).length(),
                ssb.length(), 0);

        ssb.append(getString(R.string.and_text));
        // The start is the summed lengths of please_read and the terms title, and the end is the
        // new length, so only and_text turns opaque white; for example, lengths 10, 12 and 5 give
        // a span from 22 to 27.
        ssb.setSpan(new ForegroundColorSpan(Color.WHITE),
                getString(R.string.title_termsOfUseUnder).length() + getString(R.string.please_read).length(),
                ssb.length(), 0);

        ssb.append(getString(R.string.privacy));
        // Tapping the privacy word calls openPrivacyPolicy, which sends fromAction 2, and
        // TermOfUseActivity loads link_privacy for any value but 1.
        ssb.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            openPrivacyPolicy();
                        }
                    },
                ssb.length() - getString(R.string.privacy).length(),
                ssb.length(), 0);

        ssb.append(getString(R.string.get_more));

        // Without LinkMovementMethod, the ClickableSpans would not receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(ssb, TextView.BufferType.SPANNABLE);
    }

    /**
     * Sends a blank email to the second support address, cut from its resource with the same 21
     * and 15 offsets, so that resource also needs at least 36 characters. The message/rfc822 type
     * narrows the chooser to email-capable apps.
     */
    @OnClick(R.id.txtEmailSupport2)
    protected void onEmailSupport2Click() {
        String emailSupport2Html = getResources().getString(R.string.app_email_support2);
        String emailSupport2 = emailSupport2Html.substring(21, emailSupport2Html.length() - 15);
        Intent mailto2 = new Intent(Intent.ACTION_SEND);

        mailto2.putExtra(Intent.EXTRA_EMAIL , new String[]{emailSupport2});
        mailto2.putExtra(Intent.EXTRA_SUBJECT, "");
        mailto2.putExtra(Intent.EXTRA_TEXT, "");
        mailto2.setType("message/rfc822");
        startActivity(Intent.createChooser(mailto2, "Choose an Email client :"));
    }

    /**
     * Uses supportEmail as filled in onViewCreated; the chooser asks for a mail app on every tap.
     */
    @OnClick(R.id.tvIfYou)
    protected void onEmailSupportClick() {
        Intent mailto = new Intent(Intent.ACTION_SEND);

        mailto.putExtra(Intent.EXTRA_EMAIL , new String[]{supportEmail});
        mailto.putExtra(Intent.EXTRA_SUBJECT, "");
        mailto.putExtra(Intent.EXTRA_TEXT, "");
        mailto.setType("message/rfc822");
        startActivity(Intent.createChooser(mailto, "Choose an Email client :"));
    }

    /**
     * Opens TermOfUseActivity with fromAction 2, which loads link_privacy under the privacy title;
     * nothing happens when link_term is empty.
     */
    protected void openPrivacyPolicy() {
        String term = getString(R.string.link_term);
        if (!TextUtils.isEmpty(term)) {
            Intent intent = new Intent(getActivity(), TermOfUseActivity.class);
            intent.putExtra("fromAction", 2);
            startActivity(intent);
        }
    }

    /**
     * Opens TermOfUseActivity with fromAction 1, which loads link_term; nothing happens when
     * link_privacy is empty.
     */
    protected void openTermsOfUse() {
        String privacy = getString(R.string.link_privacy);
        if (!TextUtils.isEmpty(privacy)) {
            Intent intent = new Intent(getActivity(), TermOfUseActivity.class);
            intent.putExtra("fromAction", 1);
            startActivity(intent);
        }
    }

    /**
     * Places a direct call to the phone_support number, and an empty number does nothing. Without
     * CALL_PHONE it asks through the fragment, so the result returns to this fragment's
     * onRequestPermissionsResult, which calls back here once the permission is granted.
     */
    @SuppressLint("MissingPermission")
    @OnClick(R.id.tvPhoneSupport)
    void onPhoneSupportClick() {
        String phone = getString(R.string.phone_support);
        if (TextUtils.isEmpty(phone)) return;
        String uri = "tel: " + phone;
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) !=  PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] {Manifest.permission.CALL_PHONE}, phoneRequestCode);
        } else {
            startActivity(intent);
        }
    }

    /**
     * Dials hotlineNumber directly with no empty check; without CALL_PHONE it asks the host
     * activity for the permission under hotlineRequestCode.
     */
    @SuppressLint("MissingPermission")
    @OnClick(R.id.txtHotlineAbout)
    protected void onHotlineClick() {
        String uri = "tel: " + getString(R.string.hotlineNumber);
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) !=  PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[] {Manifest.permission.CALL_PHONE}, hotlineRequestCode);
        } else {
            startActivity(intent);
        }
    }

    /**
     * A grant for either request code re-runs its click handler, which now passes the permission
     * check and starts the call. The length check guards against an interrupted request that
     * returns empty arrays, and denials or other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == phoneRequestCode && permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onPhoneSupportClick();
        } else if (requestCode == hotlineRequestCode && permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onHotlineClick();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}

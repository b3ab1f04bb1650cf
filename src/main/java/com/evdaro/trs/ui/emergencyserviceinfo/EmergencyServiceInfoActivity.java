/*
 * Shows an emergency-service information page in a WebView, with a toolbar title and a back
 * button. start puts the page URL into an intent extra, and onCreate reads it back and passes it
 * to EmergencyServiceInfoPresenter.loadPage, which either calls loadUrl or reports an error. The
 * WebViewClient toggles the progress bar as the page starts, finishes or fails. Both the back
 * button and the OK of the error dialog end in close.
 */
package com.evdaro.trs.ui.emergencyserviceinfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdaro.trs.R;

import dialog.MessageDialog.AlertInfo;
import dialog.MessageDialog.AlertListener;
import base.BaseActivity;
import emergencyinfo.EmergencyServiceInfoView;
import api.ApiError;

/**
 * Emergency Service Info Activity to load emergency service info page.
 */
public class EmergencyServiceInfoActivity extends BaseActivity implements EmergencyServiceInfoView, View.OnClickListener {

    private ProgressBar progressBar;

    private EmergencyServiceInfoPresenter presenter;

    /**
     * This extra key must match the one read in setUp.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, EmergencyServiceInfoActivity.class);
        intent.putExtra("emergency_service_info_url", url);
        context.startActivity(intent);
    }

    private void setUp() {
        //Instantiate presenter
        presenter = new EmergencyServiceInfoPresenter();
        presenter.attachView(this);

        setTitle(getString(R.string.title_activity_emergency_service_info));
        findViewById(R.id.btnBack).setOnClickListener(this);
        progressBar = findViewById(R.id.progress_bar_emergency_service_info);

        String serviceInfoUrl = getIntent().getStringExtra("emergency_service_info_url");
        // A missing extra gives null, which the presenter treats the same as an empty URL.
        presenter.loadPage(serviceInfoUrl);
    }

    @Override
    public void showProgress(int current, int total) {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onErrorCleared(int errorCode) {

    }

    @Override
    public void loadUrl(String url) {
        WebView webView = findViewById(R.id.web_view_emergency_service_info);
        // A new client is set on each load; it shows the bar when a page starts and hides it on
        // finish or on a reported error, so the bar does not stay up after a failed load.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideProgress();

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // showProgress ignores both arguments, so -1 only fills the signature.
                showProgress(-1, -1);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                hideProgress();
            }
        });
        // Overview mode with a wide viewport scales the page's width to fit the screen, and
        // JavaScript is enabled for the loaded page.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void showErrorDialog(ApiError error, AlertInfo alertInfo) {
        // The given alertInfo is not used; because close runs on the positive button,
        // acknowledging the error also leaves the screen.
        AlertListener alertListener = new AlertListener() {
            @Override
            public void onPositiveClick() {
                super.onPositiveClick();
                EmergencyServiceInfoActivity.this.close();
            }
        };
        super.showErrorDialog(error, alertListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                // Goes through the presenter, which closes the screen only while the view is
                // attached.
                presenter.close();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_service_info);

        //Load all view and wire click event
        setUp();
    }

    @Override
    protected void onDestroy() {
        //Call destroy method in presenter
        presenter.detachView(true);
        super.onDestroy();
    }

    @Override
    public void setTitle(CharSequence title) {
        // super.setTitle is not called; the text goes only to the toolbar view, and the content
        // description is always the fixed 911-info string rather than the title.
        TextView titleView = findViewById(R.id.toolbar_title);
        titleView.setText(title);
        titleView.setContentDescription(getString(R.string.cd_911_info));
    }
}

/*
 * Shows one web page inside the app, taking the URL and the toolbar title from the launching
 * intent. onCreate binds the views, and onPostCreate reads the extras, sets the title and
 * configures the WebView, which loads the URL or shows a no-content message. The nested client
 * shows or hides the progress view as pages start and finish. It also turns mailto links into an
 * e-mail send intent instead of loading them. Back first walks the page history, while the toolbar
 * back button closes the screen at once.
 */
package com.evdaro.trs.ui.common

import android.content.Intent
import android.graphics.Bitmap
import android.net.MailTo
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.evdaro.trs.R
import base.BaseActivity

class WebViewActivity : BaseActivity(), View.OnClickListener {

    /**
     * All three views are assigned in onCreate; reading them before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var webView: WebView
    private lateinit var errorText: TextView
    lateinit var progress: View
    private var destinationUrl: String? = null
    private var pageTitle: String = ""

    override fun hideProgress() {
        this.progress.visibility = View.GONE
    }

    private fun showProgress() {
        this.progress.visibility = View.VISIBLE
    }

    /**
     * Left empty, so loading progress only shows through the page start and finish callbacks of
     * the client.
     */
    override fun onProgressChanged(progress: Int) {}

    // Closes the activity when the page asks to close its window
    private fun createChromeClient(): WebChromeClient {
        return object : WebChromeClient() {
            override fun onCloseWindow(window: WebView?) {
                super.onCloseWindow(window)
                finish()
            }
        }
    }

    private fun createWebViewClient(): WebViewClient = MailtoWebViewClient(this)

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        webView = findViewById(R.id.webview)
        errorText = findViewById(R.id.error_text)
        progress = findViewById(R.id.progress_bar)
    }

    /**
     * Runs after onCreate, so the views bound there already exist here.
     */
    public override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        findViewById<View>(R.id.btnBack).setOnClickListener(this)
        intent.extras?.let {
            destinationUrl = it.getString(destinationUrlKey)
            // When extras are present, they must carry this title, or the non-null assertion
            // throws.
            pageTitle = it.getString("webViewTitle")!!
        }
        // Goes through the overridden setTitle, so the text lands in the toolbar view rather than
        // the window title.
        title = pageTitle
        setupWebView()
    }

    private fun setupWebView() {
        webView.webViewClient = createWebViewClient()
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        webView.webChromeClient = createChromeClient()
        webView.settings.javaScriptEnabled = true
        webView.settings.cacheMode = WebSettings.LOAD_DEFAULT

        // A missing URL extra leaves destinationUrl null, so the WebView is hidden and the error
        // text shown instead.
        destinationUrl?.let(webView::loadUrl) ?: showErrorMessage()
    }

    private fun showErrorMessage() {
        webView.visibility = View.GONE
        errorText.visibility = View.VISIBLE
        errorText.setText(R.string.no_content)
    }

    override fun setTitle(title: CharSequence?) {
        findViewById<TextView>(R.id.toolbar_title).text = title
    }

    /**
     * Steps back through visited pages first and leaves the screen only when no history remains.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Unlike the system back key, this closes the screen at once, ignoring page history.
     */
    override fun onClick(v: View) {
        if (R.id.btnBack == v.id) {
            finish()
        }
    }

    class MailtoWebViewClient(private val activity: WebViewActivity) : WebViewClient() {

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val url = request.url.toString()

            // Returning true stops the WebView from loading the link itself; other URLs keep the
            // default handling.
            return if (url.startsWith("mailto")) {
                sendEmail(url)
                true
            } else {
                super.shouldOverrideUrlLoading(view, request)
            }
        }

        /**
         * Older Android versions call this string-based overload instead of the request-based one,
         * so both apply the same rule.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return if (url.startsWith("mailto")) {
                sendEmail(url)
                true
            } else {
                super.shouldOverrideUrlLoading(view, url)
            }
        }

        override fun onPageFinished(view: WebView, url: String) {
            activity.hideProgress()
            super.onPageFinished(view, url)
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            activity.showProgress()
            super.onPageStarted(view, url, favicon)
        }

        // Hands a mailto link over to an e-mail app
        private fun sendEmail(url: String) {
            MailTo.parse(url).let { mailTo ->
                val emailIntent = Intent(Intent.ACTION_SEND)
                emailIntent.type = "text/plain"
                // EXTRA_EMAIL and EXTRA_CC expect arrays of addresses, so the single "to" value and
                // a "cc" value, when the link has one, are wrapped.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(mailTo.to))
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, mailTo.subject)
                // A missing cc yields a null extra rather than an empty array.
                emailIntent.putExtra(Intent.EXTRA_CC, mailTo.cc?.let { arrayOf(it) })
                emailIntent.putExtra(Intent.EXTRA_TEXT, mailTo.body)
                activity.startActivity(emailIntent)
            }
        }
    }

    companion object {
        /**
         * Key for the URL extra; the title extra uses the literal "webViewTitle" instead.
         */
        private val destinationUrlKey = "destinationUrl"
    }
}

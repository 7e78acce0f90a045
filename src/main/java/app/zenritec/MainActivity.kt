/*
 * Hosts the web app in a WebView and swaps in an offline view. onCreate applies the theme,
 * registers three bridges that each hold this activity, installs an error handler and calls
 * loadPage, which the retry button repeats. Only a loadPage that finds the network up hides the
 * offline view again.
 */
package app.zenritec

import android.app.Activity
import android.app.UiModeManager
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.zenritec.payments.PaymentInterface
import com.garsaza.billing.NetworkCheck

class MainActivity : Activity() {
    private lateinit var webView: WebView
    private lateinit var errorView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        // The manifest starts on the splash theme; the app's own theme replaces it here
        setTheme(R.style.Theme_Zenritec)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        webView = requireViewById(R.id.webView)
        errorView = requireViewById(R.id.errorView)

        webView.settings.javaScriptEnabled = true
        // Bridges appear to scripts only from the next page load, so all three are registered
        // before loadPage runs.
        webView.addJavascriptInterface(PaymentInterface(this), "PaymentInterface")
        webView.addJavascriptInterface(ThemeInterface(this), "ThemeInterface")
        webView.addJavascriptInterface(HapticsInterface(this), "HapticsInterface")
        webView.webViewClient = object : WebViewClient() {
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Subresource failures are ignored; only a failure of the page itself shows the
                // offline view.
                if (request.isForMainFrame) errorView.visibility = View.VISIBLE
            }
        }

        requireViewById<View>(R.id.retryButton).setOnClickListener { loadPage() }
        loadPage()
    }

    // Shows the offline screen in place of the page until the network is back
    private fun loadPage() {
        if (NetworkCheck.isOnline(this)) {
            errorView.visibility = View.GONE
            webView.loadUrl(BuildConfig.BASE_URL)
        } else {
            errorView.visibility = View.VISIBLE
        }
    }

    fun applyThemeFromWeb(mode: String) {
        // "dark" gives night mode, "light" day mode, and any other word, such as "system", follows
        // the system setting.
        val nightMode = when (mode) {
            "dark" -> UiModeManager.MODE_NIGHT_YES
            "light" -> UiModeManager.MODE_NIGHT_NO
            else -> UiModeManager.MODE_NIGHT_AUTO
        }
        (getSystemService(UI_MODE_SERVICE) as UiModeManager).setApplicationNightMode(nightMode)
    }
}

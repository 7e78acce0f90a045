/*
 * Exposes payment, store name, theme and haptics calls to page script. JavaScript interface
 * methods run on a WebView thread rather than the UI thread, so initiatePayment and setMode post
 * their work to the UI thread. The haptics calls go straight to a lazily created HapticsInterface.
 */
package app.zenritec.payments

import android.util.Log
import android.webkit.JavascriptInterface
import android.widget.Toast
import app.zenritec.HapticsInterface
import app.zenritec.MainActivity

class PaymentInterface(private val activity: MainActivity) {
    private val logTag = "PaymentInterface"
    /**
     * The default lazy mode is synchronized, so concurrent first calls from script share one
     * instance.
     */
    private val haptics by lazy { HapticsInterface(activity) }

    @JavascriptInterface
    fun initiatePayment(userId: String, sku: String) {
        activity.runOnUiThread {
            try {
                // A new factory and handler for each call means no binding state carries over
                // between payments.
                val factory = PaymentHandlerFactoryImpl()
                val handler = factory.create(activity)
                Log.d(logTag, "Store=myket, Handler=${handler.javaClass.name}")
                handler.startPurchase(userId, sku)
            } catch (t: Throwable) {
                Log.e(logTag, "initiatePayment failed: ${t.message}", t)
                Toast.makeText(activity, "Payment error: ${t.message}", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Returns a fixed store name that matches the only handler the factory creates.
     */
    @JavascriptInterface
    fun getStore(): String = "myket"

    // Theme API for web usage
    @JavascriptInterface
    fun setMode(mode: String) {
        activity.runOnUiThread {
            activity.applyThemeFromWeb(mode)
        }
    }

    // Haptics exposed to the web through PaymentInterface too
    @JavascriptInterface
    fun vibrate(milliseconds: Int) {
        haptics.vibrate(milliseconds)
    }

    @JavascriptInterface
    fun impact() {
        haptics.impact()
    }
}

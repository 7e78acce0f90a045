/*
 * Pays through the page's PaymentInterface under Robolectric and checks the final toast.
 * withStandIns installs the Myket package and points VerificationClient at a local stub backend
 * before the activity opens. Each test then varies the store or the backend's reply.
 */
package app.zenritec

import android.os.Looper
import android.webkit.WebView
import app.zenritec.payments.PaymentInterface
import app.zenritec.payments.VerificationClient
import app.zenritec.stubs.MyketStoreStub
import app.zenritec.stubs.PaymentBackendStub
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PaymentTest {
    private var backend = PaymentBackendStub()

    @After
    fun stopBackend() = backend.server.shutdown()

    private fun withStandIns(backend: PaymentBackendStub) {
        this.backend = backend
        MyketStoreStub.install(RuntimeEnvironment.getApplication())
        VerificationClient.verifyUrl = backend.start()
    }

    /** Pays through the bridge as the page would; returns the toast that starts with [prefix]. */
    private fun pay(prefix: String): String {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val webView = shadowOf(activity.requireViewById<WebView>(R.id.webView))
        (webView.getJavascriptInterface("PaymentInterface") as PaymentInterface).initiatePayment("user-7", "premium")
        // The result comes back through the main looper, so its tasks run between short sleeps for
        // up to 10 seconds, until a toast with the prefix shows.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end && !ShadowToast.getTextOfLatestToast().orEmpty().startsWith(prefix)) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun paidPurchaseIsVerifiedByTheBackend() {
        withStandIns(object : PaymentBackendStub() {
            override val paid = true
        })
        assertEquals("Payment verified", pay("Payment"))
        // The recorded request shows the bridge sent its user and product to the backend.
        val body = JSONObject(backend.server.takeRequest().body.readUtf8())
        assertEquals("user-7", body.getString("userId"))
        assertEquals("premium", body.getString("sku"))
    }

    @Test
    fun unpaidPurchaseFailsVerification() {
        withStandIns(PaymentBackendStub())
        assertEquals("Verify failed: 402", pay("Verify"))
    }

    @Test
    fun withoutMyketBillingIsUnavailable() {
        // No Myket package is installed in this test, so billing reports no service.
        assertEquals("Myket billing unavailable: No suitable Myket billing service found", pay("Myket billing unavailable"))
    }

    @Test
    fun unreachableBackendIsAVerifyError() {
        withStandIns(PaymentBackendStub())
        // Stopping the server after its URL is handed over makes the verify request fail to
        // connect.
        backend.server.shutdown()
        assertEquals(true, pay("Verify").startsWith("Verify error: Failed to connect"))
    }
}

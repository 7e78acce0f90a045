/*
 * Drives MainActivity under Robolectric: start-up wiring, offline screen and retry, the theme and
 * vibration bridges, and how NetworkCheck.isOnline weighs mobile and Wi-Fi. Network state goes on
 * the application's shadow ConnectivityManager before open(), because the activity checks it
 * during setup. WebView results come from its shadow.
 */
package app.zenritec

import android.app.UiModeManager
import android.net.ConnectivityManager
import android.net.ConnectivityManager.TYPE_MOBILE
import android.net.ConnectivityManager.TYPE_WIFI
import android.net.NetworkInfo.DetailedState
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.vibrator.PrebakedSegment
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import app.zenritec.payments.PaymentInterface
import com.garsaza.billing.NetworkCheck
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowVibrator

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))

    /**
     * setup() takes the activity through creation to resumed, so onCreate's first loadPage has
     * already run when this returns.
     */
    private fun open(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun MainActivity.webView() = shadowOf(requireViewById<WebView>(R.id.webView))

    private fun MainActivity.offlineShown() = requireViewById<View>(R.id.errorView).visibility == View.VISIBLE

    private fun MainActivity.payment() = webView().getJavascriptInterface("PaymentInterface") as PaymentInterface

    /**
     * Builds a mobile or Wi-Fi entry whose state and connected flag both follow up, with subtype 0
     * and always marked available.
     */
    private fun network(type: Int, up: Boolean) = ShadowNetworkInfo.newInstance(
        if (up) DetailedState.CONNECTED else DetailedState.DISCONNECTED, type, 0, true, up)

    /**
     * Sets mobile as both the active network and the per-type entry, so either way of asking sees
     * the same state.
     */
    private fun setMobile(up: Boolean) {
        connectivity.setActiveNetworkInfo(network(TYPE_MOBILE, up))
        connectivity.setNetworkInfo(TYPE_MOBILE, network(TYPE_MOBILE, up))
    }

    @Test
    fun opensThePageWithTheBridges() {
        val activity = open()
        assertEquals(BuildConfig.BASE_URL, activity.webView().lastLoadedUrl)
        assertTrue(activity.requireViewById<WebView>(R.id.webView).settings.javaScriptEnabled)
        assertTrue(activity.webView().getJavascriptInterface("ThemeInterface") is ThemeInterface)
        assertTrue(activity.webView().getJavascriptInterface("HapticsInterface") is HapticsInterface)
        assertTrue(activity.webView().getJavascriptInterface("PaymentInterface") is PaymentInterface)
        assertEquals(false, activity.offlineShown())
    }

    @Test
    fun offlineScreenStaysUntilRetryFindsTheNetwork() {
        setMobile(false)
        val activity = open()
        val retry = activity.requireViewById<View>(R.id.retryButton)
        assertTrue(activity.offlineShown())
        retry.performClick()
        // Retrying while still offline keeps the screen and loads nothing, so lastLoadedUrl stays
        // null.
        assertTrue(activity.offlineShown())
        assertEquals(null, activity.webView().lastLoadedUrl)

        setMobile(true)
        retry.performClick()
        assertEquals(false, activity.offlineShown())
        assertEquals(BuildConfig.BASE_URL, activity.webView().lastLoadedUrl)
    }

    @Test
    fun mainPageLoadErrorShowsOfflineScreen() {
        val activity = open()
        // A proxy that answers true to every call, so isForMainFrame is true, which is all the
        // activity's handler asks.
        val mainFrame = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, _, _ -> true }
        val error = object : WebResourceError() {
            override fun getErrorCode() = 0
            override fun getDescription() = "host lookup failed"
        }
        val webView = activity.requireViewById<WebView>(R.id.webView)
        // Calls the client's callback directly, as a failed main-frame load would.
        activity.webView().webViewClient.onReceivedError(webView, mainFrame as WebResourceRequest, error)
        assertTrue(activity.offlineShown())
    }

    @Test
    fun withoutAnActiveNetworkMobileDecides() {
        // With no active network, the answer comes from the per-type entries: Wi-Fi down and
        // mobile up is online, both down is offline.
        connectivity.setActiveNetworkInfo(null)
        connectivity.setNetworkInfo(TYPE_WIFI, network(TYPE_WIFI, false))
        connectivity.setNetworkInfo(TYPE_MOBILE, network(TYPE_MOBILE, true))
        assertEquals(true, NetworkCheck.isOnline(app))
        connectivity.setNetworkInfo(TYPE_MOBILE, network(TYPE_MOBILE, false))
        assertEquals(false, NetworkCheck.isOnline(app))
    }

    @Test
    fun wifiUpWithTheActiveNetworkDownIsOnline() {
        // The active mobile network is down here, yet a connected Wi-Fi entry still makes the
        // device count as online.
        setMobile(false)
        connectivity.setNetworkInfo(TYPE_WIFI, network(TYPE_WIFI, true))
        assertEquals(true, NetworkCheck.isOnline(app))
    }

    @Test
    fun pageSetsTheThemeMode() {
        val activity = open()
        val theme = activity.webView().getJavascriptInterface("ThemeInterface") as ThemeInterface
        val uiMode = shadowOf(activity.getSystemService(UiModeManager::class.java))
        theme.setMode("dark")
        assertEquals(UiModeManager.MODE_NIGHT_YES, uiMode.applicationNightMode)
        // The payment bridge changes the night mode as well; "system" matches neither word in
        // applyThemeFromWeb and so gives AUTO.
        activity.payment().setMode("light")
        assertEquals(UiModeManager.MODE_NIGHT_NO, uiMode.applicationNightMode)
        theme.setMode("system")
        assertEquals(UiModeManager.MODE_NIGHT_AUTO, uiMode.applicationNightMode)
    }

    @Test
    fun pageAsksForTheStore() = assertEquals("myket", open().payment().getStore())

    @Test
    fun pageVibratesThroughEitherBridge() {
        val activity = open()
        val vibrator = shadowOf(activity.getSystemService(Vibrator::class.java))
        (activity.webView().getJavascriptInterface("HapticsInterface") as HapticsInterface).vibrate(40)
        assertEquals(40L, vibrator.milliseconds)
        // Both bridges vibrate; the shadow keeps only the last one-shot length, so 40 is replaced
        // by 25.
        activity.payment().vibrate(25)
        assertEquals(25L, vibrator.milliseconds)
        activity.payment().impact()
        // impact records no length, so the played effect is read from ShadowVibrator's private
        // static list by reflection, hence get(null); its last entry must be the click.
        val played = ShadowVibrator::class.java.getDeclaredField("vibrationEffectSegments").apply { isAccessible = true }
        assertEquals(VibrationEffect.EFFECT_CLICK, ((played.get(null) as List<*>).last() as PrebakedSegment).effectId)
    }
}

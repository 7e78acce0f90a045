// The start, the host's part under Robolectric: puts the stand-ins in place, opens MainActivity and
// prints what it shows; -Dpage="Bridge.method arg ...; ..." makes the page's bridge calls.
package app.zenritec.stubs

import android.os.Looper
import android.view.View
import android.webkit.WebView
import app.zenritec.MainActivity
import app.zenritec.R
import app.zenritec.payments.VerificationClient
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        // MyketStoreStub.install registers the store package and binds its billing service to a
        // bare Binder, which answers no billing calls, unlike the real Myket service.
        MyketStoreStub.install(RuntimeEnvironment.getApplication())
        val backend = PaymentBackendStub()
        // The stub backend's paid flag is fixed at false, so every well-formed verify request gets
        // 402, never 200.
        VerificationClient.verifyUrl = backend.start()

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val webView = shadowOf(activity.requireViewById<WebView>(R.id.webView))
        val bridges = listOf("PaymentInterface", "ThemeInterface", "HapticsInterface")
        println("Page URL: ${webView.lastLoadedUrl}")
        println("Bridges: ${bridges.filter { webView.getJavascriptInterface(it) != null }}")
        val offline = activity.requireViewById<View>(R.id.errorView).visibility == View.VISIBLE
        println("Screen: ${if (offline) "offline screen" else "page"}")

        val calls = System.getProperty("page").orEmpty().split(';').map { it.trim() }.filter { it.isNotEmpty() }
        for (call in calls) {
            val words = call.split(Regex("\\s+"))
            val bridge = webView.getJavascriptInterface(words[0].substringBefore('.'))
            val method = bridge.javaClass.methods.first {
                it.name == words[0].substringAfter('.') && it.parameterCount == words.size - 1
            }
            val args = method.parameterTypes.zip(words.drop(1)) { type, word ->
                if (type == Int::class.java) word.toInt() else word as Any
            }
            println("Page: $call -> ${method.invoke(bridge, *args.toTypedArray()) ?: "done"}")
        }
        // Runs the main looper's tasks one by one, printing each toast as it shows
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + if (calls.isEmpty()) 0 else 3000
        var shown = 0
        while (System.currentTimeMillis() < end) {
            if (looper.isIdle) Thread.sleep(20) else looper.runOneTask()
            if (ShadowToast.shownToastCount() > shown) {
                shown = ShadowToast.shownToastCount()
                println("Toast: ${ShadowToast.getTextOfLatestToast()}")
            }
        }
        backend.server.shutdown()
    }
}

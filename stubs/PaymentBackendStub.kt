// Stand-in for the payment backend (not rebuilt): MockWebServer on loopback for POST
// /api/verifyPayment; 400 for a body without userId or sku, else unpaid (402).
package app.zenritec.stubs

import java.net.InetAddress
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject

open class PaymentBackendStub {
    val server = MockWebServer()

    protected open val paid = false

    /** Starts the server and returns the verify URL to hand to VerificationClient. */
    fun start(): String {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                if (request.method != "POST" || request.path != "/api/verifyPayment") {
                    return MockResponse().setResponseCode(404)
                }
                val body = runCatching { JSONObject(request.body.clone().readUtf8()) }.getOrNull()
                val code = when {
                    body == null || !body.has("userId") || !body.has("sku") -> 400
                    paid -> 200
                    else -> 402
                }
                return MockResponse().setResponseCode(code)
            }
        }
        server.start(InetAddress.getLoopbackAddress(), 0)
        return server.url("/api/verifyPayment").toString()
    }
}

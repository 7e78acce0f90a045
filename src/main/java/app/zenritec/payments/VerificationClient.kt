/*
 * Posts the user id and SKU as a JSON body to verifyUrl on an IO coroutine, then shows the outcome
 * as a toast on the main thread. The client and media type are shared by every call, and verify
 * returns before the request finishes.
 */
package app.zenritec.payments

import android.widget.Toast
import app.zenritec.MainActivity
import kotlin.io.use
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

object VerificationClient {
    /**
     * One client is reused by every verify call, so they share its connection pool.
     */
    private val client = OkHttpClient()
    private val jsonMediaType = "application/json; charset=utf-8".toMediaType()

    /** Where purchases are verified; a run or a test may point it at a local backend. */
    @Volatile var verifyUrl = "https://payments.example/api/verifyPayment"

    fun verify(activity: MainActivity, userId: String, sku: String) {
        // Perform network call off the main thread via coroutine, then return to Main to update UI
        CoroutineScope(Dispatchers.IO).launch {
            val payload = JSONObject()
                .put("userId", userId)
                .put("sku", sku)
                .toString()
            val body = payload.toRequestBody(jsonMediaType)
            // verifyUrl is read here, when the coroutine runs, so a change made after verify
            // returns can still apply.
            val request = Request.Builder()
                .url(verifyUrl)
                .post(body)
                .build()

            try {
                // execute blocks this IO thread, and use closes the response once the block ends.
                client.newCall(request).execute().use { response ->
                    val ok = response.isSuccessful
                    CoroutineScope(Dispatchers.Main).launch {
                        if (ok) {
                            Toast.makeText(activity, "Payment verified", Toast.LENGTH_LONG).show()
                        } else {
                            Toast.makeText(activity, "Verify failed: ${response.code}", Toast.LENGTH_LONG).show()
                        }
                    }
                }
            } catch (t: Throwable) {
                CoroutineScope(Dispatchers.Main).launch {
                    Toast.makeText(activity, "Verify error: ${t.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}

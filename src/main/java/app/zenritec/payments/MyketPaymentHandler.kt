/*
 * Binds to an installed in-app billing service, then hands the purchase to VerificationClient and
 * unbinds. startPurchase calls ensureConnected, which walks the candidate package/action pairs in
 * order, skips packages that are not installed, resolves each service, and tries an explicit
 * component bind before an action-plus-package bind. The first successful bind stores its
 * connection and ends the search, and onReady then runs from onServiceConnected. If no candidate
 * binds, onError receives the last recorded error. isConnected and serviceConnection are the
 * shared state that dispose resets, and both callback paths end in dispose.
 */
package app.zenritec.payments

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.IBinder
import android.util.Log
import android.widget.Toast
import app.zenritec.BuildConfig
import app.zenritec.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MyketPaymentHandler(private val activity: MainActivity) : PaymentHandler {

    private val logTag = "MyketPayment"
    /**
     * Set and cleared by the connection callbacks and by dispose; when true, ensureConnected skips
     * binding entirely.
     */
    @Volatile private var isConnected = false
    /**
     * Holds the bound connection so dispose can unbind it; null when nothing is bound.
     */
    private var serviceConnection: ServiceConnection? = null

    // RSA public key for signature verification (base64)
    private val rsaPublicKey: String = BuildConfig.MYKET_RSA_PUBLIC_KEY

    private data class Candidate(
        val packageName: String,
        val bindAction: String
    )

    // Known Myket billing service package/action pairs, tried in order
    private val candidates = listOf(
        Candidate("ir.mservices.market", "ir.mservices.market.InAppBillingService.BIND"),
        Candidate("ir.mservice.market", "ir.mservice.market.InAppBillingService.BIND")
    )

    override fun startPurchase(userId: String, sku: String) {
        // Resolve and connect to any supported Myket billing service available on the device
        ensureConnected(
            onReady = {
                // Warn if no RSA key is embedded
                if (rsaPublicKey.isEmpty()) {
                    Log.w(logTag, "MYKET_RSA_PUBLIC_KEY is empty. Set it via Gradle/env for signature verification.")
                }

                CoroutineScope(Dispatchers.Main).launch {
                    Toast.makeText(activity, "Myket billing connected. Starting purchase…", Toast.LENGTH_SHORT).show()
                }

                // Verify the purchase with the backend, then release the connection
                VerificationClient.verify(activity, userId, sku)
                dispose()
            },
            onError = { t ->
                CoroutineScope(Dispatchers.Main).launch {
                    Toast.makeText(activity, "Myket billing unavailable: ${t.message}", Toast.LENGTH_LONG).show()
                }
                dispose()
            }
        )
    }

    /**
     * If already connected, onReady runs immediately; otherwise onReady fires later from
     * onServiceConnected, while onError is called synchronously here once no candidate binds.
     */
    private fun ensureConnected(onReady: () -> Unit, onError: (Throwable) -> Unit) {
        if (isConnected) { onReady(); return }

        // Keeps only the most recent failure, overwriting earlier ones; it stays null when no
        // candidate package is installed, which leads to the generic message at the end.
        var lastError: Throwable? = null

        for (c in candidates) {
            if (!isPackageInstalled(c.packageName)) continue

            try {
                // Resolve the actual service for this package + action
                val resolved = Intent(c.bindAction).apply { setPackage(c.packageName) }
                // A null result or a missing serviceInfo means the package offers no service for
                // this action, so the next candidate is tried.
                val ri = activity.packageManager.resolveService(resolved, 0)
                if (ri?.serviceInfo == null) {
                    lastError = IllegalStateException("Service not found for ${c.packageName}")
                    continue
                }

                Log.d(logTag, "Resolved service: ${ri.serviceInfo.packageName}/${ri.serviceInfo.name}")

                CoroutineScope(Dispatchers.Main).launch {
                    Toast.makeText(activity, "Binding to ${ri.serviceInfo.name}", Toast.LENGTH_SHORT).show()
                }

                // Try explicit ComponentName bind first
                val explicit = Intent(c.bindAction).apply {
                    component = ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name)
                }

                // Define connection callbacks (mark connected inside onServiceConnected)
                val conn = object : ServiceConnection {
                    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                        isConnected = true
                        Log.d(logTag, "Connected to Myket billing service (${c.packageName})")
                        onReady()
                    }
                    override fun onServiceDisconnected(name: ComponentName?) {
                        isConnected = false
                        Log.w(logTag, "Disconnected from Myket billing service (${c.packageName})")
                    }
                }

                // Bind with explicit intent first
                var bound = false
                try {
                    // bindService can throw, for example a SecurityException, so the failure is
                    // only logged and the action-based bind is tried next.
                    bound = activity.bindService(explicit, conn, Context.BIND_AUTO_CREATE)
                } catch (t: Throwable) {
                    Log.w(logTag, "Explicit bind failed for ${c.packageName}: ${t.message}")
                }

                // Fallback: bind using the action + package intent
                if (!bound) {
                    // This call is not wrapped, so an exception here reaches the outer catch and
                    // becomes lastError for this candidate.
                    bound = activity.bindService(resolved, conn, Context.BIND_AUTO_CREATE)
                }

                // Returning on the first successful bind means later candidates are never tried.
                if (bound) {
                    serviceConnection = conn
                    return
                } else {
                    lastError = IllegalStateException("Failed to bind to ${c.packageName}")
                }

            } catch (t: Throwable) {
                lastError = t
            }
        }
        onError(lastError ?: IllegalStateException("No suitable Myket billing service found"))
    }

    /**
     * Unbind failures, such as IllegalArgumentException for an unregistered connection, are
     * swallowed, and the state is cleared regardless.
     */
    private fun dispose() {
        try {
            serviceConnection?.let { activity.unbindService(it) }
        } catch (e: Throwable) {}
        serviceConnection = null
        isConnected = false
    }

    /**
     * Presence depends only on whether getPackageInfo throws NameNotFoundException; the returned
     * info is discarded.
     */
    private fun isPackageInstalled(pkg: String): Boolean = try {
        activity.packageManager.getPackageInfo(pkg, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

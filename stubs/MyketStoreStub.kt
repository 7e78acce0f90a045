// Stand-in for the Myket store app (its billing service is not rebuilt): installs ir.mservices.market
// with a service for InAppBillingService.BIND into Robolectric, so that bindService connects.
package app.zenritec.stubs

import android.app.Application
import android.content.ComponentName
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.os.Binder
import org.robolectric.Shadows.shadowOf

object MyketStoreStub {
    const val PACKAGE = "ir.mservices.market"

    fun install(app: Application) {
        val service = ComponentName(PACKAGE, "$PACKAGE.InAppBillingService")
        val packageManager = shadowOf(app.packageManager)
        packageManager.installPackage(PackageInfo().apply { packageName = PACKAGE })
        packageManager.addServiceIfNotPresent(service)
        packageManager.addIntentFilterForService(service, IntentFilter("$PACKAGE.InAppBillingService.BIND"))
        shadowOf(app).setComponentNameAndServiceForBindService(service, Binder())
    }
}

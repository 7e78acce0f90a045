/*
 * Lets page scripts vibrate: each call looks up the Vibrator afresh, does nothing if none is
 * returned, and plays a timed one-shot at default strength or a predefined click.
 */
package app.zenritec

import android.os.VibrationEffect
import android.os.Vibrator
import android.webkit.JavascriptInterface

class HapticsInterface(private val activity: MainActivity) {
    private val vibrator: Vibrator? get() = activity.getSystemService(Vibrator::class.java)

    @JavascriptInterface
    fun vibrate(milliseconds: Int) {
        vibrator?.vibrate(VibrationEffect.createOneShot(milliseconds.toLong(), VibrationEffect.DEFAULT_AMPLITUDE))
    }

    @JavascriptInterface
    fun impact() {
        vibrator?.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK))
    }
}

/*
 * Lets web script change the theme by forwarding the requested mode to the activity on the UI
 * thread.
 */
package app.zenritec

import android.webkit.JavascriptInterface

class ThemeInterface(private val activity: MainActivity) {
    @JavascriptInterface
    fun setMode(mode: String) {
        activity.runOnUiThread {
            activity.applyThemeFromWeb(mode)
        }
    }
}

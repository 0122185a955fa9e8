// Accessors for layout activity_web_view, as the removed kotlin-android-extensions plugin generated them: views by findViewById.
package kotlinx.android.synthetic.main.activity_web_view

import android.app.Activity
import android.webkit.WebView
import burgerking.id.android.R

/**
 * Each read calls findViewById again and keeps no reference between reads.
 */
val Activity.webView: WebView get() = findViewById(R.id.webView)

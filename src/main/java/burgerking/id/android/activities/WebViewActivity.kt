/*
 * Loads the URL from the "url" extra in a WebView with JavaScript and DOM storage enabled. It
 * closes itself when a payment returns to the server and hands one custom scheme to other apps.
 * Callers start it through open. The client set in onCreate watches page starts and overrides
 * loading for some URLs.
 */
package burgerking.id.android.activities

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import burgerking.id.android.R
import burgerking.id.android.core.Server
import kotlinx.android.synthetic.main.activity_web_view.*

class WebViewActivity : AppCompatActivity() {
    companion object {
        fun open(context : Context, url : String) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("url", url)

            ContextCompat.startActivity(context, intent, bundleOf())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        webView.settings.loadsImagesAutomatically = true
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.useWideViewPort = true
        webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        webView.webViewClient = WebViewClient()

        // A missing extra loads an empty string.
        webView.loadUrl(intent.getStringExtra("url") ?: "")
        webView.webViewClient = object: WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)

                // With the payWithDana extra set, any page under the server root ends the screen.
                // The root is Server.apiUrl with "api/" removed, so "X/api/" becomes "X/". url is
                // assumed non-null.
                if (intent.getBooleanExtra("payWithDana", false)) {
                    if (url!!.contains(Server.apiUrl.replace("api/", ""))) {
                        finish()
                    }
                }
            }

            // Returning true stops the WebView from loading the URL. The first scheme is
            // swallowed. The second is sent, in a fresh task, to whichever app handles it. If no
            // app does, false is returned and the WebView tries the URL itself. All other URLs
            // load normally.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                when {
                    url.contains("danaid://open") -> {
                        return true
                    }

                    url.contains("shopapp://open") -> {
                        return try {
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.data = Uri.parse(url)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            (view.context as Activity).startActivity(intent)
                            true
                        } catch (e: ActivityNotFoundException) {
                            false
                        }
                    }
                }

                return false
            }
        }
    }

    fun backOnClick(view : View) {
        finish()
    }
}

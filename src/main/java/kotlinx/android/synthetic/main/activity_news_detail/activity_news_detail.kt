// Accessors for layout activity_news_detail, as the removed kotlin-android-extensions plugin generated them: views by findViewById.
package kotlinx.android.synthetic.main.activity_news_detail

import android.app.Activity
import android.webkit.WebView
import android.widget.TextView
import burgerking.id.android.R
import com.facebook.drawee.view.SimpleDraweeView

/**
 * Each read looks up the view again; content is typed as a WebView, matching the layout.
 */
val Activity.content: WebView get() = findViewById(R.id.content)
/**
 * imageView must be a SimpleDraweeView in the layout.
 */
val Activity.imageView: SimpleDraweeView get() = findViewById(R.id.imageView)
val Activity.titleTextView: TextView get() = findViewById(R.id.titleTextView)
val Activity.validUntilTextView: TextView get() = findViewById(R.id.validUntilTextView)

// Accessors for layout activity_game_introduction, as the removed kotlin-android-extensions plugin generated them: views by findViewById.
package kotlinx.android.synthetic.main.activity_game_introduction

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import burgerking.id.android.R

/**
 * Every read searches the current content view; nothing is cached between reads.
 */
val Activity.howToPlayTextView: TextView get() = findViewById(R.id.howToPlayTextView)
val Activity.imageButton: ImageView get() = findViewById(R.id.imageButton)
val Activity.topLayout: View get() = findViewById(R.id.topLayout)
val Activity.totalRemainingTextView: TextView get() = findViewById(R.id.totalRemainingTextView)
/**
 * treasure must be an ImageView in the layout, matching its declared type.
 */
val Activity.treasure: ImageView get() = findViewById(R.id.treasure)

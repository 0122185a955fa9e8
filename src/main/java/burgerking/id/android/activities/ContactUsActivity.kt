/*
 * Shows the contact screen and turns each tap into an outgoing intent: the dialer, an email
 * chooser, or the in-app web view for a social page. Each click method takes a View, the signature
 * Android needs for handlers bound through a layout's onClick attribute, and only backOnClick
 * closes this screen.
 */
package burgerking.id.android.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.ids.ResourceIds
import app.util.AppConstants
import burgerking.id.android.R

class ContactUsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_us)

        // The displayed address is the same constant that openEmailOnClick puts in the recipient
        // field, so the two always match.
        findViewById<TextView>(ResourceIds.emailContact).text = AppConstants.guestEmail
    }

    fun backOnClick(view: View) {
        finish()
    }

    fun callCentreOnClick(view: View) {
        // ACTION_DIAL only opens the dialer with the number filled in, and the user still presses
        // call, so no call permission is needed.
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:5550100")
        startActivity(intent)
    }

    fun openEmailOnClick(view: View) {
        val intent = Intent(Intent.ACTION_SEND)
        // EXTRA_EMAIL expects a String array rather than a single String, which is why the one
        // address is wrapped.
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(AppConstants.guestEmail))
        intent.type = "text/plain"
        // The chooser lists every app that accepts a text/plain send, so apps other than email
        // clients may appear; the string is the chooser's title.
        startActivity(Intent.createChooser(intent, "Choose your default email apps"))
    }

    fun twitterOnClick(view: View) {
        // All four social handlers send a "url" extra to WebViewActivity and differ only in the
        // address, so each page opens inside the app.
        val intent = Intent(this, WebViewActivity::class.java)
        intent.putExtra("url", "https://twitter.com/examplestore")
        startActivity(intent)
    }

    fun instagramOnClick(view: View) {
        val intent = Intent(this, WebViewActivity::class.java)
        intent.putExtra("url", "https://www.instagram.com/examplestore/")
        startActivity(intent)
    }

    fun facebookOnClick(view: View) {
        val intent = Intent(this, WebViewActivity::class.java)
        intent.putExtra("url", "https://www.facebook.com/examplestore/")
        startActivity(intent)
    }

    fun youtubeOnClick(view: View) {
        val intent = Intent(this, WebViewActivity::class.java)
        intent.putExtra("url", "https://www.youtube.com/channel/UCexamplestore0000000000")
        startActivity(intent)
    }

}

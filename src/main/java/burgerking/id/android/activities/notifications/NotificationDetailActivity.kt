/*
 * Shows one inbox message, looked up by the "uuid" intent extra, with an optional big picture, its
 * title and its body, then marks it as read in the default Realm.
 */
package burgerking.id.android.activities.notifications

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.data.realm.InboxMessage
import app.ids.ResourceIds
import burgerking.id.android.R
import com.facebook.drawee.view.SimpleDraweeView
import io.realm.Realm

class NotificationDetailActivity : AppCompatActivity() {

    lateinit var notification: InboxMessage

    fun backOnClick(view: View) {
        this.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_detail)

        val uuid = intent.getStringExtra("uuid") ?: ""
        this.notification = InboxMessage.findByUuid(uuid)

        // The non-null assertion requires bigPicture to be set. An empty value hides the image
        // view instead of loading it.
        if (this.notification.bigPicture!!.isEmpty()) {
            with (findViewById<SimpleDraweeView>(ResourceIds.imageView)) {
                visibility = View.GONE
            }
        }
        else {
            with (findViewById<SimpleDraweeView>(ResourceIds.imageView)) {
                visibility = View.VISIBLE
                // The placeholder stays visible until the image at the bigPicture URI has loaded.
                hierarchy.setPlaceholderImage(R.drawable.general_loading)
                setImageURI(this@NotificationDetailActivity.notification.bigPicture)
            }
        }

        findViewById<TextView>(ResourceIds.titleTextView).text = this.notification.title
        findViewById<TextView>(ResourceIds.bodyTextView).text = this.notification.body

        // Marked notification as read
        val realm = Realm.getDefaultInstance()
        // The read flag is set and saved within a single transaction, after the content has been
        // filled in.
        realm.executeTransaction { transactionRealm ->
            this.notification.isRead = true
            transactionRealm.insertOrUpdate(this.notification)
        }
    }
}

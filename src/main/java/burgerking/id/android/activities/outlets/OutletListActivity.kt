/*
 * Lists the outlets of one area and filters them as the user types. start packs three extras: the
 * store id, the area and a search keyword. onCreate shows the stores that the Store with that id
 * finds for the keyword, labels the screen with the area and binds the list to an OutletAdapter.
 * Each text change queries the area again through Store.queryStores, with or without the typed
 * text, and swaps in a new adapter.
 */
package burgerking.id.android.activities.outlets

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.OutletAdapter
import app.ids.ResourceIds
import burgerking.id.android.R
import burgerking.id.android.models.Store
import io.realm.RealmResults

class OutletListActivity : AppCompatActivity() {

    fun backOnClick(view: View) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_outlet_list)

        // A missing extra becomes an empty string, so the queries below never receive a null
        // keyword or area.
        val keyword = intent.getStringExtra("keyword") ?: ""

        val area = intent.getStringExtra("area") ?: ""

        // The first list comes from this Store's findStoresByKeyword, and the assertion that
        // follows requires a Store with this id to exist; a missing "id" defaults to 0.
        val store = Store.findById(intent.getIntExtra("id", 0))

        //query store based on keyword
        var stores: RealmResults<Store> = store?.findStoresByKeyword(keyword)!!

        findViewById<TextView>(ResourceIds.areaNameTextView).text = area

        val recyclerView = findViewById<RecyclerView>(ResourceIds.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = OutletAdapter(this, stores)

        findViewById<EditText>(ResourceIds.searchEditText).addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                // The length test alone decides the branch: "ab" or cleared text lists the whole
                // area, and "abc" filters by the text.
                if (s.isNotEmpty() && s.length > 2) {
                    // Each filter runs on every store in the area, so a corrected text can widen
                    // the list again.
                    stores = Store.queryStores(area, s.toString())
                } else {
                    stores = Store.queryStores(area)
                }

                // Every keystroke replaces the adapter with a new one built on the fresh results
                // instead of updating the old one.
                findViewById<RecyclerView>(ResourceIds.recyclerView).adapter = OutletAdapter(this@OutletListActivity, stores)
            }
        })
    }

    companion object {

        /**
         * The three keys written here are the ones onCreate reads back; the keyword seeds only the
         * first list, because later searches use the typed text.
         */
        fun start(context: Context, store: Store, keyword: String) {
            val starter = Intent(context, OutletListActivity::class.java)
            starter.putExtra("id", store.getId())
            starter.putExtra("area", store.getArea())
            starter.putExtra("keyword", keyword)
            context.startActivity(starter)
        }
    }

}

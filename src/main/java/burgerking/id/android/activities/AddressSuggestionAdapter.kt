/*
 * Shows place autocomplete predictions in a RecyclerView, one row each, with the primary text as
 * the name and the secondary text as the address, and passes the tapped row's prediction to a
 * listener supplied by the caller. updatePredictions swaps in a whole new list and redraws every
 * row. Each view holder keeps the prediction it was last bound to, so its click handler can return
 * that exact object.
 */
package burgerking.id.android.activities

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import burgerking.id.android.R

import com.google.android.libraries.places.api.model.AutocompletePrediction

class AddressSuggestionAdapter: RecyclerView.Adapter<AddressSuggestionAdapter.AddressViewHolder> {
    private val context: Context
    /**
     * A var because updatePredictions replaces it; getItemCount and onBindViewHolder always read
     * whichever list is current.
     */
    private var predictions: List<AutocompletePrediction>
    val listener: OnPredictionClickListener
    /**
     * The caller implements this to receive the prediction behind a tapped row.
     */
    interface OnPredictionClickListener {
        fun onPredictionClick(prediction: AutocompletePrediction)
    }

    constructor(context: Context, predictions: List<AutocompletePrediction>, listener: OnPredictionClickListener) {
        this.context = context
        this.predictions = predictions
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return predictions.size
    }

    override fun onBindViewHolder(holder: AddressViewHolder, position: Int) {
        val prediction = predictions[position]

        // Stored on the holder so a click reports the prediction now shown in this row, even after
        // the holder is recycled for another position.
        holder.prediction = prediction
        // A null style means the matched parts of the text get no span, so toString yields plain
        // text.
        holder.nameView.text = prediction.getPrimaryText(null).toString()
        holder.addressView.text = prediction.getSecondaryText(null).toString()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddressViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_address, parent, false)
        return AddressViewHolder(view)
    }

    fun updatePredictions(predictions: List<AutocompletePrediction>) {
        this.predictions = predictions
        // Every row is rebound because the old and new lists are not compared.
        notifyDataSetChanged()
    }

    inner class AddressViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val nameView = view.findViewById<TextView>(R.id.nameTextView)
        val addressView = view.findViewById<TextView>(R.id.addressTextView)
        /**
         * Set only in onBindViewHolder, so it must be bound before the row can be clicked.
         */
        lateinit var prediction: AutocompletePrediction
        val itemLayout = view.findViewById<LinearLayout>(R.id.itemLayout)

        init {
            itemLayout.setOnClickListener {
                onItemClick(this, it)
            }
        }

        private fun onItemClick(holder: AddressViewHolder, v: View?) {
            // As an inner class the holder can reach the adapter's listener directly.
            listener.onPredictionClick(holder.prediction)
        }
    }
}

/*
 * Shows one of two kinds of order history, chosen by an integer argument that newInstance stores.
 * onViewCreated reads that argument and queries either sorted delivery orders or point-of-sale
 * receipts. It then shows either the RecyclerView with a matching adapter or an empty-state
 * layout, depending on whether the result is empty. The list is loaded once each time the view is
 * created, and nothing here reloads it later.
 */
package burgerking.id.android.tabs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.OrderAdapter
import app.adapters.ReceiptAdapter
import app.ids.ResourceIds
import app.util.hide
import app.util.show
import burgerking.id.android.R
import burgerking.id.android.models.Order
import burgerking.id.android.models.Receipt

class OrderIndexFragment : Fragment() {

    /**
     * Only the int value travels in the arguments Bundle, so these numbers must match the
     * comparison in onViewCreated.
     */
    enum class PageType(val value: Int) {
        DELIVERIES(0), IN_STORE(1)
    }

    companion object {
        /**
         * The page kind is stored as an int under "type"; a fragment built without this factory
         * falls back to deliveries.
         */
        fun newInstance(type: PageType): OrderIndexFragment {
            val args = Bundle()
            args.putInt("type", type.value)

            val fragment = OrderIndexFragment()
            fragment.arguments = args

            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.order_index_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With null arguments the elvis gives DELIVERIES, and with a Bundle lacking "type" getInt
        // returns 0, which is also DELIVERIES. Any value other than 0, not only 1, goes to the
        // receipts branch.
        val type = arguments?.getInt("type") ?: PageType.DELIVERIES.value
        if (type == PageType.DELIVERIES.value) {

            val orders = Order.REPOSITORY.buildSortedOrderQuery()

            // An empty result hides the list and shows the no-order layout, and the else branch
            // does the reverse, so exactly one of the two is visible.
            if (orders.size == 0) {
                requireView().findViewById<RecyclerView>(ResourceIds.recyclerView).hide()
                requireView().findViewById<RelativeLayout>(ResourceIds.noOrderLayout).show()

            } else {
                requireView().findViewById<RecyclerView>(ResourceIds.recyclerView).show()
                requireView().findViewById<RelativeLayout>(ResourceIds.noOrderLayout).hide()

                requireView().findViewById<RecyclerView>(ResourceIds.recyclerView).apply {
                    layoutManager = LinearLayoutManager(requireContext())
                    adapter = OrderAdapter(requireContext(), orders)
                }
            }
        } else {

            // Handles empty and non-empty results in the same way as deliveries, but binds
            // ReceiptAdapter.
            val orders = Receipt.queryPosReceipts()

            if (orders.size == 0) {
                requireView().findViewById<RecyclerView>(ResourceIds.recyclerView).hide()
                requireView().findViewById<RelativeLayout>(ResourceIds.noOrderLayout).show()

            } else {
                requireView().findViewById<RecyclerView>(ResourceIds.recyclerView).show()
                requireView().findViewById<RelativeLayout>(ResourceIds.noOrderLayout).hide()

                requireView().findViewById<RecyclerView>(ResourceIds.recyclerView).apply {
                    layoutManager = LinearLayoutManager(requireContext())
                    adapter = ReceiptAdapter(requireContext(), orders)
                }
            }
        }
    }
}

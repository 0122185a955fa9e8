/*
 * Shows one product variant for ordering and lets the user switch between the default,
 * meal-package and upsize variants, pick a drink and add-on extras, set a quantity, and add the
 * result to the cart. onCreate loads the default variant from the intent, derives the meal and
 * upsize variants, then calls bindVariant. bindVariant redraws the screen, clears the previous
 * choices and rebuilds the modifier lists. Adapter callbacks write into drinkSelection and
 * selectedExtras, and the extras callback recomputes extraPrice for the shown total. addToCart
 * folds the drink into the extras, hands variant, quantity and extras to CartStore, logs the event
 * three ways and closes the screen.
 */
package burgerking.id.android.activities.orders

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapters.DrinkAdapter
import app.adapters.ModifierAdapter
import burgerking.id.android.R
import app.data.realm.Modifier
import app.data.realm.OrderModifier
import app.data.realm.Product
import app.data.realm.ProductVariant
import app.databinding.ProductDetailsBinding
import app.util.AnalyticsTracker
import app.util.BranchCartLogger
import app.util.CartStore
import app.util.FirebaseCartLogger
import app.util.AppUtils
import app.util.formatIdr
import app.util.formatRupiah
import app.util.hide
import app.util.show
import app.util.strikeThrough

class ProductDetailsActivity : AppCompatActivity() {
    lateinit var binding: ProductDetailsBinding
    lateinit var drinkModifiers: ArrayList<Modifier>
    lateinit var extraModifiers: ArrayList<Modifier>
    private var makeItMealProduct: Product? = null
    /**
     * Set by the DrinkAdapter callback and cleared by bindVariant; it is merged into
     * selectedExtras only in addToCart, so it never adds to extraPrice.
     */
    private var drinkSelection: OrderModifier? = null
    /**
     * Sum of price times count over selectedExtras; the extras callback rebuilds it and
     * bindVariant resets it to zero.
     */
    private var extraPrice: Double = 0.0
    private lateinit var defaultVariant: ProductVariant
    /**
     * Always one of defaultVariant, makeItMealVariant or upsizeVariant, and the toggle handlers
     * pick the next state by comparing against these with ==.
     */
    private lateinit var selectedVariant: ProductVariant
    private var makeItMealVariant: ProductVariant? = null
    private var upsizeVariant: ProductVariant? = null  // Upsize
    /**
     * Modifier code to count; updateSelectedExtra drops entries whose count is zero.
     */
    private var selectedExtras = HashMap<String, Int>()
    /**
     * minusIconOnClick keeps this at one or more.
     */
    private var quantity = 1

    private fun addToCart() {
        if (drinkSelection != null) {
           // An upsized order swaps the chosen drink for its upsized modifier; an upsizedVersion
           // of null or 0, or a failed lookup, keeps the original drink, and the replacement is
           // rebuilt with quantity 1.
           if (selectedVariant == upsizeVariant) {
               // An upsized product takes the upsized version of the chosen drink
               drinkSelection!!.let {orderModifier ->
                   val modifier = Modifier.findByCode(orderModifier.code!!)!!
                   val chosenModifier =
                       if (modifier.upsizedVersion == null || modifier.upsizedVersion == 0) {
                           modifier
                       } else {
                           modifier.findUpsizedVersion() ?: modifier
                       }
                   drinkSelection = OrderModifier()
                   drinkSelection!!.code = chosenModifier.code
                   drinkSelection!!.quantity = 1
               }
           }
         // The drink joins selectedExtras only here, so it goes to the cart without having changed
         // the displayed extra price.
         updateSelectedExtra(drinkSelection!!)
        }
        val item = CartStore.getOrCreateItem(
            selectedVariant,
            quantity,
            selectedExtras
        )!!
        FirebaseCartLogger.logAddToCart(this, item, quantity)
        AnalyticsTracker.addToCartEvent(this, item, quantity)
        BranchCartLogger.logAddToCartBranch(this, item, quantity)
        Toast.makeText(this, "Successful added to cart", Toast.LENGTH_LONG).show()
        finish()
    }

    /**
     * Stores the latest count for a code rather than adding to it; for example, a count of 2 for
     * code X overwrites the old value, and a later count of 0 removes X entirely.
     */
    private fun updateSelectedExtra(orderModifier: OrderModifier) {
        val extraCode = orderModifier.code!!
        val extraCount = orderModifier.quantity
        selectedExtras[extraCode] = extraCount
        if (selectedExtras[extraCode] == 0) {
            selectedExtras.remove(extraCode)
        }
    }

    /**
     * The minus icon is greyed at quantity 1 because minusIconOnClick ignores taps at that value.
     */
    private fun updateQuantityIconTint() {
        if (quantity == 1)
            binding.minusIconImage.drawable.setColorFilter(
                resources.getColor(R.color.grey),
                PorterDuff.Mode.SRC_ATOP
            ) else
            binding.minusIconImage.drawable.setColorFilter(
                resources.getColor(R.color.orange),
                PorterDuff.Mode.SRC_ATOP
            )
    }

    /**
     * Sorts the variant's modifiers by group code: "DRINKS" codes go to the drink list, other
     * "ADDON" codes to the extras, and modifiers without a group or with neither code are dropped.
     * A code containing both goes to drinks because that test runs first.
     */
    private fun populateModifiers() {
        drinkModifiers = arrayListOf()
        extraModifiers = arrayListOf()

        for (mv in selectedVariant.findByModifierIds()) {
            if (mv.modifierGroup != null && mv.modifierGroup!!.code!!.contains("DRINKS")) {
                drinkModifiers.add(mv)
            } else if (mv.modifierGroup != null && mv.modifierGroup!!.code!!.contains("ADDON")) {
                extraModifiers.add(mv)
            }
        }

        setupDrinkModifiers()
        setupExtraModifiers()

        // The placeholder background fills the space only when neither section has anything to
        // show.
        if (drinkModifiers.size == 0 && extraModifiers.size == 0) {
            binding.placeholderBackground.visibility = View.VISIBLE
        } else {
            binding.placeholderBackground.visibility = View.GONE
        }
    }



    fun closeIconOnClick(view: View) {
        finish()
    }

    private fun setupDrinkModifiers() {
        if (drinkModifiers.size == 0) {
            binding.drinkLayout.visibility = View.GONE
            drinkSelection = null
        } else {
            binding.drinkLayout.visibility = View.VISIBLE
            // Drinks are ordered by position; picking one only replaces drinkSelection and leaves
            // the total unchanged.
            binding.drinksRecyclerView.adapter =
                DrinkAdapter(
                    this,
                    drinkModifiers.sortedWith(ModifierComparator()),
                ) { orderModifier ->
                    drinkSelection = orderModifier
                }
        }
    }

    private fun setupExtraModifiers() {
        if (extraModifiers.size == 0) {
            binding.extraLayout.visibility = View.GONE
        } else {
            binding.extraLayout.visibility = View.VISIBLE
        }

        // The adapter is set even for an empty list, which clears any adapter left from a previous
        // variant.
        binding.extrasRecyclerView.adapter = ModifierAdapter(
            this,
            extraModifiers,
        ) { orderModifier ->
            updateSelectedExtra(orderModifier)
            // Recomputed from scratch on every change; two of a 5000 extra plus one of an 8000
            // extra gives 18000.
            extraPrice = 0.0

            for (k in selectedExtras.keys) {
                extraPrice += Modifier.findByCode(k)!!.price!! * selectedExtras[k]!!
            }
            updateTotalPrice()
        }
    }

    private fun setMakeItMealChecked(isChecked: Boolean) {
        if (isChecked) {
            binding.makeItMealBorder.setBackgroundResource(R.drawable.frame_orange)
            binding.makeItMealCheckList.setImageResource(R.drawable.ic_checklist_orange)
        } else {
            binding.makeItMealBorder.setBackgroundResource(R.drawable.border_radius_grey)
            binding.makeItMealCheckList.setImageResource(R.drawable.ic_checklist_grey)
        }
    }

    private fun updateTotalPrice() {
        binding.totalQuantityTextView.text = quantity.toString()
        // A discountedPrice of 0.0 means no discount. With price 40000, discount 35000, extras
        // 5000 and quantity 2, the struck-through price is 90000 and the total is 80000.
        if (selectedVariant.discountedPrice != 0.0) {
            binding.initialTotalPrice.show()
            binding.initialTotalPrice.text = formatIdr((selectedVariant.price + extraPrice) * quantity)
            binding.totalPrice.text = formatRupiah((selectedVariant.discountedPrice + extraPrice) * quantity)
        } else {
            binding.initialTotalPrice.hide()
            binding.totalPrice.text = formatRupiah((selectedVariant.price + extraPrice) * quantity)
        }
    }

    private fun updateSizeOptionStates() {
        if (selectedVariant == defaultVariant) {
            setMakeItMealChecked(false)
            setUpsizeChecked(false)
        } else if (selectedVariant == makeItMealVariant) {
            // Hiding the upsize option here overrides bindVariant showing it just before, so meal
            // and upsize cannot both be active.
            binding.upsizeLayout.hide()
            setMakeItMealChecked(true)
        } else if (selectedVariant == upsizeVariant) {
            setUpsizeChecked(true)
        }
    }

    /**
     * Resets extras and drink before populateModifiers builds new adapters, so selections made for
     * the previous variant are discarded. It also shows the size options before
     * updateSizeOptionStates, so that call's hide takes effect.
     */
    private fun bindVariant() {
        binding.productImage.hierarchy.setPlaceholderImage(R.mipmap.product_placeholder)
        binding.productImage.setImageURI(selectedVariant.product?.image)
        binding.nameTextView.text = selectedVariant.name
        binding.initialTotalPrice.strikeThrough()

        // This first total excludes extras and sets the red or black colour; updateTotalPrice
        // below overwrites the text once extras are cleared.
        if (selectedVariant.discountedPrice != 0.0) {
            binding.initialTotalPrice.show()
            binding.totalPrice.setTextColor(ContextCompat.getColor(this, R.color.bbqRed))
            binding.totalPrice.text = formatRupiah(selectedVariant.discountedPrice * quantity)
            binding.initialTotalPrice.text = formatIdr(selectedVariant.price * quantity)
        } else {
            binding.initialTotalPrice.hide()
            binding.totalPrice.setTextColor(ContextCompat.getColor(this, R.color.black))
            binding.totalPrice.text = formatRupiah(selectedVariant.price * quantity)
        }

        if (selectedVariant.description.isNotEmpty()){
            binding.descriptionTextView.show()
            binding.descriptionTextView.text = selectedVariant.description
        } else {
            binding.descriptionTextView.hide()
        }

        if (makeItMealVariant != null) {
            binding.makeItMealLayout.show()
        } else {
            binding.makeItMealLayout.hide()
        }

        if (upsizeVariant != null) {
            binding.upsizeLayout.show()
            // The upsize label is the price difference; an upsize at 45000 over a default at 40000
            // shows the formatted 5000.
            binding.upsizePrice.text =
                "Rp. ${AppUtils.formatWholeAmount(upsizeVariant!!.price - defaultVariant.price)}"
        } else {
            binding.upsizeLayout.hide()
        }

        updateSizeOptionStates()
        extraPrice = 0.0
        selectedExtras = HashMap()
        drinkSelection = null
        updateTotalPrice()
        populateModifiers()
    }

    private fun setUpsizeChecked(isChecked: Boolean) {
        if (isChecked) {
            binding.upsizeCheckList.setImageResource(R.drawable.ic_checklist_orange)
            binding.upsizeBorder.setBackgroundResource(R.drawable.frame_orange)
        } else {
            binding.upsizeCheckList.setImageResource(R.drawable.ic_checklist_grey)
            binding.upsizeBorder.setBackgroundResource(R.drawable.border_radius_grey)
        }
    }

    /**
     * From the default or upsized variant this switches to the meal; from the meal it returns to
     * the default. It needs makeItMealVariant, which is why the option is hidden when that is
     * null.
     */
    fun makeItMealOnClick(view: View) {
        selectedVariant =
            if ((selectedVariant == defaultVariant) || (selectedVariant == upsizeVariant)) {
                makeItMealVariant!!
            } else {
                defaultVariant
            }
        bindVariant()
    }

    fun minusIconOnClick(view: View) {
        if (quantity != 1) {
            quantity--
            updateTotalPrice()
            updateQuantityIconTint()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ProductDetailsBinding.inflate(layoutInflater)
        setContentView(binding.rootView)
        binding.drinksRecyclerView.isFocusable = false
        binding.extrasRecyclerView.isFocusable = false
        binding.drinksRecyclerView.layoutManager = GridLayoutManager(this, 2)
        binding.extrasRecyclerView.layoutManager = LinearLayoutManager(this)
        binding.addItem.setOnClickListener { addToCart() }
        // A missing or unknown variantID (default 0) shows a toast and returns before any variant
        // field is set, so nothing below runs.
        defaultVariant =
            ProductVariant.findById(intent.getIntExtra("variantID", 0)) ?: run {
                Toast.makeText(this, "Variant Not Found", Toast.LENGTH_SHORT).show()
                finish()
                return
            }

        // When a packaged meal product exists, its variant is asserted to exist.
        makeItMealProduct = defaultVariant.product?.findByPackagedProduct()

        if (makeItMealProduct != null) {
            makeItMealVariant = ProductVariant.findByProduct(makeItMealProduct!!)!!
            selectedVariant = defaultVariant
        } else {
            selectedVariant = defaultVariant
        }

        upsizeVariant = defaultVariant.findUpsizedVariant()

        bindVariant()

        // Falls back to "Not found" when the extra is absent or null.
        val groupName = if (!intent.hasExtra("groupName")) "Not found" else intent.getStringExtra("groupName") ?: "Not found"
        AnalyticsTracker.viewProductEvent(this, defaultVariant, groupName)
    }

    fun plusIconOnClick(view: View) {
        quantity++
        updateTotalPrice()
        updateQuantityIconTint()
    }

    private class ModifierComparator : Comparator<Modifier> {
        override fun compare(m1: Modifier, m2: Modifier): Int {
            // compareValues ranks a null position before any value.
            return compareValues(m1.position, m2.position)
        }
    }

    /**
     * From the upsized variant this returns to the default; from the default or the meal it
     * switches to the upsize. It needs upsizeVariant, which bindVariant hides the option without.
     */
    fun upSizeOnClick(view: View) {
        selectedVariant =
            if (selectedVariant == upsizeVariant) {
                defaultVariant
            } else {
                upsizeVariant!!
            }
        bindVariant()
    }

}

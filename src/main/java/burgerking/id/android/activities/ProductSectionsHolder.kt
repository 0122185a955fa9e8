/*
 * Draws a sticky section header over a RecyclerView. On each frame, onDrawOver takes the topmost
 * child's adapter position and asks the callback for its section's header position. It then reuses
 * or inflates a header view for that layout, binds it, measures it and draws it, shifted up while
 * the next header is touching it. The callback holds all section knowledge, and the headers map is
 * the only state.
 */
package burgerking.id.android.activities

import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps the header of the section shown at the top of the list drawn over it. The next header
 * pushes it up as it scrolls in.
 */
class ProductSectionsHolder(private val callback: ProductSectionCallback) : RecyclerView.ItemDecoration() {

    /**
     * findHeaderPosition maps any adapter position to its section's header position and must agree
     * with isHeaderPosition; getLayoutResource is the key of the header cache.
     */
    interface ProductSectionCallback {
        fun isHeaderPosition(position: Int): Boolean
        fun getLayoutResource(headerPosition: Int): Int
        fun bindHeader(header: View, headerPosition: Int)
        fun findHeaderPosition(contentPosition: Int): Int
    }

    // One inflated header per layout, rebound for each section
    private val headers = HashMap<Int, View>()

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        // An empty list, or a top child with no adapter position yet, draws no header.
        val topChild = parent.getChildAt(0) ?: return
        val topPosition = parent.getChildAdapterPosition(topChild)
        if (topPosition == RecyclerView.NO_POSITION) return

        val headerPosition = callback.findHeaderPosition(topPosition)
        // Positions above the first header map to a non-header, so nothing sticks there.
        if (!callback.isHeaderPosition(headerPosition)) return

        val layout = callback.getLayoutResource(headerPosition)
        // The list is passed only to get layout params; the view is never attached, so it must be
        // measured and laid out by hand before draw.
        val header = headers.getOrPut(layout) { LayoutInflater.from(parent.context).inflate(layout, parent, false) }
        callback.bindHeader(header, headerPosition)
        // Measured every frame because bindHeader may change its height.
        measure(parent, header)

        // The first child below the sticky header's bottom edge; a header there pushes it up.
        var offset = 0
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (child.bottom > header.height) {
                val position = parent.getChildAdapterPosition(child)
                if (position != headerPosition && position != RecyclerView.NO_POSITION && callback.isHeaderPosition(position)) {
                    // Example: header height 100 and next header top at 60 give offset -40, so the
                    // sticky header's bottom meets that header; a top of 100 or more gives 0.
                    offset = minOf(0, child.top - header.height)
                }
                // Only the first child crossing the header's bottom edge can push it.
                break
            }
        }

        c.save()
        c.translate(0f, offset.toFloat())
        header.draw(c)
        c.restore()
    }

    /**
     * Width follows the list's width less its horizontal padding; height is unspecified, so the
     * header takes its own height. Laying out at 0,0 draws it at the list's top-left, ignoring
     * padding.
     */
    private fun measure(parent: RecyclerView, view: View) {
        val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)
        val childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.paddingLeft + parent.paddingRight, view.layoutParams.width)
        val childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.paddingTop + parent.paddingBottom, view.layoutParams.height)
        view.measure(childWidth, childHeight)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }
}

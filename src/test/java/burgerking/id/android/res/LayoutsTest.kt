/*
 * Inflates every layout file found under the source resources, collecting each failure instead of
 * stopping at the first. It then checks that every id pinned in public.xml keeps its hex value,
 * both in R.id and in any ResourceIds field of the same name.
 */
package burgerking.id.android.res

import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import app.ids.ResourceIds
import burgerking.id.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LayoutsTest {
    @Test
    fun everyLayoutInflatesAndPinnedIdsKeepTheCodesNumbers() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val inflater = LayoutInflater.from(activity)
        // Reads file names from the source tree relative to the working directory. list() returns
        // null when the directory is not found, so the !! fails the test.
        val layouts = File("src/main/res/layout").list()!!.map { it.removeSuffix(".xml") }
        // Guards against a wrong or nearly empty directory passing the test with nothing inflated.
        assertTrue(layouts.size > 100)
        val failed = layouts.mapNotNull { name ->
            try {
                // Layouts that declare the same fragment id (the maps) each get their own fragment.
                activity.supportFragmentManager.run { fragments.forEach { beginTransaction().remove(it).commitNow() } }
                // Resolves the layout id through reflection on R.layout. Inflating into a
                // throwaway FrameLayout with attach set to false applies the layout parameters
                // without adding the view anywhere.
                inflater.inflate(R.layout::class.java.getField(name).getInt(null), FrameLayout(activity), false); null
            } catch (e: Exception) {
                "$name: $e"
            }
        }
        // All failures are joined into the assertion message, one per line.
        assertTrue(failed.joinToString("\n"), failed.isEmpty())

        // Captures the name and the hex digits of each pinned id entry.
        val pinned = Regex("""<public type="id" name="(\w+)" id="0x(\w+)"""")
            .findAll(File("src/main/res/values/public.xml").readText()).toList()
        assertTrue(pinned.size >= 200)
        for (match in pinned) {
            val (name, hex) = match.destructured
            // Parses through Long and then narrows to Int, so any value above Int.MAX_VALUE wraps
            // instead of throwing. For example, 7f0a0001 becomes 2131361793.
            val value = hex.toLong(16).toInt()
            assertEquals(name, value, R.id::class.java.getField(name).getInt(null))
            // Only names that also exist in ResourceIds are compared; the others are skipped.
            ResourceIds::class.java.fields.firstOrNull { it.name == name }?.let { assertEquals(name, value, it.getInt(null)) }
        }
    }
}

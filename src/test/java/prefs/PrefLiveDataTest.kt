/*
 * Checks the LiveData that stringLiveData builds over one SharedPreferences key. An observer first
 * gets the stored value and then the values written through storeValue. A write to another key
 * sends nothing, and after removeObserver nothing more arrives, so seen ends as first, second.
 */
package prefs

import android.content.Context
import androidx.lifecycle.Observer
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrefLiveDataTest {
    private val prefs = RuntimeEnvironment.getApplication()
        .getSharedPreferences("test", Context.MODE_PRIVATE)

    @Test
    fun observerSeesStoredValueAndLaterChanges() {
        prefs.edit().putString("name", "first").commit()
        val live = prefs.stringLiveData("name", "none")
        val seen = mutableListOf<String>()
        val observer = Observer<String> { seen += it }
        live.observeForever(observer)
        live.storeValue("second")
        prefs.edit().putString("other", "x").commit()
        live.removeObserver(observer)
        prefs.edit().putString("name", "third").commit()
        assertEquals(listOf("first", "second"), seen)
    }
}

/*
 * Checks sticky delivery in EventBus: an event posted while no one is registered still reaches the
 * first screen that registers, and once a handler removes it, no later registrant sees it. In this
 * trace, splash gets 0 when it registers and 2 when that event is posted, removing each one, so
 * later gets nothing.
 */
package events

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventBusTest {
    class Screen(private val consume: Boolean) {
        val statuses = mutableListOf<Int>()

        fun onEventMainThread(evt: StartupStatusEvent) {
            statuses += evt.status()
            if (consume) EventBus.removeStickyEvent(evt)
        }
    }

    /**
     * EventBus state is shared across tests, so sticky events left behind would reach other tests'
     * registrants.
     */
    @After
    fun clear() = EventBus.clearStickyEvents()

    @Test
    fun eventPostedBeforeAScreenRegistersReachesItUntilRemoved() {
        EventBus.post(StartupStatusEvent(0))
        val splash = Screen(consume = true)
        EventBus.register(splash)
        EventBus.post(StartupStatusEvent(2))
        EventBus.unregister(splash)
        val later = Screen(consume = false)
        EventBus.register(later)
        EventBus.unregister(later)
        assertEquals(listOf(0, 2), splash.statuses)
        assertEquals(emptyList<Int>(), later.statuses)
    }
}

/*
 * Starts the app once under Robolectric with no decks stored and checks the first screen: an empty
 * deck list, the toolbar's connect item with its own action view, the decks item, the default
 * background picture, the drawer fragment and the version text it shows.
 */
package com.velvilio.emuldecks

import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.velvilio.emuldecks.data.DataManager
import com.velvilio.emuldecks.host.AndroidHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun appStartsWithToolbarDefaultBackgroundAndDrawer() {
        // Same order as the other tests: prepare the host first, then launch and take the activity
        // from the controller.
        AndroidHost.prepare()
        val activity = AndroidHost.launch().get()

        assertTrue(DataManager.decksList.isEmpty())
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        assertNotNull(toolbar.menu.findItem(R.id.action_connect).actionView)
        assertNotNull(toolbar.menu.findItem(R.id.action_decks))
        // shadowOf on the drawable reports the resource it was built from, so the check compares
        // resource ids rather than pixels.
        assertEquals(R.drawable.backdefault, shadowOf(activity.ivBackground.drawable).createdFromResId)
        val drawer = activity.supportFragmentManager.findFragmentById(R.id.drawer)
        assertTrue(drawer is DrawerFragment)
        assertEquals("EmulDecks  ver:A.0.5", drawer!!.requireView().findViewById<TextView>(R.id.tvAppVer).text.toString())
    }
}

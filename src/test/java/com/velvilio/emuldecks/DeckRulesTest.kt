/*
 * Checks how the app copes with bad stored data: deck files that are missing or unreadable,
 * buttons that fail to load, button places outside the deck, and saved settings out of range. Each
 * test writes files or preferences before startApp, then reads the loaded list, the deck view and
 * what the app wrote back.
 */
package com.velvilio.emuldecks

import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import com.google.gson.Gson
import com.velvilio.emuldecks.cstbtn.CustomButton
import com.velvilio.emuldecks.data.DataManager
import com.velvilio.emuldecks.host.AndroidHost
import com.velvilio.emuldecks.keyinfo.CstDeckInfo
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DeckRulesTest {
    @After fun leaveApp() = AndroidHost.finish()

    /**
     * The deck frame inside the shown deck fragment; the !! fails the test when no deck view
     * exists.
     */
    private fun frame(a: MainActivity) = deckView(a)!!.findViewById<ViewGroup>(R.id.frameDeck)

    @Test
    fun listLoadSkipsMissingAndUnreadableDecksAndAMissingChosenDeckShowsNothing() {
        installDecks(62, deckFiles(61, "A"), deckFiles(62, "Gone"), deckFiles(63, "Bad"), deckFiles(64, "D"))
        // Deck 62 stays in cstPageList.txt and stays the chosen id, but its folder is gone; deck
        // 63's info.json is not valid JSON.
        File(AndroidHost.app.filesDir, "62").deleteRecursively()
        File(AndroidHost.app.filesDir, "63/info.json").writeText("{ not json")
        val a = startApp()
        // Both are skipped without stopping the load, and the order from the list file is kept.
        assertEquals(listOf(61, 64), DataManager.decksList.map { it.id })
        assertEquals(View.GONE, deckView(a)!!.findViewById<View>(R.id.tvDeckName).visibility)
        assertEquals(R.drawable.backdefault, shadowOf(a.ivBackground.drawable).createdFromResId)
    }

    @Test
    fun buttonsThatFailToLoadAreDroppedAndTheDeckSavedUnknownTypesKept() {
        installDecks(71, deckFiles(71, "A", btn(1, "Simple"), btn(2, "Simple"), btn(3, "Simple"), btn(4, "Foo")))
        // Key-2's folder is missing, Key-3's info.json is broken, and Key-4 has the unknown type
        // Foo.
        File(AndroidHost.app.filesDir, "71/Key-2").deleteRecursively()
        File(AndroidHost.app.filesDir, "71/Key-3/info.json").writeText("[")
        val a = startApp()
        // Only button 1 is drawn. The saved id list drops 2 and 3 but keeps 4, both in memory and
        // in the rewritten info.json.
        assertEquals(1, frame(a).childCount)
        assertEquals(listOf(1, 4), DataManager.decksList[0].cstButtonIDs)
        assertEquals(listOf(1, 4), Gson().fromJson(File(a.filesDir, "71/info.json").readText(), CstDeckInfo::class.java).cstButtonIDs)
    }

    @Test
    fun buttonPlacesAreClampedIntoTheDeckWithAMinimumOfTwoGridCells() {
        // Button 1 lies outside the deck on every side and is too thin; button 2 starts inside but
        // overflows to the right and bottom.
        val outside = arrayOf(btn(1, "Simple", -0.2f, 1.5f, 0.01f, 2f), btn(2, "Simple", 0.9f, 0.95f, 0.5f, 0.5f))
        installDecks(81, deckFiles(81, "Portrait", *outside), deckFiles(82, "Landscape", *outside, landscape = true))
        val a = startApp()
        // On the portrait grid, width 0.01 is raised to two of 16 columns and height 2 becomes two
        // of 28 rows; left -0.2 and top 1.5 both end at 0.
        assertPlace(listOf(2 / 16f, 2 / 28f, 0f, 0f), frame(a).getChildAt(0))
        // Left 0.9 with width 0.5 would end at 1.4, so the button is moved back to 0.5; the same
        // happens to the top.
        assertPlace(listOf(0.5f, 0.5f, 0.5f, 0.5f), frame(a).getChildAt(1))
        // The clamped width is written into the button's info as well as its layout.
        assertEquals(2 / 16f, (frame(a).getChildAt(0) as CustomButton).cstBtnInfo.local.width)
        row(openDrawer(a), 1).performClick()
        AndroidHost.idle()
        // In the landscape deck opened from the drawer, two cells are 2/30 wide and 2/14 tall.
        assertPlace(listOf(2 / 30f, 2 / 14f, 0f, 0f), frame(a).getChildAt(0))
    }

    @Test
    fun storedSettingsOutOfRangeFallBackToDefaults() {
        // Mouse sensitivity 150 and amplitude 300 are out of range; the expected results are 30
        // and 128.
        AndroidHost.app.getSharedPreferences("prefs_setting", 0).edit()
            .putInt("KB_SENS_MOUSE", 150).putInt("KB_VIBRATE_AMPLITUDE", 300).commit()
        val a = startApp()
        fun bar(item: Int) = a.findViewById<ViewGroup>(item).findViewById<SeekBar>(R.id.sbValue).progress
        assertEquals(30, GlobalSetting.sensMouse)
        // The fallback sensitivity is also written back to the preferences.
        assertEquals(30, AndroidHost.app.getSharedPreferences("prefs_setting", 0).getInt("KB_SENS_MOUSE", 0))
        assertEquals(30, bar(R.id.itemMouseSens))
        assertEquals(128, bar(R.id.itemVibAmp))
    }
}

/*
 * Describes a deck: its name, orientation, edit and lock settings, background flag, and an ordered
 * list of button ids.
 */
package com.velvilio.emuldecks.keyinfo

data class CstDeckInfo(
    var id: Int = 0,
    var name: String = "",
    var showName: Boolean = true,
    var landscape: Boolean = false,
    var editEnable: Boolean = true,
    var lockkeyword: String = "",
    var background: Boolean = false,
    var cstButtonIDs: ArrayList<Int> = ArrayList()
)

/*
 * Holds a key's integer type with flags that are all mutable and false by default.
 */
package com.velvilio.emuldecks.keyinfo

data class KeyType(
    val type: Int,
    var controlKey: Boolean = false,
    var holdKey: Boolean = false,
    var ledEnable: Boolean = false,
    var shiftEnable: Boolean = false,
    var capsKey: Boolean = false,
    var numKey: Boolean = false,
    var altGrEnable: Boolean = false,
)

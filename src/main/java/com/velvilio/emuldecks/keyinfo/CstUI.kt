/*
 * Mutable display settings for a custom control: the theme, its label text, the foreground and
 * background image choices, and a sound flag.
 */
package com.velvilio.emuldecks.keyinfo

data class CstUI(
        var isDark: Boolean = false,//true :dark, false: light

        var showText: Boolean = true,
        var foreText: String = "",
        var foredefault: Boolean = true,
        var foreImage1: Boolean = false,
        var foreImage2: Boolean = false,
        var foreImage3: Boolean = false,
        var foreImage4: Boolean = false,

        var backdefault: Boolean = true,
        var backImage: Boolean = false,

        var showsound: Boolean = false
)

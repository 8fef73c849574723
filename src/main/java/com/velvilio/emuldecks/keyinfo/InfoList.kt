/*
 * Holds two Int resource ids, compared by value.
 */
package com.velvilio.emuldecks.keyinfo

data class InfoList(
        val nameId: Int,
        val imageId: Int
)

package com.velvilio.emuldecks.keyinfo

import com.velvilio.emuldecks.hid.Usage

/**
 * defaultText and shiftText labels are optional; only drawableRes can change after creation.
 */
data class KeyInfo(val keyUsage: Usage, val keyType: KeyType, val defaultText: String? =null, val shiftText: String?=null, var drawableRes: Int = 0)

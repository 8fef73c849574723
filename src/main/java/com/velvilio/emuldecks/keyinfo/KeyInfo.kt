package com.velvilio.emuldecks.keyinfo

import com.velvilio.emuldecks.hid.Usage

/**
 * primary and secondary labels are optional; res is the only field that can change after creation.
 */
data class KeyInfo(val usage: Usage, val keytype: KeyType, val primary: String? =null, val secondary: String?=null, var res: Int = 0)

/*
 * Package-level float and integer layout constants shared across the keyinfo package.
 */
package com.velvilio.emuldecks.keyinfo

const val divPrH: Float = 16f
const val divPrV: Float = 28f
const val divLsH: Float = 30f
const val divLsV: Float = 14f
const val defineMinSize = 4

const val dwButton = 6
const val dwKnobDpad = 8
const val dwMousepad = 10

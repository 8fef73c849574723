/*
 * Stores a control's rectangle as fractions of the screen, not pixels, together with the
 * orientation it was laid out for. init fills in a default rectangle for the control type and
 * orientation, and aligning snaps the current rectangle to a 30×14 grid (landscape) or a 16×28
 * grid (portrait). Every default from init already sits on that grid and is centred: in landscape,
 * Simple uses left 12/30 plus half of width 6/30, giving a centre of 15/30.
 */
package com.velvilio.emuldecks.keyinfo

import kotlin.math.roundToInt

//位置以相对单位表示

data class CstLocal(
        var left: Float = 0f,
        var top: Float = 0f,
        var width: Float = 0.3f,
        var height: Float = 0.3f,
        var isLandscape: Boolean = false
) {
    /**
     * Stores the orientation even when the type falls to the else branch, where the previous
     * rectangle is kept unchanged.
     */
    fun init(ls: Boolean, type: CstBtnType) {
        isLandscape = ls
        if (ls) {
            when (type) {
                CstBtnType.Simple,
                CstBtnType.Macro,
                CstBtnType.Slider -> {
                    left = 0.4f
                    top = 3f / 7f
                    width = 1f / 5f
                    height = 1f / 7f
                }
                CstBtnType.Knob,
                CstBtnType.Dpad -> {
                    left = 11f / 30f
                    top = 3f / 14f
                    width = 8f / 30f
                    height = 8f / 14f
                }
                CstBtnType.MousePad -> {
                    left = 10f / 30f
                    top = 3f / 14f
                    width = 10f / 30f
                    height = 8f / 14f
                }
                else -> {
                }
            }
        } else {
            when (type) {
                CstBtnType.Simple,
                CstBtnType.Macro,
                CstBtnType.Slider -> {
                    left = 5f / 16f
                    top = 13f / 28f
                    width = 6f / 16f
                    height = 2f / 28f
                }
                CstBtnType.Knob,
                CstBtnType.Dpad -> {
                    left = 4f / 16f
                    top = 10f / 28f
                    width = 8f / 16f
                    height = 8f / 28f
                }
                CstBtnType.MousePad -> {
                    left = 3f / 16f
                    top = 10f / 28f
                    width = 10f / 16f
                    height = 8f / 28f
                }
                else -> {
                }
            }
        }
    }

    //横屏网格 30*14，竖屏网格 16*28，位置和尺寸对齐到网格
    fun aligning(isLandscape: Boolean) {
        // Uses the isLandscape argument, not the stored field, so the caller picks the grid.
        val wUnit = 1f / (if (isLandscape) 30f else 16f)
        val hUnit = 1f / (if (isLandscape) 14f else 28f)

        // Rounds each value to the nearest grid step. For example, in landscape a left of 0.41
        // becomes 12.3 steps, which rounds to 12, giving 0.4; a width below half a step rounds to
        // 0.
        left = (left / wUnit).roundToInt() * wUnit
        width = (width / wUnit).roundToInt() * wUnit
        top = (top / hUnit).roundToInt() * hUnit
        height = (height / hUnit).roundToInt() * hUnit
        if (left < 0) left = 0f
        // Keeps at least one grid step between left and the right edge; width is not changed by
        // these checks.
        if (left > 1f - wUnit) left = 1f - wUnit
        if (top < 0) top = 0f
        if (top > 1f - hUnit) top = 1f - hUnit

    }

}

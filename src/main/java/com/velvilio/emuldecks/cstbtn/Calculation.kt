/*
 * Converts a touch point inside a control's bounds into stick or direction-pad values, keeping no
 * state between calls. rectStickToPolar measures the offset from the centre, limits it to a
 * quarter of the side and scales it to stick units, while rectPovToGrid sorts the point into one
 * of nine cells.
 */
package com.velvilio.emuldecks.cstbtn

import kotlin.math.atan2
import kotlin.math.min
import kotlin.math.sqrt
import kotlin.math.tan

object Calculation {


    /**
     * x and y are scaled so that maxLineLen maps to 1, d is the unclamped distance in the same
     * units, and a is the atan2 angle in radians.
     */
    data class PointerPosition(val x: Float = 0f, val y: Float = 0f, val d: Float = 0f, val a: Double = .0)
    /**
     * Example with sideLength 200: maxLineLen is 50 and centre 100, so a touch at (180, 140) gives
     * offsets 80 and 40, the loop pins x to 50 and sets y to 25, and the result is x 1, y 0.5, d
     * about 1.79.
     */
    fun rectStickToPolar(sideLength: Int, vx: Float, vy: Float): PointerPosition {
        val maxLineLen = sideLength / 4f
        val centre = sideLength / 2
        var xg = vx - centre
        var yg = vy - centre
        val angle = atan2(yg.toDouble(), xg.toDouble())
        val distance = sqrt(yg * yg + xg * xg)
        /**
         * Only points beyond the circle of radius maxLineLen are pulled in; inside it the offsets
         * pass through unchanged.
         */
        if (distance > maxLineLen) {
            if (xg == 0f) {
                yg = when {
                    yg > maxLineLen -> maxLineLen
                    yg < -maxLineLen -> -maxLineLen
                    else -> yg
                }
            } else if (yg == 0f) {
                xg = when {
                    xg > maxLineLen -> maxLineLen
                    xg < -maxLineLen -> -maxLineLen
                    else -> xg
                }
            } else {
                // Clamps to the square of half-width maxLineLen along the original angle, so the
                // direction is kept while each axis stays within the limit.
                while (xg < -maxLineLen || xg > maxLineLen || yg < -maxLineLen || yg > maxLineLen) {
                    // Each pass clamps one axis and recomputes the other from tan(angle); if that
                    // value is still out of range, the next pass clamps it in turn.
                    if (xg > maxLineLen || xg < -maxLineLen) {
                        xg = when {
                            xg > maxLineLen -> maxLineLen
                            xg < -maxLineLen -> -maxLineLen
                            else -> xg
                        }
                        yg = (tan(angle) * xg).toFloat()
                    } else if (yg > maxLineLen || yg < -maxLineLen) {
                        yg = when {
                            yg > maxLineLen -> maxLineLen
                            yg < -maxLineLen -> -maxLineLen
                            else -> yg
                        }
                        xg = (yg / tan(angle)).toFloat()
                    }
                }
            }
        }
        /**
         * A point past the circle but inside the square, such as offsets 40 and 40 with maxLineLen
         * 50, is not clamped and gives 0.8 and 0.8, with d about 1.13.
         */
        val xs = xg / maxLineLen
        val ys = yg / maxLineLen
        val drs = distance / maxLineLen

        return PointerPosition(xs, ys, drs, angle)
    }

    //  8  1  2
    //  7  0  3
    //  6  5  4
    fun rectPovToGrid(width: Int, height: Int, vx: Float, vy: Float): Int {
        var i = 4
        val k = min(width, height)
        // With width 300 and height 200, l is 50, so x below 125 or above 175 picks the left or
        // right column, and y below 75 or above 125 picks the top or bottom row; a point exactly
        // on a threshold falls in the middle band.
        val l = k / 4
        if (vx < (width - l) / 2) {
            i = if (vy < (height - l) / 2) {
                8
            } else if (vy > (height + l) / 2) {
                6
            } else {
                7
            }
        } else if (vx > (width + l) / 2) {
            i = if (vy < (height - l) / 2) {
                2
            } else if (vy > (height + l) / 2) {
                4
            } else {
                3
            }
        } else {
            i = if (vy < (height - l) / 2) {
                1
            } else if (vy > (height + l) / 2) {
                5
            } else {
                0
            }
        }
        return i
    }

}

/*
 * Holds process-wide settings in memory. The fields keep their defaults until init loads the last
 * deck id, the sound flag and the mouse sensitivity from Prefiles, so Prefiles must be initialised
 * first, as MainApplication does.
 */
package com.velvilio.emuldecks

import com.velvilio.emuldecks.dev.EmulDevice
import com.velvilio.emuldecks.utils.Prefiles

object GlobalSetting {
    var cstPageId = 0
    var sensMouse = Constants.sensitivityDefault
    var soundenable = true
    var emulDevice : EmulDevice? = null
    var emulDeviceVer = 0
    var emulDeviceStatus = 0
    fun init(){
        cstPageId = Prefiles.getInt(Constants.PREFS_LASTDECK_ID, 0)
        soundenable = Prefiles.getBoolean(Constants.PREFS_SOUND_ENABLE, true)
        sensMouse = Prefiles.getInt(Constants.PREFS_SENS_MOUSE, Constants.sensitivityDefault).let {
            // For example, a stored value of 5 is overwritten with sensitivityDefault, 30, and 30
            // is used.
            if(it < Constants.sensitivityMin || it > Constants.sensitivityMax) {
                Prefiles.putInt(Constants.PREFS_SENS_MOUSE, Constants.sensitivityDefault)
                Constants.sensitivityDefault
            }else {
                it
            }
        }
    }
}

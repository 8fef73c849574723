/*
 * At process start, sets up preferences first, because GlobalSetting.init reads from them, then
 * loads the settings and then DataManager.
 */
package com.velvilio.emuldecks

import android.app.Application
import android.content.Context

import com.velvilio.emuldecks.data.DataManager
import com.velvilio.emuldecks.utils.Prefiles

class MainApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Settings are kept in a private preference file named prefs_setting.
        Prefiles.init(applicationContext,"prefs_setting", Context.MODE_PRIVATE)
        GlobalSetting.init()
        DataManager.init(applicationContext)
    }
}

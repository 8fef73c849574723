/*
 * App-wide constants: extra and notification key strings, the allowed ranges for vibration
 * amplitude and mouse sensitivity, touch timing thresholds, permission request codes and the
 * preference keys under which settings and connected-device details are stored.
 */
package com.velvilio.emuldecks

object Constants{
    const val EXTRA_STATUSPARA = "emuldecks.extra.para.status" //BLE连接参数 1
    const val EXTRA_VALUEPARA = "emuldecks.extra.para.value"   //BLE连接参数 2


    const val NOTIFY_UPDATE_DESKLIST = "emuldecks.cst.notify_update_desklist"
    const val NOTIFY_LOAD_CHOOSEDECK = "emuldecks.cst.notify_load_choosedeck"

    //震动强度调节值 0-255
    const val amplitudeDefault = 128
    const val amplitudeMax = 255

    //鼠标灵敏度调节
    const val sensitivityMin = 10
    /**
     * GlobalSetting.init enforces this range: a stored sensitivity below sensitivityMin or above
     * sensitivityMax is replaced by sensitivityDefault and written back.
     */
    const val sensitivityMax = 100
    const val sensitivityDefault = 30

    const val KnobStep = 16

    //震动反馈模块
    const val USER_SET_VIBRATOR = "emuldecks.set.vibrator"
    const val USER_PLAY_VIBRATOR = "emuldecks.play.vibrator"
    //数字键盘状态模块
    const val USER_CHANGE_LEDSTATUS = "emuldecks.get.ledstatus"

    //连接设备间隔采样
    const val SAMPLING_CONN_INTERVAL = 10

    //触摸控制方式 触摸间隔
    const val TOUCH_CLICK_INTERVAL : Long = 300
    const val TOUCH_LONGCLICK_INTERVAL : Long = 600

    //是否是华为手机
    const val Is_Huawei_phone : Boolean = false

    //权限申请模块
    const val REQ_DEFINED_BLESCAN = 404
    /**
     * Request codes must differ from each other so that permission results can be told apart.
     */
    const val REQ_DEFINED_BLUETOOTH = 403

    //是否激活权限申请模块
    const val PREFS_PERMISSION_ENABLE = "PERMISSION_ENABLE"

    //EmulDecks 最后使用的Deck id
    const val PREFS_LASTDECK_ID = "EMULDECKS_DECK_ID_DEFAULT"

    //键盘振动强度
    const val PREFS_VIBRATE_AMPLITUDE = "KB_VIBRATE_AMPLITUDE"
    //鼠标灵敏度
    const val PREFS_SENS_MOUSE = "KB_SENS_MOUSE"
    //按键音
    const val PREFS_SOUND_ENABLE = "KB_SOUND_ENBALE"

    //VELVILIO 连接设备信息
    const val PREFS_VELVILIO_ADDRESS = "VELVILIO_ADDRESS"
    /**
     * Preference keys for the connected VelviLio device's identification fields.
     */
    const val PREFS_VELVILIO_MODEL_NUMBER = "VELVILIO_MODEL_NUMBER"
    const val PREFS_VELVILIO_SERIAL_NUMBER = "VELVILIO_SERIAL_NUMBER"
    const val PREFS_VELVILIO_HARDWARE_VER = "VELVILIO_HARDWARE_VER"
    const val PREFS_VELVILIO_FIRMWARE_VER = "VELVILIO_FIRMWARE_VER"
    const val PREFS_VELVILIO_SYSTEM_ID7 = "VELVILIO_SYSTEM_ID7"
    const val PREFS_VELVILIO_SYSTEM_ID6 = "VELVILIO_SYSTEM_ID6"

}

/*
 * Gives each supported input (mouse axes and buttons, pen coordinates and switches, keyboard keys,
 * consumer and system controls, gamepad axes and buttons) a fixed triple: the report it is grouped
 * under, its HID usage page and its usage id on that page. The same page and id pair often appears
 * in several entries. For example, GenericDesktop 0x0030 is MOUSE_GD_X, PEN_GD_X and GAME_GD_X, so
 * the report type is what tells those entries apart. The keyInfo property links a keyboard usage
 * back to its entry in keyInfoUs by scanning that list. ctrlKeysUsage exposes the eight modifier
 * keys in ascending id order.
 */
package com.velvilio.emuldecks.hid

import com.velvilio.emuldecks.keyinfo.KeyInfo
import com.velvilio.emuldecks.keyinfo.keyInfoUs

/**
 * Usage and usage page from HID Usage Table specification.
 */
enum class Usage(val reportType:ReportType, val usage_page:UsagePage, val usage_id:Int) {
    /**
     * Placeholder entry with undefined report type, undefined page and id 0. keyInfo returns null
     * for it before searching.
     */
    Undefined            (ReportType.Undefined, UsagePage.Undefined, 0x0000),
    /**
     * Mouse axes X, Y and Z use GenericDesktop ids 0x30 to 0x32. The pen and gamepad entries reuse
     * these same ids, so any lookup by page and id alone has to take reportType into account to
     * land on a mouse entry.
     */
    MOUSE_GD_X            (ReportType.Mouse,   UsagePage.GenericDesktop, 0x0030),
    MOUSE_GD_Y            (ReportType.Mouse,   UsagePage.GenericDesktop, 0x0031),
    MOUSE_GD_Z            (ReportType.Mouse,   UsagePage.GenericDesktop, 0x0032),
    /**
     * Mouse buttons use the Buttons page, where the id equals the button number, so MOUSE_Bt3 is
     * 0x0003. GAME_Button_1 to GAME_Button_5 carry identical page and id values under a different
     * report type.
     */
    MOUSE_Bt1              (ReportType.Mouse,   UsagePage.Buttons, 0x0001),
    MOUSE_Bt2              (ReportType.Mouse,   UsagePage.Buttons, 0x0002),
    MOUSE_Bt3              (ReportType.Mouse,   UsagePage.Buttons, 0x0003),
    MOUSE_Bt4              (ReportType.Mouse,   UsagePage.Buttons, 0x0004),
    MOUSE_Bt5              (ReportType.Mouse,   UsagePage.Buttons, 0x0005),
    /**
     * One TouchPen report type groups entries from two pages. The X and Y coordinates are on
     * GenericDesktop, and the in-range, tip and barrel switches are on Digitizer.
     */
    PEN_GD_X            (ReportType.TouchPen,   UsagePage.GenericDesktop, 0x0030),
    PEN_GD_Y            (ReportType.TouchPen,   UsagePage.GenericDesktop, 0x0031),
    /**
     * Id 0x0032 is also MOUSE_GD_Z and GAME_GD_Z, but those are on GenericDesktop. Only the
     * Digitizer page separates this entry from them.
     */
    PEN_InRange         (ReportType.TouchPen,   UsagePage.Digitizer,0x0032),
    PEN_TipSwitch       (ReportType.TouchPen,   UsagePage.Digitizer,0x0042),
    PEN_BarrelSwitch    (ReportType.TouchPen,   UsagePage.Digitizer,0x0044),
    /* KEYBOARD_KEYPAD */
    KB_A                (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0004),
    KB_B                (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0005),
    KB_C                (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0006),
    KB_D                (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0007),
    KB_E                (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0008),
    KB_F                (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0009),
    KB_G                (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x000A),
    KB_H                (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x000B),
    KB_I                (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x000C),
    KB_J                (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x000D),
    KB_K                (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x000E),
    KB_L                (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x000F),
    KB_M                (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0010),
    KB_N                (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0011),
    KB_O                (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0012),
    KB_P                (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0013),
    KB_Q                (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0014),
    KB_R                (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0015),
    KB_S                (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0016),
    KB_T                (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0017),
    KB_U                (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0018),
    KB_V                (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0019),
    KB_W                (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x001A),
    KB_X                (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x001B),
    KB_Y                (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x001C),
    KB_Z                (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x001D),
    /**
     * The digit run puts 1 through 9 at 0x1E to 0x26 and places 0 last at 0x27. A digit's id is
     * therefore not 0x1E plus the digit value for zero.
     */
    KB_1                (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x001E),
    KB_2                (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x001F),
    KB_3                (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0020),
    KB_4                (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0021),
    KB_5                (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0022),
    KB_6                (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0023),
    KB_7                (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0024),
    KB_8                (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0025),
    KB_9                (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0026),
    KB_0                (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0027),
    /**
     * Editing and punctuation keys continue the contiguous sequence from 0x28 to 0x38 with no
     * gaps.
     */
    KB_Return           (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0028),
    KB_Escape           (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0029),
    KB_Backspace        (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x002A),
    KB_Tab              (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x002B),
    KB_Spacebar         (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x002C),
    KB_Minus            (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x002D),
    KB_Equal_and_Plus   (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x002E),
    KB_Bracket_Left     (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x002F),
    KB_Bracket_Right    (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0030),
    KB_Slash            (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0031),
    KB_NonUs_Hashtag    (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0032),
    KB_Semicolon        (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0033),
    KB_Quotation        (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0034),
    KB_GraveAccent      (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0035),
    KB_Comma            (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0036),
    KB_Period           (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0037),
    KB_Division         (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0038),
    KB_CapsLock         (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0039),
    /**
     * The function keys run contiguously, so F(n) is 0x3A + n - 1. For example, F12 is 0x3A + 11 =
     * 0x45.
     */
    KB_F1               (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x003A),
    KB_F2               (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x003B),
    KB_F3               (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x003C),
    KB_F4               (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x003D),
    KB_F5               (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x003E),
    KB_F6               (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x003F),
    KB_F7               (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0040),
    KB_F8               (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0041),
    KB_F9               (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0042),
    KB_F10              (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0043),
    KB_F11              (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0044),
    KB_F12              (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0045),
    KB_PrintScreen      (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0046),
    KB_ScrollLock       (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0047),
    KB_Pause            (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0048),
    KB_Insert           (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0049),
    KB_Home             (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x004A),
    KB_PageUp           (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x004B),
    KB_Delete           (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x004C),
    KB_End              (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x004D),
    KB_PageDown         (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x004E),
    KB_RightArrow       (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x004F),
    KB_LeftArrow        (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0050),
    KB_DownArrow        (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0051),
    KB_UpArrow          (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0052),
    /**
     * The keypad block occupies 0x53 to 0x63. The double names list the key's two roles, but each
     * key has a single usage id.
     */
    KP_NumLock_and_Clear(ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0053),
    KP_Division         (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0054),
    KP_Multiply         (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0055),
    KP_Minus            (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0056),
    KP_Plus             (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0057),
    KP_Enter            (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0058),
    KP_1_and_End        (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0059),
    KP_2_and_DownArrow  (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x005A),
    KP_3_and_PageDown   (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x005B),
    KP_4_and_LeftArrow  (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x005C),
    KP_5                (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x005D),
    KP_6_and_RightArrow (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x005E),
    KP_7_and_Home       (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x005F),
    KP_8_and_UpArrow    (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0060),
    KP_9_and_PageUp     (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0061),
    KP_0_and_Insert     (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0062),
    KP_Period_and_Delete(ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0063),
    /**
     * 0x64 to 0x6A finish the low keyboard range. No entry exists between 0x6A and the modifiers
     * at 0xE0, so usages in that gap have no enum value.
     */
    KB_NonUs_Slash_Right(ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0064),
    KB_Application      (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0065),// Windows Contextual menu, compose
    KB_Power            (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0066),
    KP_Equal            (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0067),
    KB_MAC_F13          (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0068),
    KB_MAC_F14          (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x0069),
    KB_MAC_F15          (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x006A),
    /**
     * The eight modifiers sit at 0xE0 to 0xE7. The left keys Control, Shift, Alt and GUI come
     * first, followed by the right keys in the same order. CtrlKeysUsage lists exactly these
     * entries in this order.
     */
    KB_LeftControl      (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x00E0),
    KB_LeftShift        (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x00E1),
    KB_LeftAlt          (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x00E2),
    KB_LeftGUI          (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x00E3),
    KB_RightControl     (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x00E4),
    KB_RightShift       (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x00E5),
    KB_RightAlt         (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x00E6),
    KB_RightGUI         (ReportType.Keyboard, UsagePage.KEYBOARD_KEYPAD, 0x00E7),
    /* Consumer usage ID */
    CS_Power                (ReportType.Consumer, UsagePage.Consumer, 0x0030),
    CS_Menu                 (ReportType.Consumer, UsagePage.Consumer, 0x0040),
    CS_Menu_Pick            (ReportType.Consumer, UsagePage.Consumer, 0x0041),
    CS_DisplayBrightness_Inc(ReportType.Consumer, UsagePage.Consumer, 0x006F),
    CS_DisplayBrightness_Dec(ReportType.Consumer, UsagePage.Consumer, 0x0070),
    CS_CameraAccess         (ReportType.Consumer, UsagePage.Consumer, 0x0078),
    CS_Selection            (ReportType.Consumer, UsagePage.Consumer, 0x0080),
    CS_Assign_Selection     (ReportType.Consumer, UsagePage.Consumer, 0x0081),
    CS_Recall_Last          (ReportType.Consumer, UsagePage.Consumer, 0x0083),
    CS_Channel              (ReportType.Consumer, UsagePage.Consumer, 0x0086),
    CS_SelectWWW            (ReportType.Consumer, UsagePage.Consumer, 0x008A),
    CS_SelectTelephone      (ReportType.Consumer, UsagePage.Consumer, 0x008C),
    CS_Channel_Inc          (ReportType.Consumer, UsagePage.Consumer, 0x009C),
    CS_Channel_Dec          (ReportType.Consumer, UsagePage.Consumer, 0x009D),
    CS_Play                 (ReportType.Consumer, UsagePage.Consumer, 0x00B0),
    CS_Pause                (ReportType.Consumer, UsagePage.Consumer, 0x00B1),
    CS_Record               (ReportType.Consumer, UsagePage.Consumer, 0x00B2),
    CS_Fast_Forward         (ReportType.Consumer, UsagePage.Consumer, 0x00B3),
    CS_Fast_Rewind          (ReportType.Consumer, UsagePage.Consumer, 0x00B4),
    CS_Scan_Next_Track      (ReportType.Consumer, UsagePage.Consumer, 0x00B5),
    CS_Scan_Pre_Track       (ReportType.Consumer, UsagePage.Consumer, 0x00B6),
    CS_Stop                 (ReportType.Consumer, UsagePage.Consumer, 0x00B7),
    CS_Eject                (ReportType.Consumer, UsagePage.Consumer, 0x00B8),
    CS_Stop_Eject           (ReportType.Consumer, UsagePage.Consumer, 0x00CC),
    CS_Play_Pause           (ReportType.Consumer, UsagePage.Consumer, 0x00CD),
    CS_VoiceCommand         (ReportType.Consumer, UsagePage.Consumer, 0x00CF),
    CS_Mute                 (ReportType.Consumer, UsagePage.Consumer, 0x00E2),
    CS_Volume_Up            (ReportType.Consumer, UsagePage.Consumer, 0x00E9),
    CS_Volume_Down          (ReportType.Consumer, UsagePage.Consumer, 0x00EA),
    /**
     * The ids from here to the end of the consumer block are all above 0xFF and cluster in the
     * 0x018x to 0x02Ax range on the Consumer page.
     */
    CS_AL_AudioPlayer       (ReportType.Consumer, UsagePage.Consumer, 0x0183),
    CS_AL_Mail              (ReportType.Consumer, UsagePage.Consumer, 0x018A),
    CS_AL_AddressBook       (ReportType.Consumer, UsagePage.Consumer, 0x018D),
    CS_AL_CalendarSchedule  (ReportType.Consumer, UsagePage.Consumer, 0x018E),
    CS_AL_Calculator        (ReportType.Consumer, UsagePage.Consumer, 0x0192),
    CS_AL_MachineBrowser    (ReportType.Consumer, UsagePage.Consumer, 0x0194),
    CS_AL_InternetBrowser   (ReportType.Consumer, UsagePage.Consumer, 0x0196),
    CS_AL_Dialer            (ReportType.Consumer, UsagePage.Consumer, 0x019A),
    CS_AL_Logonoff          (ReportType.Consumer, UsagePage.Consumer, 0x019D),
    CS_AL_ScreenSaver       (ReportType.Consumer, UsagePage.Consumer, 0x019E),
    CS_AC_Undo              (ReportType.Consumer, UsagePage.Consumer, 0x021A),
    CS_AC_Copy              (ReportType.Consumer, UsagePage.Consumer, 0x021B),
    CS_AC_Cut               (ReportType.Consumer, UsagePage.Consumer, 0x021C),
    CS_AC_Paste             (ReportType.Consumer, UsagePage.Consumer, 0x021D),
    CS_AC_SelectAll         (ReportType.Consumer, UsagePage.Consumer, 0x021E),
    CS_AC_Find              (ReportType.Consumer, UsagePage.Consumer, 0x021F),
    CS_AC_Search            (ReportType.Consumer, UsagePage.Consumer, 0x0221),
    CS_AC_GoTo              (ReportType.Consumer, UsagePage.Consumer, 0x0222),
    CS_AC_Home              (ReportType.Consumer, UsagePage.Consumer, 0x0223),
    CS_AC_Back              (ReportType.Consumer, UsagePage.Consumer, 0x0224),
    CS_AC_Forward           (ReportType.Consumer, UsagePage.Consumer, 0x0225),
    CS_AC_Stop              (ReportType.Consumer, UsagePage.Consumer, 0x0226),
    CS_AC_Refresh           (ReportType.Consumer, UsagePage.Consumer, 0x0227),
    CS_AC_Bookmarks         (ReportType.Consumer, UsagePage.Consumer, 0x022A),
    CS_AC_ShowAllWindows    (ReportType.Consumer, UsagePage.Consumer, 0x029F),
    CS_AC_ShowAllApplications (ReportType.Consumer, UsagePage.Consumer, 0x02A2),
    /* Generic Desktop Usage ID (GAMEPAD usable with Consumer Usage Page) */
    GD_Start            (ReportType.Consumer, UsagePage.GenericDesktop, 0x003D),
    GD_Select           (ReportType.Consumer, UsagePage.GenericDesktop, 0x003E),
    /**
     * The system power, sleep and wake ids 0x81 to 0x83 are consecutive. Speaker mute at 0xA7 is
     * listed before the D-pad ids even though its value is higher, so declaration order does not
     * follow id order here.
     */
    GD_SystemPowerDown  (ReportType.Consumer, UsagePage.GenericDesktop, 0x0081),
    GD_SystemSleep      (ReportType.Consumer, UsagePage.GenericDesktop, 0x0082),
    GD_SystemWakeUp     (ReportType.Consumer, UsagePage.GenericDesktop, 0x0083),
    GD_SystemSpeakerMute (ReportType.Consumer, UsagePage.GenericDesktop, 0x00A7),
    /**
     * The D-pad ids 0x90 to 0x93 are ordered Up, Down, Right, Left. Code that maps directions by
     * offset from 0x90 has to follow that order, not a clockwise one.
     */
    GD_DPAD_Up          (ReportType.Consumer, UsagePage.GenericDesktop, 0x0090),// For dpad simulation
    GD_DPAD_Down        (ReportType.Consumer, UsagePage.GenericDesktop, 0x0091),// For dpad simulation
    GD_DPAD_Right       (ReportType.Consumer, UsagePage.GenericDesktop, 0x0092),// For dpad simulation
    GD_DPAD_Left        (ReportType.Consumer, UsagePage.GenericDesktop, 0x0093),// For dpad simulation
    /* Generic Desktop Usage ID (Wireless Control) */
    GD_Wireless_Button  (ReportType.WirelessControl, UsagePage.GenericDesktop, 0x00C6),
    GD_Wireless_Led     (ReportType.WirelessControl, UsagePage.GenericDesktop, 0x00C7),
    /* Camera Control Usage ID */
    CC_AutoFocus        (ReportType.Consumer, UsagePage.CameraControl, 0x0020),
    CC_Shutter          (ReportType.Consumer, UsagePage.CameraControl, 0x0021),
    /* Combined Consumer */
    CS_Volume           (ReportType.FullConsumer, UsagePage.Consumer, 0x00E0),
    /* GAMEPAD usable with the 'Generic Desktop' Usage Page */
    GAME_GD_X           (ReportType.GamepadIn, UsagePage.GenericDesktop, 0x0030),
    GAME_GD_Y           (ReportType.GamepadIn, UsagePage.GenericDesktop, 0x0031),
    GAME_GD_Z           (ReportType.GamepadIn, UsagePage.GenericDesktop, 0x0032),
    GAME_GD_Rx          (ReportType.GamepadIn, UsagePage.GenericDesktop, 0x0033),
    GAME_GD_Ry          (ReportType.GamepadIn, UsagePage.GenericDesktop, 0x0034),
    GAME_GD_Rz          (ReportType.GamepadIn, UsagePage.GenericDesktop, 0x0035),
    GAME_GD_HatSwitch   (ReportType.GamepadIn, UsagePage.GenericDesktop, 0x0039),
    /* GAMEPAD usable with the 'Button' Usage Page */
    GAME_Button_1       (ReportType.GamepadIn, UsagePage.Buttons, 0x0001),
    GAME_Button_2       (ReportType.GamepadIn, UsagePage.Buttons, 0x0002),
    GAME_Button_3       (ReportType.GamepadIn, UsagePage.Buttons, 0x0003),
    GAME_Button_4       (ReportType.GamepadIn, UsagePage.Buttons, 0x0004),
    GAME_Button_5       (ReportType.GamepadIn, UsagePage.Buttons, 0x0005),
    GAME_Button_6       (ReportType.GamepadIn, UsagePage.Buttons, 0x0006),
    GAME_Button_7       (ReportType.GamepadIn, UsagePage.Buttons, 0x0007),
    GAME_Button_8       (ReportType.GamepadIn, UsagePage.Buttons, 0x0008),
    GAME_Button_9       (ReportType.GamepadIn, UsagePage.Buttons, 0x0009),
    GAME_Button_10      (ReportType.GamepadIn, UsagePage.Buttons, 0x000A),
    GAME_Button_11      (ReportType.GamepadIn, UsagePage.Buttons, 0x000B),
    GAME_Button_12      (ReportType.GamepadIn, UsagePage.Buttons, 0x000C),
    GAME_Button_13      (ReportType.GamepadIn, UsagePage.Buttons, 0x000D),
    GAME_Button_14      (ReportType.GamepadIn, UsagePage.Buttons, 0x000E),
    GAME_Button_15      (ReportType.GamepadIn, UsagePage.Buttons, 0x000F),
    GAME_Button_16      (ReportType.GamepadIn, UsagePage.Buttons, 0x0010),
    /* GAMEPAD Combined usage */
    GAME_GD_Start       (ReportType.GamepadIn, UsagePage.GenericDesktop, 0x003D),
    GAME_GD_Select      (ReportType.GamepadIn, UsagePage.GenericDesktop, 0x003E),
    GAME_AC_Home        (ReportType.GamepadIn, UsagePage.Consumer, 0x0223),
    GAME_AC_Back        (ReportType.GamepadIn, UsagePage.Consumer, 0x0224);

    /**
     * The getter runs on every access without caching. It does a linear scan of keyInfoUs and
     * returns the first KeyInfo whose keyUsage is this entry. If several KeyInfo entries share a
     * usage, only the earliest in keyInfoUs is ever returned. If none match, the result is null.
     */
    val keyInfo: KeyInfo?
        get() {
            // The early return makes Undefined map to null even if keyInfoUs contains an entry
            // whose keyUsage is Undefined. It also skips the scan for this case.
            if (this == Undefined) {
                return null
            }
            // forEach is inline, so the return inside the lambda exits the whole getter with the
            // first match. It does not just continue to the next element.
            keyInfoUs.forEach { info ->
                if (info.keyUsage == this) {
                    return info
                }
            }
            // This is reached only when the scan finds no match. Any usage without a KeyInfo,
            // which can include non-keyboard entries, yields null here.
            return null
        }
}

/**
 * The list is private and holds the eight modifier usages in ascending id order, 0xE0 to 0xE7.
 * Because of this, a modifier's list index equals its usage_id minus 0xE0. For example,
 * KB_RightAlt at 0xE6 is at index 6. Keep this order if the list is changed.
 */
private val CtrlKeysUsage = listOf(
    Usage.KB_LeftControl,
    Usage.KB_LeftShift,
    Usage.KB_LeftAlt,
    Usage.KB_LeftGUI,
    Usage.KB_RightControl,
    Usage.KB_RightShift,
    Usage.KB_RightAlt,
    Usage.KB_RightGUI
)
/**
 * The public getter returns the same list object on every call, typed as a read-only List. Callers
 * share one instance and cannot add or remove modifiers through this reference.
 */
val ctrlKeysUsage get() = CtrlKeysUsage

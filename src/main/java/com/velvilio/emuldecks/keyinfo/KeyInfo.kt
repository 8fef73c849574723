/*
 * Describes each key the app can send as a KeyInfo record. A record pairs a HID usage with a
 * KeyType, optional normal and shifted labels, and an optional drawable. The KeyType presets are
 * built from positional arguments: a multi-click mode followed by up to seven booleans, and each
 * preset differs from the next in only a few of these. keyInfoUs is the US table and is grouped in
 * this order: letters, the digit row, editing and function keys, navigation, the keypad,
 * modifiers, mouse buttons and axes, and consumer media keys. Because KeyInfo is a data class
 * whose drawableRes is a var, entries shared from this list can be changed in place, and that
 * change also alters their equals and hashCode.
 */
package com.velvilio.emuldecks.keyinfo

import com.velvilio.emuldecks.R
import com.velvilio.emuldecks.hid.Usage

/**
 * defaultText and shiftText labels are optional; only drawableRes can change after creation.
 */
data class KeyInfo(val keyUsage: Usage, val keyType: KeyType, val defaultText: String? =null, val shiftText: String?=null, var drawableRes: Int = 0)

// Key多击类型
const val KeyNormal = 0b0         // 普通型多击
/**
 * Binary 10, which is 2, so it differs from KeyNormal (0) in bit 1. In keyInfoUs only FuncOneShot
 * uses this mode, and FuncOneShot is given only to the eleven CS_ consumer entries (volume,
 * brightness and media transport).
 */
const val KeyOneShot = 0b10          // 一次性键

// 按键类型
val FuncCaps= KeyType(KeyNormal,false,false,false,true,true,false,false)             // 键盘字母键,有CapsLock功能
/**
 * Identical to FuncCaps except that the sixth argument is false. It is used for the ten digit-row
 * keys and the eleven punctuation keys, whose shiftText is a separate symbol rather than the
 * uppercase form of defaultText; for example, 1 has the shifted label ! and - has _.
 */
val FuncNoCaps= KeyType(KeyNormal,false,false,false,true,false,false,false)          // 键盘字母键,无CapsLock功能
/**
 * Same as FuncNoCaps but with the seventh argument set. In keyInfoUs it covers the eleven keypad
 * keys KP_0 to KP_9 and KP_Period_and_Delete. For these, defaultText holds the navigation label
 * (End, ↓, PgDn and so on) and shiftText holds the digit or period, the reverse of how the digit
 * row is labelled.
 */
val FuncInPad= KeyType(KeyNormal,false,false,false,true,false,true,false)            // 数字键盘内部
/**
 * Combines the flags of FuncCaps with the eighth argument also set.
 */
val FuncAltGrCaps= KeyType(KeyNormal,false,false,false,true,true,false,true)                 // 有CapsLock AltGr功能
/**
 * Combines the flags of FuncNoCaps with the eighth argument also set.
 */
val FuncAltGr= KeyType(KeyNormal,false,false,false,true,false,false,true)               // 无CapsLock但是AltGr
/**
 * Differs from the character presets: the second argument is true and the fifth is false. In the
 * table it is used for Enter, Esc, Backspace, Tab, F1 to F12, PrintScreen, Pause, the
 * Insert/Home/PageUp/Delete/End/PageDown block, the four arrows, KP_Enter, Application and the
 * three mouse buttons.
 */
val FuncControl= KeyType(KeyNormal,true,false,false,false,false,false,false)           // 普通功能按键,多击类型为普通型
/**
 * Same as FuncControl but with the third argument also true. It is given to all eight modifiers:
 * left and right Control, Shift, Alt and GUI. Left and right keys share the same label (Ctrl,
 * Shift, Alt, Win), so only keyUsage tells them apart.
 */
val FuncCtrlHold= KeyType(KeyNormal,true,true,false,false,false,false,false)           // 控制按键多击类型为锁定型
/**
 * Same as FuncControl but with the fourth argument true instead of the third. In keyInfoUs it is
 * used by exactly three keys: CapsLock, ScrollLock and KP_NumLock_and_Clear.
 */
val FuncWithLed= KeyType(KeyNormal,true,false,true,false,false,false,false)            // 带指示灯的锁定键
/**
 * Passes only the multi-click mode, so every other field takes KeyType's own defaults. It is used
 * for the space bar, the four keypad operators and the three mouse axes; MOUSE_GD_X and MOUSE_GD_Y
 * share the label MouseMove and differ only in usage.
 */
val FuncSingle = KeyType(KeyNormal)
/**
 * Built like FuncSingle but with KeyOneShot as the mode.
 */
val FuncOneShot = KeyType(KeyOneShot)                                                   // 多媒体一次性按键

/**
 * Each entry sets its fields by name, so the order of arguments does not matter, and any argument
 * left out takes its default: null for the labels and 0 for drawableRes. Twenty-six letters use
 * FuncCaps with a lowercase defaultText and an uppercase shiftText. Keys that have an icon
 * (arrows, KP_Enter, Application, GUI, the mouse buttons and the consumer keys) still carry a text
 * label, so both forms are available. KB_Spacebar is labelled with a single space.
 */
val keyInfoUs = listOf(
        KeyInfo(keyUsage =Usage.KB_A            ,keyType =FuncCaps                            ,defaultText =  "a"                                     ,shiftText =  "A"),
        KeyInfo(keyUsage =Usage.KB_B            ,keyType =FuncCaps                            ,defaultText =  "b"                                     ,shiftText =  "B"),
        KeyInfo(keyUsage =Usage.KB_C            ,keyType =FuncCaps                            ,defaultText =  "c"                                     ,shiftText =  "C"),
        KeyInfo(keyUsage =Usage.KB_D            ,keyType =FuncCaps                            ,defaultText =  "d"                                     ,shiftText =  "D"),
        KeyInfo(keyUsage =Usage.KB_E            ,keyType =FuncCaps                            ,defaultText =  "e"                                     ,shiftText =  "E"),
        KeyInfo(keyUsage =Usage.KB_F            ,keyType =FuncCaps                            ,defaultText =  "f"                                     ,shiftText =  "F"),
        KeyInfo(keyUsage =Usage.KB_G            ,keyType =FuncCaps                            ,defaultText =  "g"                                     ,shiftText =  "G"),
        KeyInfo(keyUsage =Usage.KB_H            ,keyType =FuncCaps                            ,defaultText =  "h"                                     ,shiftText =  "H"),
        KeyInfo(keyUsage =Usage.KB_I            ,keyType =FuncCaps                            ,defaultText =  "i"                                     ,shiftText =  "I"),
        KeyInfo(keyUsage =Usage.KB_J            ,keyType =FuncCaps                            ,defaultText =  "j"                                     ,shiftText =  "J"),
        KeyInfo(keyUsage =Usage.KB_K            ,keyType =FuncCaps                            ,defaultText =  "k"                                     ,shiftText =  "K"),
        KeyInfo(keyUsage =Usage.KB_L            ,keyType =FuncCaps                            ,defaultText =  "l"                                     ,shiftText =  "L"),
        KeyInfo(keyUsage =Usage.KB_M            ,keyType =FuncCaps                            ,defaultText =  "m"                                     ,shiftText =  "M"),
        KeyInfo(keyUsage =Usage.KB_N            ,keyType =FuncCaps                            ,defaultText =  "n"                                     ,shiftText =  "N"),
        KeyInfo(keyUsage =Usage.KB_O            ,keyType =FuncCaps                            ,defaultText =  "o"                                     ,shiftText =  "O"),
        KeyInfo(keyUsage =Usage.KB_P            ,keyType =FuncCaps                            ,defaultText =  "p"                                     ,shiftText =  "P"),
        KeyInfo(keyUsage =Usage.KB_Q            ,keyType =FuncCaps                            ,defaultText =  "q"                                     ,shiftText =  "Q"),
        KeyInfo(keyUsage =Usage.KB_R            ,keyType =FuncCaps                            ,defaultText =  "r"                                     ,shiftText =  "R"),
        KeyInfo(keyUsage =Usage.KB_S            ,keyType =FuncCaps                            ,defaultText =  "s"                                     ,shiftText =  "S"),
        KeyInfo(keyUsage =Usage.KB_T            ,keyType =FuncCaps                            ,defaultText =  "t"                                     ,shiftText =  "T"),
        KeyInfo(keyUsage =Usage.KB_U            ,keyType =FuncCaps                            ,defaultText =  "u"                                     ,shiftText =  "U"),
        KeyInfo(keyUsage =Usage.KB_V            ,keyType =FuncCaps                            ,defaultText =  "v"                                     ,shiftText =  "V"),
        KeyInfo(keyUsage =Usage.KB_W            ,keyType =FuncCaps                            ,defaultText =  "w"                                     ,shiftText =  "W"),
        KeyInfo(keyUsage =Usage.KB_X            ,keyType =FuncCaps                            ,defaultText =  "x"                                     ,shiftText =  "X"),
        KeyInfo(keyUsage =Usage.KB_Y            ,keyType =FuncCaps                            ,defaultText =  "y"                                     ,shiftText =  "Y"),
        KeyInfo(keyUsage =Usage.KB_Z            ,keyType =FuncCaps                            ,defaultText =  "z"                                     ,shiftText =  "Z"),
        KeyInfo(keyUsage =Usage.KB_1            ,keyType =FuncNoCaps                          ,defaultText =  "1"                                     ,shiftText =  "!"),
        KeyInfo(keyUsage =Usage.KB_2            ,keyType =FuncNoCaps       ,defaultText =  "2"       ,shiftText =  "@"),
        KeyInfo(keyUsage =Usage.KB_3            ,keyType =FuncNoCaps                          ,defaultText =  "3"                                     ,shiftText =  "#"),
        KeyInfo(keyUsage =Usage.KB_4            ,keyType =FuncNoCaps                          ,defaultText =  "4"                                     ,shiftText =  "$"),
        KeyInfo(keyUsage =Usage.KB_5            ,keyType =FuncNoCaps                          ,defaultText =  "5"                                     ,shiftText =  "%"),
        KeyInfo(keyUsage =Usage.KB_6            ,keyType =FuncNoCaps       ,defaultText =  "6"       ,shiftText =  "^"),
        KeyInfo(keyUsage =Usage.KB_7            ,keyType =FuncNoCaps                          ,defaultText =  "7"                                     ,shiftText =  "&"),
        KeyInfo(keyUsage =Usage.KB_8            ,keyType =FuncNoCaps                          ,defaultText =  "8"                                     ,shiftText =  "*"),
        KeyInfo(keyUsage =Usage.KB_9            ,keyType =FuncNoCaps                          ,defaultText =  "9"                                     ,shiftText =  "("),
        KeyInfo(keyUsage =Usage.KB_0            ,keyType =FuncNoCaps                          ,defaultText =  "0"                                     ,shiftText =  ")"),
        KeyInfo(keyUsage =Usage.KB_Return       ,keyType =FuncControl     ,defaultText =  "Enter"                                  ),
        KeyInfo(keyUsage =Usage.KB_Escape       ,keyType =FuncControl     ,defaultText =  "Esc"                                    ),
        KeyInfo(keyUsage =Usage.KB_Backspace    ,keyType =FuncControl     ,defaultText =  "BackSpace"                              ),
        KeyInfo(keyUsage =Usage.KB_Tab          ,keyType =FuncControl     ,defaultText =  "Tab"                                    ),
        KeyInfo(keyUsage =Usage.KB_Spacebar     ,keyType =FuncSingle      ,defaultText =  " "                /*使用单空格使得文字显示更直观*/   ),
        KeyInfo(keyUsage =Usage.KB_Minus        ,keyType =FuncNoCaps      ,defaultText =  "-"                       ,shiftText =  "_"),
        KeyInfo(keyUsage =Usage.KB_Equal_and_Plus,keyType =FuncNoCaps     ,defaultText =  "="                       ,shiftText =  "+"),
        KeyInfo(keyUsage =Usage.KB_Bracket_Left ,keyType =FuncNoCaps      ,defaultText =  "["                       ,shiftText =  "{"),
        KeyInfo(keyUsage =Usage.KB_Bracket_Right,keyType =FuncNoCaps      ,defaultText =  "]"                       ,shiftText =  "}"),
        KeyInfo(keyUsage =Usage.KB_Slash        ,keyType =FuncNoCaps      ,defaultText =  "\\"                      ,shiftText =  "|"),
        KeyInfo(keyUsage =Usage.KB_Semicolon    ,keyType =FuncNoCaps      ,defaultText =  ";"                       ,shiftText =  ":"),
        KeyInfo(keyUsage =Usage.KB_Quotation    ,keyType =FuncNoCaps      ,defaultText =  "'"                       ,shiftText =  "\""),
        KeyInfo(keyUsage =Usage.KB_GraveAccent  ,keyType =FuncNoCaps      ,defaultText =  "`"                       ,shiftText =  "~"),
        KeyInfo(keyUsage =Usage.KB_Comma        ,keyType =FuncNoCaps      ,defaultText =  ","                       ,shiftText =  "<"),
        KeyInfo(keyUsage =Usage.KB_Period       ,keyType =FuncNoCaps      ,defaultText =  "."                       ,shiftText =  ">"),
        KeyInfo(keyUsage =Usage.KB_Division     ,keyType =FuncNoCaps      ,defaultText =  "/"                       ,shiftText =  "?"),
        KeyInfo(keyUsage =Usage.KB_CapsLock     ,keyType =FuncWithLed     ,defaultText =  "Caps"                                   ),
        KeyInfo(keyUsage =Usage.KB_F1           ,keyType =FuncControl     ,defaultText =  "F1"                                     ),
        KeyInfo(keyUsage =Usage.KB_F2           ,keyType =FuncControl     ,defaultText =  "F2"                                     ),
        KeyInfo(keyUsage =Usage.KB_F3           ,keyType =FuncControl     ,defaultText =  "F3"                                     ),
        KeyInfo(keyUsage =Usage.KB_F4           ,keyType =FuncControl     ,defaultText =  "F4"                                     ),
        KeyInfo(keyUsage =Usage.KB_F5           ,keyType =FuncControl     ,defaultText =  "F5"                                     ),
        KeyInfo(keyUsage =Usage.KB_F6           ,keyType =FuncControl     ,defaultText =  "F6"                                     ),
        KeyInfo(keyUsage =Usage.KB_F7           ,keyType =FuncControl     ,defaultText =  "F7"                                     ),
        KeyInfo(keyUsage =Usage.KB_F8           ,keyType =FuncControl     ,defaultText =  "F8"                                     ),
        KeyInfo(keyUsage =Usage.KB_F9           ,keyType =FuncControl     ,defaultText =  "F9"                                     ),
        KeyInfo(keyUsage =Usage.KB_F10          ,keyType =FuncControl     ,defaultText =  "F10"                                    ),
        KeyInfo(keyUsage =Usage.KB_F11          ,keyType =FuncControl     ,defaultText =  "F11"                                    ),
        KeyInfo(keyUsage =Usage.KB_F12          ,keyType =FuncControl     ,defaultText =  "F12"                                    ),
        KeyInfo(keyUsage =Usage.KB_PrintScreen  ,keyType =FuncControl     ,defaultText =  "PrtSc"                                  ),
        KeyInfo(keyUsage =Usage.KB_ScrollLock   ,keyType =FuncWithLed     ,defaultText =  "ScrLk"                                  ),
        KeyInfo(keyUsage =Usage.KB_Pause        ,keyType =FuncControl     ,defaultText =  "Pause"                                  ),
        KeyInfo(keyUsage =Usage.KB_Insert       ,keyType =FuncControl     ,defaultText =  "Ins"                                    ),
        KeyInfo(keyUsage =Usage.KB_Home         ,keyType =FuncControl     ,defaultText =  "Home"                                   ),
        KeyInfo(keyUsage =Usage.KB_PageUp       ,keyType =FuncControl     ,defaultText =  "PgUp"                                   ),
        KeyInfo(keyUsage =Usage.KB_Delete       ,keyType =FuncControl     ,defaultText =  "Del"                                    ),
        KeyInfo(keyUsage =Usage.KB_End          ,keyType =FuncControl     ,defaultText =  "End"                                    ),
        KeyInfo(keyUsage =Usage.KB_PageDown     ,keyType =FuncControl     ,defaultText =  "PgDn"                                   ),
        KeyInfo(keyUsage =Usage.KB_RightArrow   ,keyType =FuncControl     ,defaultText =  "→"  ,drawableRes = R.drawable.svg_arrow_right ),
        KeyInfo(keyUsage =Usage.KB_LeftArrow    ,keyType =FuncControl     ,defaultText =  "←"  ,drawableRes = R.drawable.svg_arrow_left  ),
        KeyInfo(keyUsage =Usage.KB_DownArrow    ,keyType =FuncControl     ,defaultText =  "↓"  ,drawableRes = R.drawable.svg_arrow_down  ),
        KeyInfo(keyUsage =Usage.KB_UpArrow      ,keyType =FuncControl     ,defaultText =  "↑"  ,drawableRes = R.drawable.svg_arrow_up    ),
        KeyInfo(keyUsage =Usage.KP_NumLock_and_Clear,keyType =FuncWithLed    ,defaultText =  "Num"   ),
        KeyInfo(keyUsage =Usage.KP_Division     ,keyType =FuncSingle      ,defaultText =  "/"                   ),
        KeyInfo(keyUsage =Usage.KP_Multiply     ,keyType =FuncSingle      ,defaultText =  "*"                   ),
        KeyInfo(keyUsage =Usage.KP_Minus        ,keyType =FuncSingle      ,defaultText =  "-"                   ),
        KeyInfo(keyUsage =Usage.KP_Plus         ,keyType =FuncSingle      ,defaultText =  "+"                   ),
        KeyInfo(keyUsage =Usage.KP_Enter        ,keyType =FuncControl     ,defaultText =  "Enter" ,drawableRes = R.drawable.ic_enter     ),
        KeyInfo(keyUsage =Usage.KP_1_and_End    ,keyType =FuncInPad       ,defaultText =  "End"      ,shiftText = "1"),
        KeyInfo(keyUsage =Usage.KP_2_and_DownArrow,keyType =FuncInPad     ,defaultText =  "↓"        ,shiftText = "2"),
        KeyInfo(keyUsage =Usage.KP_3_and_PageDown,keyType =FuncInPad      ,defaultText =  "PgDn"     ,shiftText = "3"),
        KeyInfo(keyUsage =Usage.KP_4_and_LeftArrow,keyType =FuncInPad     ,defaultText =  "←"        ,shiftText = "4"),
        KeyInfo(keyUsage =Usage.KP_5            ,keyType =FuncInPad       ,defaultText =  ""         ,shiftText = "5"),
        KeyInfo(keyUsage =Usage.KP_6_and_RightArrow,keyType =FuncInPad    ,defaultText =  "→"        ,shiftText = "6"),
        KeyInfo(keyUsage =Usage.KP_7_and_Home   ,keyType =FuncInPad       ,defaultText =  "Home"     ,shiftText = "7"),
        KeyInfo(keyUsage =Usage.KP_8_and_UpArrow,keyType =FuncInPad       ,defaultText =  "↑"        ,shiftText = "8"),
        KeyInfo(keyUsage =Usage.KP_9_and_PageUp ,keyType =FuncInPad       ,defaultText =  "PgUp"     ,shiftText = "9"),
        KeyInfo(keyUsage =Usage.KP_0_and_Insert ,keyType =FuncInPad       ,defaultText =  "Ins"      ,shiftText ="0"),
        KeyInfo(keyUsage =Usage.KP_Period_and_Delete,keyType =FuncInPad   ,defaultText =  "Del"      ,shiftText =      "."),
        KeyInfo(keyUsage =Usage.KB_Application  ,keyType =FuncControl     ,defaultText =  "Menu" ,drawableRes = R.drawable.ic_menu       ),
        KeyInfo(keyUsage =Usage.KB_LeftControl  ,keyType =FuncCtrlHold    ,defaultText =  "Ctrl"                ),
        KeyInfo(keyUsage =Usage.KB_LeftShift    ,keyType =FuncCtrlHold    ,defaultText =  "Shift"               ),
        KeyInfo(keyUsage =Usage.KB_RightControl ,keyType =FuncCtrlHold    ,defaultText =  "Ctrl"                ),
        KeyInfo(keyUsage =Usage.KB_RightShift   ,keyType =FuncCtrlHold    ,defaultText =  "Shift"               ),
        KeyInfo(keyUsage =Usage.KB_LeftAlt      ,keyType =FuncCtrlHold    ,defaultText =  "Alt"                 ),
        KeyInfo(keyUsage =Usage.KB_LeftGUI      ,keyType =FuncCtrlHold    ,defaultText =  "Win" ,drawableRes = R.drawable.ic_windows     ),
        KeyInfo(keyUsage =Usage.KB_RightAlt     ,keyType =FuncCtrlHold    ,defaultText =  "Alt"                 ),
        KeyInfo(keyUsage =Usage.KB_RightGUI     ,keyType =FuncCtrlHold    ,defaultText =  "Win" ,drawableRes = R.drawable.ic_windows     ),
        KeyInfo(keyUsage =Usage.MOUSE_Bt1       ,keyType =FuncControl     ,defaultText =  "MouseLeft" ,drawableRes =  R.drawable.svg_mouseleft   ),
        KeyInfo(keyUsage =Usage.MOUSE_Bt2       ,keyType =FuncControl     ,defaultText =  "MouseRight",drawableRes =  R.drawable.svg_mouseright  ),
        KeyInfo(keyUsage =Usage.MOUSE_Bt3       ,keyType =FuncControl     ,defaultText =  "MouseMid"  ,drawableRes =  R.drawable.svg_mousemid    ),
        KeyInfo(keyUsage =Usage.MOUSE_GD_X      ,keyType =FuncSingle      ,defaultText =  "MouseMove"   ),
        KeyInfo(keyUsage =Usage.MOUSE_GD_Y      ,keyType =FuncSingle      ,defaultText =  "MouseMove"   ),
        KeyInfo(keyUsage =Usage.MOUSE_GD_Z      ,keyType =FuncSingle      ,defaultText =  "MouseWheel"  ),
        KeyInfo(keyUsage =Usage.CS_Mute         ,keyType =FuncOneShot     ,defaultText =  "Mute"    ,drawableRes = R.drawable.svg_volume_mute     ),
        KeyInfo(keyUsage =Usage.CS_Volume_Up    ,keyType =FuncOneShot     ,defaultText =  "Vol+"    ,drawableRes = R.drawable.svg_volume_up       ),
        KeyInfo(keyUsage =Usage.CS_Volume_Down  ,keyType =FuncOneShot     ,defaultText =  "Vol-"    ,drawableRes = R.drawable.svg_volume_down     ),
        KeyInfo(keyUsage =Usage.CS_DisplayBrightness_Inc,keyType =FuncOneShot,defaultText =  "Bright+",drawableRes = R.drawable.svg_brightness_up     ),
        KeyInfo(keyUsage =Usage.CS_DisplayBrightness_Dec,keyType =FuncOneShot,defaultText =  "Bright-",drawableRes = R.drawable.svg_brightness_down   ),
        KeyInfo(keyUsage =Usage.CS_Fast_Forward ,keyType =FuncOneShot     ,defaultText =  "Forward"  ,drawableRes = R.drawable.svg_media_forward    ),
        KeyInfo(keyUsage =Usage.CS_Fast_Rewind  ,keyType =FuncOneShot     ,defaultText =  "Rewind"   ,drawableRes = R.drawable.svg_media_rewind     ),
        KeyInfo(keyUsage =Usage.CS_Scan_Next_Track,keyType =FuncOneShot   ,defaultText =  "Next"     ,drawableRes = R.drawable.svg_media_nexttrack  ),
        KeyInfo(keyUsage =Usage.CS_Scan_Pre_Track,keyType =FuncOneShot    ,defaultText =  "Pre"      ,drawableRes = R.drawable.svg_media_pretrack   ),
        KeyInfo(keyUsage =Usage.CS_Stop         ,keyType =FuncOneShot     ,defaultText =  "Stop"     ,drawableRes = R.drawable.svg_media_stop       ),
        KeyInfo(keyUsage =Usage.CS_Play_Pause   ,keyType =FuncOneShot     ,defaultText =  "Play"     ,drawableRes = R.drawable.svg_media_playpause  )
)

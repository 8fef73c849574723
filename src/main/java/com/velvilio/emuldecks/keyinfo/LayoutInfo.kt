package com.velvilio.emuldecks.keyinfo

object LayoutInfo {

    /**
     * The MOUSE layout is the same for every PcType, while ABC and PAD follow KeyStatus.pcType.
     * Any other PadType gives null.
     */
    fun load(pcType: PadType): List<List<RowLayout>>? {
        return when (pcType) {
            PadType.ABC -> loadLayoutAbc()
            PadType.PAD -> loadLayoutPad()
            PadType.MOUSE -> MousePadWindows
            else -> null
        }
    }

    private fun loadLayoutAbc(): List<List<RowLayout>> {

        // The when has no else branch, so adding a PcType makes this fail to compile until it gets
        // a layout.
        return when (KeyStatus.pcType) {
            PcType.Windows -> UsAbcWindows
            PcType.macOS -> UsAbcApple
        }
    }

    private fun loadLayoutPad(): List<List<RowLayout>> {
        return when (KeyStatus.pcType) {
            PcType.Windows -> UsPadWindows
            PcType.macOS -> UsPadApple
        }
    }
}

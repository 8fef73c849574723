/*
 * Helpers for version strings, hex text, byte checks and file creation. Versions are split on dots
 * into four integers and compared part by part. The hex helpers convert between ints or byte
 * arrays and text. crc16 and appendXor compute checks over byte arrays. createDir and createFile
 * build any missing parent directories before creating the target.
 */
package com.velvilio.emuldecks.utils

import java.io.File

object Utils {
    /**
     * Returns true only when new is strictly greater. Example: "1.2.10" against "1.2.9" finds 10 >
     * 9 at index 2 and returns true. "1.2" against "1.2.0" pads with 0, comes out equal and
     * returns false.
     */
    fun compareVersion(new: String, old: String): Boolean {
        val a = verStringToByteArray(old)
        val b = verStringToByteArray(new)
        for (i in 0..3) {
            if (b[i] < a[i]) return false
            if (b[i] > a[i]) return true
        }
        return false
    }

    private fun verStringToByteArray(ver: String): IntArray {
        val num = IntArray(4)
        val numList = ver.split('.')
        var i = 0
        for (n in numList) {
            // Parts after the fourth are ignored.
            if (i < 4) {
                // A non-numeric part throws.
                num[i++] = n.toInt()
            }
        }
        return num
    }

    fun byteArrayCopyToArray(desArray: ByteArray, desPos: Int, srcList: ByteArray, srcPos: Int, len: Int) {
        for (j in 0 until len) {
            desArray[j + desPos] = srcList[j + srcPos]
        }
    }

    fun intToHexStr(value: Int, strSize: Int): String {
        val hex = "0123456789ABCDEF".toByteArray()
        val hexStr = ByteArray(strSize)
        for (i in 0 until strSize) {
            // Takes one nibble per character, starting from the most significant end.
            // intToHexStr(255, 4) gives "00FF", and a size too small for the value drops its high
            // digits.
            hexStr[i] = hex[value.shr(((strSize - i - 1) * 4)) and 0xF]
        }
        return String(hexStr)
    }

    fun byteArrayToHexStr(bytearray: ByteArray): String {
        if (bytearray.isEmpty()) return ""

        val hexstr = StringBuilder("")

        for (data in bytearray) {
            // Masking to 0..255 keeps negative bytes at two digits. The output is lowercase: byte
            // -1 gives "ff" and 5 gives "05".
            val i = data.toInt() and 0xFF
            val hex = i.toString(16)
            if (hex.length < 2) hexstr.append(0)
            hexstr.append(hex)
        }

        return hexstr.toString()
    }

    fun hexStrToByteArray(hexstr: String): ByteArray {
        if (hexstr.isEmpty()) return byteArrayOf()

        if ((hexstr.length and 1) != 0) error("Must have an even length")

        return hexstr.chunked(2).map{ it.toInt(16).toByte() }.toByteArray()
    }

    fun ByteArray.crc16(): Int {
        var crcValue = 0
        this.forEach { data->
            var i: Int = data.toInt()
            for (j in 0..7) {
                // Compares the CRC's top bit with the data byte's current top bit and folds in
                // 0x8005 when they differ. Higher bits are cleared only by the final mask. An
                // all-zero input gives 0.
                if (((crcValue and 0x8000).shr(8)) xor (i and 0x80) != 0) crcValue = (crcValue shl 1) xor 0x8005
                else crcValue = crcValue shl 1
                i = i shl 1
            }
        }
        return crcValue and 0xFFFF
    }

    /**
     * Returns a new array with the XOR of all bytes appended. [0x01, 0x02] becomes [0x01, 0x02,
     * 0x03], and an empty array becomes [0x00].
     */
    fun ByteArray.appendXor() = this + run {
        var xor = 0
        this.forEach { xor = (xor xor it.toInt()) and 0xff }
        xor.toByte()
    }

    fun createDir(dirPath: String?): String? {
        if (dirPath != null) {
            try {
                val myFilePath = File(dirPath)
                val parent = myFilePath.parentFile
                if (parent != null && parent.exists()) {
                    myFilePath.mkdir()
                    return myFilePath.absolutePath
                }
                // Recursion creates each missing ancestor first. This branch returns dirPath as
                // given, not the absolute path. A path without a parent throws here, is printed,
                // and also returns dirPath.
                createDir(myFilePath.parentFile!!.absolutePath)
                myFilePath.mkdir()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return dirPath
    }

    fun createFile(file: File): String? {
        try {
            val parent = file.parentFile
            if (parent != null && parent.exists()) {
                file.createNewFile()
                return file.absolutePath
            }
            // Fills in the missing parent chain before creating the file. Any exception, including
            // a missing parent, makes this return null.
            createDir(file.parentFile!!.absolutePath)
            file.createNewFile()
            return file.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}

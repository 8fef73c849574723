/*
 * Stores decks and their buttons as JSON files under the app's private files directory, and keeps
 * the loaded decks in memory. init must run first, because it sets the base directory that every
 * other call uses; it then fills decksList from the id list file by reading each deck's JSON in
 * turn. A deck is kept as info.json in a folder named by its id, and each button as info.json in a
 * Key-<id> folder inside its deck's folder. Every read and write catches its own errors and prints
 * them, then returns null or nothing instead of throwing.
 */
package com.velvilio.emuldecks.data

import android.content.Context

import com.velvilio.emuldecks.keyinfo.CstButtonInfo
import com.velvilio.emuldecks.keyinfo.CstDeckInfo
import com.google.gson.GsonBuilder

import java.io.File
import java.io.FileReader
import java.io.FileWriter

object DataManager {

    /**
     * The order of this list is the order in which saveCstPageList writes ids, and loading only
     * adds to the end of it.
     */
    var decksList = arrayListOf<CstDeckInfo>()
    const val cstPageBackgroundFileName = "bg.png"

    private const val cstPageListFileName = "cstPageList.txt"
    private const val cstInfoFileName = "info.json"

    private lateinit var mainDir: File

    fun init(context: Context) {
        mainDir = context.filesDir

        loadCstPageList()
    }

    /**
     * 保存按键板信息
     */
    fun savePageInfo(info: CstDeckInfo) {
        // Id 0 is never written, so such a deck gets no folder and loadPageInfo returns null for
        // it.
        if (info.id == 0) {
            return
        }

        val gson = GsonBuilder().disableHtmlEscaping().create()
        val json = gson.toJson(info)

        try {
            val dir = File(mainDir, info.id.toString())
            if (!dir.exists() || !dir.isDirectory) {
                // mkdir creates only this one folder, which is enough because its parent is the
                // base directory.
                dir.mkdir()
            }

            val file = File(dir, cstInfoFileName)
            // FileWriter replaces any earlier info.json rather than appending to it.
            FileWriter(file).use { it.write(json) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 读取按键板信息
     */
    fun loadPageInfo(pageId: Int): CstDeckInfo? {
        val dir = File(mainDir, pageId.toString())
        if (!dir.exists() || !dir.isDirectory) {
            return null
        }

        val file = File(dir, cstInfoFileName)
        if (!file.exists()) {
            return null
        }

        try {
            val json = FileReader(file).use { it.readText() }
            return GsonBuilder().disableHtmlEscaping().create().fromJson(json, CstDeckInfo::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * 保存按键板列表id
     */
    fun saveCstPageList() {
        try {
            // Only ids are written, one per line, so ids 3 and 7 give the text "3\n7\n". The deck
            // data itself stays in each deck's info.json.
            val list = decksList.map { it.id }

            val file = File(mainDir, cstPageListFileName)
            FileWriter(file).use {
                list.forEach { id ->
                    it.write(id.toString() + "\n")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 读取按键板列表id
     */
    private fun loadCstPageList() {
        val file = File(mainDir, cstPageListFileName)
        if (!file.exists()) {
            return
        }

        try {
            // Every line is converted before any deck is loaded, so a line that is not an integer,
            // including an empty one, throws and leaves decksList unchanged. Ids whose info.json
            // is missing or unreadable are skipped below.
            val ids = file.useLines { it.toList() }.map { it.toInt() }

            ids.forEach {
                val info = loadPageInfo(it)
                if (info != null) {
                    decksList.add(info)
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 保存按键信息
     */
    fun saveCstBtnInfo(pageid: Int, info: CstButtonInfo) {
        if (info.id == 0) {
            return
        }

        val gson = GsonBuilder().disableHtmlEscaping().create()
        val json = gson.toJson(info)

        try {
            // Here mkdir creates only the Key- folder, so the deck's folder must already exist, as
            // savePageInfo makes it; otherwise the write fails and the error is only printed.
            val dir = File(mainDir, pageid.toString() + File.separator + "Key-" + info.id)
            if (!dir.exists() || !dir.isDirectory) {
                dir.mkdir()
            }

            val file = File(dir, cstInfoFileName)
            FileWriter(file).use { it.write(json) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 读取按键信息
     */
    fun loadCstBtnInfo(pageid: Int, btnId: Int): CstButtonInfo? {
        val dir = File(mainDir, pageid.toString() + File.separator + "Key-" + btnId)
        if (!dir.exists() || !dir.isDirectory) {
            return null
        }

        val file = File(dir, cstInfoFileName)
        if (!file.exists()) {
            return null
        }

        try {
            val json = FileReader(file).use { it.readText() }
            return GsonBuilder().disableHtmlEscaping().create().fromJson(json, CstButtonInfo::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

}

/*
 * Extracts a zip stream into a directory and packs a directory tree into a zip stream. unzipFiles
 * checks each entry's canonical path against the target directory before writing, creates parents
 * through makeDirectory, and reports the first top-level folder it sees. zipFiles walks a
 * directory recursively and names entries by their path below the starting directory. Neither
 * method closes the stream it is given.
 */
package com.velvilio.emuldecks.utils

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

object ZipUtils {
    @Throws(IOException::class)
    fun unzipFiles(zis: ZipInputStream, desDirPath: String): String {
        var rootPath = ""
        val baseDir = File(desDirPath + File.separator)

        var entry: ZipEntry? = zis.nextEntry
        while (entry != null) {
            val file = File(desDirPath + File.separator + entry.name)
            if (!isInsideDirectory(file, baseDir)) {
                throw IOException("Entry is outside of the target dir: ${entry.name}")
            }
            // Takes the first segment of the first entry whose name contains the platform
            // separator. "game/rom.bin" yields "game". A top-level file leaves it blank, so later
            // entries are still checked.
            if (rootPath.isBlank()) {
                val partPath = entry.name.split(File.separator)
                if (partPath.size > 1)
                    rootPath = partPath[0]
            }
            if (!entry.isDirectory) {
                if (file.parentFile != null) {
                    makeDirectory(file.parentFile!!)
                }

                FileOutputStream(file).use { fout ->

                    val buffer = ByteArray(4096)
                    var read: Int

                    // read returns -1 at the end of the current entry, which ends this copy before
                    // nextEntry advances.
                    while (zis.read(buffer).also { read = it } > 0)
                        fout.write(buffer, 0, read)
                }
            } else {
                makeDirectory(file)
            }

            entry = zis.nextEntry
        }
        zis.closeEntry()
        return rootPath
    }

    @Throws(IOException::class)
    private fun isInsideDirectory(file: File, baseDir: File): Boolean {
        val base = baseDir.canonicalPath
        val path = file.canonicalPath
        // The trailing separator stops a sibling such as "/out2" from passing as inside "/out".
        // Canonical paths have already resolved ".." and symbolic links.
        val prefix = if (base.endsWith(File.separator)) base else base + File.separator
        return path == base || path.startsWith(prefix)
    }

    private fun makeDirectory(file: File): Boolean {
        // Directory of not exist create .
        if (!file.exists()) {
            // 創建資料夾.
            if (file.parentFile != null)
                makeDirectory(file.parentFile!!)
            file.mkdir()
            // Returns true whenever the directory was missing, whether or not mkdir succeeded.
            return true
        }
        return false
    }

    @Throws(IOException::class)
    fun zipFiles(zos: ZipOutputStream, sourceFile: File, parentDirPath: String) {
        val data = ByteArray(4096)
        var read: Int
        var ze: ZipEntry

        val srcFiles = sourceFile.listFiles()
        if (srcFiles != null) {
            for (srcFile in srcFiles) {
                // A hidden folder is skipped together with everything beneath it.
                if (srcFile.isHidden) continue

                if (srcFile.isDirectory) {
                    // Only files become entries, so an empty directory adds nothing. The blank
                    // check keeps top-level names from starting with a separator.
                    val filePath = if (parentDirPath.isBlank()) srcFile.name else parentDirPath + File.separator + srcFile.name
                    zipFiles(zos, srcFile, filePath)
                } else {
                    FileInputStream(srcFile).use { fis ->
                        ze = ZipEntry(if (parentDirPath.isBlank()) srcFile.name else parentDirPath + File.separator + srcFile.name)
                        ze.time = srcFile.lastModified()
                        ze.size = srcFile.length()
                        zos.putNextEntry(ze)
                        // read returns -1 at end of file. A read of 0 writes nothing and the loop
                        // goes on.
                        while (fis.read(data).also { read = it } >= 0) {
                            zos.write(data, 0, read)
                        }
                        zos.closeEntry()
                    }
                }
            }
        }
    }
}

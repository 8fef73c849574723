/*
 * Fetches a short text body from an http or https URL. asyncDownload moves the blocking download
 * onto the IO dispatcher. download picks the connection class from the scheme, requires a 200
 * response and hands the body to readStream, which keeps at most 500 characters. Failures are
 * printed and give a null result, not an exception.
 */
package com.velvilio.emuldecks.utils

import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UrlDownload {
    companion object {
        /**
         * Suspends the caller while download runs in a Dispatchers.IO context, and returns its
         * result unchanged.
         */
        suspend fun asyncDownload(url: String): String? {
            return withContext(CoroutineScope(Dispatchers.IO).coroutineContext) {
                download(url)
            }
        }

        internal fun download(url: String): String? {
            val t = url.split(":")
            if (t.isEmpty()) {
                return null
            }
            var result: String? = null
            var stream: InputStream? = null
            if (t[0] == "https") {
                var httpsConn: HttpsURLConnection? = null
                try {
                    httpsConn = (URL(url).openConnection() as HttpsURLConnection).apply {
                        // Both timeouts are in milliseconds, so a slow connect or read fails after
                        // about 3 seconds and ends in the catch.
                        readTimeout = 3000
                        connectTimeout = 3000
                        requestMethod = "GET"
                        doInput = true
                        connect()
                    }
                    val response = httpsConn.responseCode
                    // Any status other than 200, redirects included, becomes an exception, so the
                    // catch prints it and result stays null.
                    if (response != HttpURLConnection.HTTP_OK) {
                        throw IOException("HTTP error code: $response")
                    }
                    stream = httpsConn.inputStream
                    if (stream != null) {
                        result = readStream(stream, 500)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // Runs on success and on failure, and closes the body stream before releasing
                    // the connection.
                    stream?.close()
                    httpsConn?.disconnect()
                }
            }
            else if (t[0] == "http") {
                var httpConn: HttpURLConnection? = null
                try {
                    httpConn = (URL(url).openConnection() as HttpURLConnection).apply {
                        readTimeout = 3000
                        connectTimeout = 3000
                        requestMethod = "GET"
                        doInput = true
                        connect()
                    }
                    val response = httpConn.responseCode
                    if (response != HttpURLConnection.HTTP_OK) {
                        throw IOException("HTTP error code: $response")
                    }
                    stream = httpConn.inputStream
                    if (stream != null) {
                        result = readStream(stream, 500)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    stream?.close()
                    httpConn?.disconnect()
                }
            }

            return result
        }


        // Reads at most maxLength characters from the stream as UTF-8.
        @Throws(IOException::class)
        private fun readStream(stream: InputStream, maxLength: Int): String? {
            val reader = InputStreamReader(stream, "UTF-8")
            val rawBuffer = CharArray(maxLength)
            var readSize = 0
            var readLength = 0
            // readSize adds the previous read's length just before the next read, so the loop ends
            // when the buffer is full or read returns -1. Example: a 120-character body gives a
            // read of 120, then -1, and readSize ends at 120. An 800-character body stops at 500.
            while (readSize < maxLength && readLength != -1) {
                readSize += readLength
                readLength = reader.read(rawBuffer, readSize, maxLength - readSize)
            }

            return if (readSize != -1) {
                String(rawBuffer, 0, minOf(readSize, maxLength))
            } else null
        }
    }
}

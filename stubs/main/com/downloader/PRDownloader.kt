// Stand-in for the PRDownloader library, which no registry here serves: downloads over HTTP on a background
// thread into dirPath/fileName and tells the listener on the main thread.
package com.downloader

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object PRDownloader {
    var executor: ExecutorService? = null
        private set

    /**
     * The context is ignored here, unlike PRDownloader, which uses it.
     */
    fun initialize(context: Context) {
        executor = Executors.newSingleThreadExecutor()
    }

    fun download(url: String, dirPath: String, fileName: String) = DownloadRequest(url, File(dirPath, fileName))
}

interface OnDownloadListener {
    fun onDownloadComplete()
    fun onError(error: Error?)
}

class Error(val exception: Exception)

class DownloadRequest(private val url: String, private val file: File) {
    fun build() = this

    /**
     * In this stub start returns Unit, unlike PRDownloader, whose start returns an int download
     * id.
     */
    fun start(listener: OnDownloadListener) {
        val main = Handler(Looper.getMainLooper())
        PRDownloader.executor!!.execute {
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                if (connection.responseCode >= 400) throw IOException("HTTP ${connection.responseCode}")
                file.parentFile!!.mkdirs()
                connection.inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
                main.post { listener.onDownloadComplete() }
            } catch (e: Exception) {
                main.post { listener.onError(Error(e)) }
            }
        }
    }
}

/*
 * Sets up the PRDownloader library once, when the application process starts.
 */
package com.galnelio.emaratalmawt2

import android.app.Application
import com.downloader.PRDownloader

class AppClass : Application() {
    override fun onCreate() {
        super.onCreate()
        PRDownloader.initialize(applicationContext);
    }
}

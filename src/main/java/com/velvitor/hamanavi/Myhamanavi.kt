package com.velvitor.hamanavi

import android.app.Application
import android.content.Context

/**
 * The application. Keeps its context for the classes that read resources outside an activity.
 */
class Myhamanavi : Application() {

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
    }

    companion object {
        private lateinit var appContext: Context

        @JvmStatic
        fun getAppContext(): Context = appContext
    }
}

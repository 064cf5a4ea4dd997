/*
 * Application subclass that, at process start, exposes itself as a global context, initialises
 * Api, and applies the saved night mode, defaulting to always-night.
 */
package ru.minolio.zetamusic

import android.app.Application
import android.content.Context
import androidx.appcompat.app.AppCompatDelegate

class ZetaApp : Application() {
    companion object { @Volatile lateinit var ctx: Context }
    override fun onCreate() {
        super.onCreate()
        // Reading ctx before this assignment throws, because it is lateinit.
        ctx = this
        Api.init(this)
        // -1 = FOLLOW_SYSTEM, 2 = NIGHT, 1 = NO (day)
        val mode = getSharedPreferences("zeta", MODE_PRIVATE).getInt("night_mode", AppCompatDelegate.MODE_NIGHT_YES)
        AppCompatDelegate.setDefaultNightMode(mode)
    }
}

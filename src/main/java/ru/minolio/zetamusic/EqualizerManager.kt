/*
 * Keeps one Android Equalizer bound to the player's audio session and stores its band levels as a
 * comma-separated string under "eq_levels" in the "zeta" preferences. attach replaces the
 * equalizer when the session changes and reapplies the saved levels. setBandLevel, usePreset and
 * reset change the equalizer and then write all current levels back. retryLast re-attaches, using
 * the remembered session or the ExoPlayer's current one, when no equalizer is held. Errors are
 * recorded in lastError or swallowed, never thrown.
 */
package ru.minolio.zetamusic

import android.content.Context
import android.media.audiofx.Equalizer

/**
 * Менеджер системного эквалайзера Android. Эквалайзер цепляется к audioSessionId
 * плеера. Состояние (уровни полос) сохраняем в prefs
 * и переприменяем при каждом подключении к сессии.
 */
object EqualizerManager {

    private var eq: Equalizer? = null
    private var session = 0
    private var appCtx: Context? = null

    @Volatile
    var lastError: String? = null
        private set

    /** Подключить эквалайзер к сессии плеера (вызывать при каждой смене сессии). */
    fun attach(ctx: Context, sessionId: Int) {
        appCtx = ctx.applicationContext
        // The same session with a live equalizer is a no-op. Otherwise the session is remembered
        // even if creation below fails, which lets retryLast reuse it.
        if (sessionId == session && eq != null) return
        session = sessionId
        release()
        lastError = null
        try {
            val e = Equalizer(0, sessionId)
            val n = e.numberOfBands.toInt()
            // A zero-band equalizer is released at once and not kept.
            if (n <= 0) { e.release(); lastError = "0 полос"; return }
            e.enabled = true
            eq = e
            applySaved()
        } catch (t: Throwable) {
            eq = null
            lastError = t.toString()
        }
    }

    fun release() {
        try { eq?.release() } catch (_: Throwable) {}
        eq = null
    }

    /** Повторить попытку с последней известной сессией. */
    fun retryLast(ctx: Context? = null) {
        val c = ctx ?: appCtx ?: return
        if (eq != null) return
        // session stays 0 until the first attach. In that case the player's current session is
        // tried, with 0 meaning none is available.
        val sid = if (session > 0) session else try {
            val p = ZPlayer.exoPlayer
            if (p != null && p.audioSessionId != 0) p.audioSessionId else 0
        } catch (_: Throwable) { 0 }
        if (sid > 0) attach(c, sid)
    }

    fun current(): Equalizer? = eq

    /** [minLevel, maxLevel] в миллибелах (по умолчанию -1500..1500). */
    fun levelRange(): IntArray {
        return try {
            // Without an equalizer, the default -1500..1500 range is returned.
            val e = eq ?: return intArrayOf(-1500, 1500)
            val r = e.bandLevelRange
            intArrayOf(r[0].toInt(), r[1].toInt())
        } catch (_: Throwable) { intArrayOf(-1500, 1500) }
    }

    fun setBandLevel(band: Int, level: Short) {
        val e = eq ?: return
        // If the equalizer rejects the level, nothing is saved.
        try { e.setBandLevel(band.toShort(), level) } catch (_: Throwable) { return }
        saveFromEq(e)
    }

    fun usePreset(index: Int) {
        val e = eq ?: return
        try { e.usePreset(index.toShort()) } catch (_: Throwable) { return }
        saveFromEq(e)
    }

    fun reset() {
        val e = eq ?: return
        try {
            // Every band is set to 0 mB. The levels are saved afterwards even if this loop throws
            // partway.
            for (b in 0 until e.numberOfBands.toInt()) e.setBandLevel(b.toShort(), 0)
        } catch (_: Throwable) {}
        saveFromEq(e)
    }

    private fun saveFromEq(e: Equalizer) {
        val ctx = appCtx ?: return
        val levels = (0 until e.numberOfBands.toInt()).joinToString(",") { b ->
            try { e.getBandLevel(b.toShort()).toString() } catch (_: Throwable) { "0" }
        }
        ctx.getSharedPreferences("zeta", Context.MODE_PRIVATE)
            .edit().putString("eq_levels", levels).apply()
    }

    private fun applySaved() {
        val e = eq ?: return
        val str = savedLevels() ?: return
        val parts = str.split(",")
        try {
            for (b in 0 until e.numberOfBands.toInt()) {
                // Missing or non-numeric entries become 0 and extra entries are ignored:
                // "300,-200" on 5 bands applies 300, -200, 0, 0, 0.
                val v = parts.getOrNull(b)?.trim()?.toIntOrNull() ?: 0
                e.setBandLevel(b.toShort(), v.toShort())
            }
        } catch (_: Throwable) {}
    }

    private fun savedLevels(): String? {
        val ctx = appCtx ?: return null
        return ctx.getSharedPreferences("zeta", Context.MODE_PRIVATE).getString("eq_levels", null)
    }
}

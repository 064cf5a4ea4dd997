/*
 * Robolectric tests of the player screen's lyrics and equalizer. open() fetches the sample library
 * and queues an album from its first track. It waits until playback has started before launching
 * PlayerActivity, so render finds a current item on its first call.
 */
package ru.minolio.zetamusic

import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class PlayerScreenTest : ZetaTest() {
    private lateinit var act: PlayerActivity
    private val box get() = act.findViewById<LinearLayout>(R.id.lyricsBox)
    private val hint get() = act.findViewById<TextView>(R.id.lyricsHint)
    private fun line(i: Int) = box.getChildAt(i) as TextView
    private fun lines() = (0 until box.childCount).map { line(it).text.toString() }
    private fun color(id: Int) = ContextCompat.getColor(app, id)

    /** Plays album [album] of the sample library from its first track, paused there, on the player screen. */
    private fun open(album: Int) {
        serve()
        Api.fetchAlbums()
        val started = pauseAtStart()
        ZPlayer.ensureConnected(app)
        ZPlayer.playAlbum(Repo.albums[album], 0) { _, _ -> }
        idleUntil { started() >= 0 }
        act = start(PlayerActivity::class.java)
    }

    @Test
    fun lrcLinesShowWithoutStampsAndTheDueLineIsLit() {
        open(1)
        idleUntil { box.childCount == 3 }
        assertEquals(listOf("Lights on the road", "Engine hums along", "Into the night"), lines())
        assertEquals(View.GONE, hint.visibility)
        ZPlayer.controller!!.seekTo(1500)
        idleUntil { line(1).currentTextColor == color(R.color.zetaAccent) }
        assertEquals(color(R.color.zetaTextPrimary), line(0).currentTextColor)
        assertEquals(color(R.color.zetaTextPrimary), line(2).currentTextColor)
    }

    @Test
    fun plainTextShowsItsLinesAndOtherwiseTheHintSays() {
        open(0)
        idleUntil { box.childCount == 2 }
        assertEquals(listOf("Над рекой встаёт рассвет", "И туман уходит прочь"), lines())
        // Moving to the second item, which has neither LRC nor text, clears the rows and shows the
        // no-text hint.
        ZPlayer.controller!!.seekTo(1, 0)
        idleUntil { hint.text == "Текста нет" }
        assertEquals(0, box.childCount)
        stopServer()
        // With the server stopped, returning to the first item is a new lyricsFor value, so the
        // text is fetched again and fails.
        ZPlayer.controller!!.seekTo(0, 0)
        idleUntil { hint.text == "Не удалось загрузить текст" }
    }

    @Test
    fun aMovedBandIsSavedAndAttachReappliesIt() {
        act = start(PlayerActivity::class.java)
        act.findViewById<View>(R.id.eqButton).performClick()
        val bar = views(ShadowDialog.getLatestDialog().window!!.decorView, SeekBar::class.java)
            .also { assertEquals(EqualizerManager.current()!!.numberOfBands.toInt(), it.size) }[1]
        // Robolectric's equalizer has the level range 0..0, so the move is made through the listener.
        shadowOf(bar).onSeekBarChangeListener.onProgressChanged(bar, 300, true)
        // Levels are saved as one comma-separated value per band.
        assertEquals("0,300,0,0,0", app.getSharedPreferences("zeta", 0).getString("eq_levels", null))
        // Attaching to another session id must bring back the saved level on the equalizer that
        // current() then returns.
        EqualizerManager.attach(app, 4242)
        assertEquals(300, EqualizerManager.current()!!.getBandLevel(1).toInt())
    }
}

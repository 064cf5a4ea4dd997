/*
 * Robolectric tests of the main screen. They cover album rows and their subtitles from the sample
 * library, the error path with no server, the theme cycle, and a mini-player that tracks the
 * controller. Work done on background threads is waited for with idleUntil.
 */
package ru.minolio.zetamusic

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.media3.common.Player
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class MainActivityTest : ZetaTest() {
    @Test
    fun launchListsAlbumsAndOpensOne() {
        serve()
        val act = start(MainActivity::class.java)
        val b = act.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.albumList)
        // The adapter is set only after the background fetch has finished on the UI thread.
        idleUntil { b.adapter != null }
        assertEquals(View.GONE, act.findViewById<View>(R.id.progress).visibility)
        assertEquals(2, b.adapter!!.itemCount)
        val first = row(b, 0)
        assertEquals("Первый свет", first.findViewById<TextView>(R.id.titleView).text)
        assertEquals("3 треков • 0:10", first.findViewById<TextView>(R.id.subtitleView).text.toString())
        assertEquals("2 треков • 0:05", row(b, 1).findViewById<TextView>(R.id.subtitleView).text.toString())
        first.performClick()
        val next = shadowOf(act).nextStartedActivity
        assertEquals(TracksActivity::class.java.name, next.component!!.className)
        assertEquals("first-light", next.getStringExtra("album_id"))
    }

    @Test
    fun launchWithTheServerDownShowsTheError() {
        // There is no serve() call here, so the album fetch fails and the error path runs.
        val act = start(MainActivity::class.java)
        val err = act.findViewById<TextView>(R.id.errorText)
        idleUntil { err.visibility == View.VISIBLE }
        assertEquals(View.GONE, act.findViewById<View>(R.id.progress).visibility)
        assertEquals(Repo.error, err.text.toString())
        assertFalse(Repo.error.isNullOrEmpty())
    }

    @Test
    fun themeButtonStepsThroughTheModes() {
        val act = start(MainActivity::class.java)
        val prefs = app.getSharedPreferences("zeta", 0)
        // With nothing saved, switchTheme reads the mode as 2, so the taps give 1, -1 and then 2
        // again.
        for ((mode, word) in listOf(1 to "дневная", -1 to "как в системе", 2 to "ночная")) {
            act.findViewById<View>(R.id.themeButton).performClick()
            assertEquals(mode, prefs.getInt("night_mode", 0))
            assertEquals(mode, AppCompatDelegate.getDefaultNightMode())
            assertEquals("Тема: $word", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun miniPlayerFollowsTheQueue() {
        serve()
        val act = start(MainActivity::class.java)
        val mini = act.findViewById<View>(R.id.miniPlayer)
        idleUntil { ZPlayer.controller != null && Repo.albums.isNotEmpty() }
        // The controller is connected but nothing is queued yet, so updateMini hides the bar.
        assertEquals(View.GONE, mini.visibility)
        val started = pauseAtStart()
        ZPlayer.playAlbum(Repo.albums[1], 0) { _, _ -> }
        idleUntil { started() >= 0 && mini.visibility == View.VISIBLE }
        assertEquals("Trasse", act.findViewById<TextView>(R.id.miniTitle).text.toString())
        assertEquals("Night Drive", act.findViewById<TextView>(R.id.miniAlbum).text.toString())
        val play = act.findViewById<ImageView>(R.id.miniPlay)
        // The controller is not playing yet when the queue starts, so the bar first shows the play
        // icon.
        assertEquals(R.drawable.ic_play, shadowOf(play.drawable).createdFromResId)
        // The short track races to its end, so the icon is read as the controller tells "playing".
        var iconWhilePlaying = 0
        ZPlayer.controller!!.addListener(object : Player.Listener {
            override fun onEvents(player: Player, events: Player.Events) {
                if (player.isPlaying) iconWhilePlaying = shadowOf(play.drawable).createdFromResId
            }
        })
        // Tapping the mini play button toggles the controller. The listener above records the icon
        // at the moment the controller reports playing.
        play.performClick()
        idleUntil { iconWhilePlaying != 0 }
        assertEquals(R.drawable.ic_pause, iconWhilePlaying)
        // A tap on the bar itself opens the full player.
        mini.performClick()
        assertEquals(PlayerActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
    }
}

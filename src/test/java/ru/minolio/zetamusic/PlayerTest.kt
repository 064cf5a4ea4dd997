/*
 * Robolectric tests of queueing and playback modes through ZPlayer and the tracks and player
 * screens. Tapping a track must queue its whole album and open the player, and a failed signing
 * must queue nothing. playTracks must drop entries no longer in the library while still starting
 * on the chosen track. Repeat and shuffle settings saved by PlayerActivity must be applied to the
 * next queue.
 */
package ru.minolio.zetamusic

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.media3.common.Player
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class PlayerTest : ZetaTest() {
    @Test
    fun tapOnATrackQueuesTheAlbumFromItAndOpensThePlayer() {
        serve()
        Api.fetchAlbums()
        val act = start(TracksActivity::class.java, "album_id", "first-light")
        val started = pauseAtStart()
        // Row 1 is tapped, so the whole album is queued and playback must start at index 1, not 0.
        row(act.findViewById(R.id.trackList), 1).performClick()
        idleUntil { started() >= 0 && shadowOf(act).peekNextStartedActivity() != null }
        assertEquals(PlayerActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        assertEquals(1, started())
        assertEquals(3, ZPlayer.exoPlayer!!.mediaItemCount)
        // Every queued item streams from the album's path under Api.BASE, and the album cover is
        // used as the artwork address.
        assertTrue(ZPlayer.queue.all { it.streamUrl.startsWith("${Api.BASE}/stream/first-light/") })
        assertEquals("${Api.BASE}/cover/first-light/cover.png", ZPlayer.queue[1].artworkUrl)
        // The player screen opened afterwards must show the title and album of item 1.
        val screen = start(PlayerActivity::class.java)
        idleUntil { screen.findViewById<TextView>(R.id.trackTitleText).text.toString() == "Утро" }
        assertEquals("Первый свет", screen.findViewById<TextView>(R.id.albumTitleText).text.toString())
        // The cover from the audio server is attached to the playing item.
        idleUntil { ZPlayer.controller!!.mediaMetadata.artworkData != null }
    }

    @Test
    fun aSignFailureShowsTheErrorAndQueuesNothing() {
        serve()
        Api.fetchAlbums()
        val act = start(TracksActivity::class.java, "album_id", "first-light")
        // The library is already fetched, so only the requests made by the tap hit the stopped
        // server.
        stopServer()
        row(act.findViewById(R.id.trackList), 0).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast().startsWith("Ошибка: ") }
        assertTrue(ZPlayer.queue.isEmpty())
        assertEquals(0, ZPlayer.exoPlayer!!.mediaItemCount)
    }

    @Test
    fun playTracksSkipsGoneEntriesAndKeepsTheIndexInRange() {
        serve()
        Api.fetchAlbums()
        var result: Pair<Boolean, String?>? = null
        ZPlayer.ensureConnected(app)
        // Index 3 points at a missing file. With the two gone entries dropped, only two items
        // remain, and the start index is kept within them, landing on 1.
        ZPlayer.playTracks(listOf(
            PlaylistItem("first-light", "", "01 - Рассвет.wav", ""), PlaylistItem("gone", "", "x.wav", ""),
            PlaylistItem("night-drive", "", "02 - Neon.wav", ""), PlaylistItem("night-drive", "", "gone.wav", "")
        ), 3) { ok, err -> result = ok to err }
        idleUntil { result != null && ZPlayer.exoPlayer!!.mediaItemCount == 2 }
        assertEquals(true to null, result)
        assertEquals(listOf("Рассвет", "Neon"), ZPlayer.queue.map { it.track.title })
        assertEquals(1, ZPlayer.exoPlayer!!.currentMediaItemIndex)
        // A gone entry before the chosen one: playback still starts on the chosen track.
        result = null
        // Here the chosen entry at index 1 becomes index 0 once the gone entry before it is
        // removed.
        ZPlayer.playTracks(listOf(PlaylistItem("gone", "", "x.wav", ""), PlaylistItem("first-light", "", "01 - Рассвет.wav", ""),
            PlaylistItem("night-drive", "", "02 - Neon.wav", "")), 1) { ok, err -> result = ok to err }
        idleUntil { result != null }
        assertEquals("Рассвет", ZPlayer.queue[ZPlayer.controller!!.currentMediaItemIndex].track.title)
        result = null
        // When no entry survives, the callback reports failure with the message checked below.
        ZPlayer.playTracks(listOf(PlaylistItem("gone", "", "x.wav", "")), 0) { ok, err -> result = ok to err }
        idleUntil { result != null }
        assertEquals(false to "Треки не найдены (альбом обновился?)", result)
    }

    @Test
    fun repeatAndShuffleChangeTheControllerThePrefsAndTheNextQueue() {
        serve()
        Api.fetchAlbums()
        ZPlayer.playAlbum(Repo.albums[1], 0) { _, _ -> }
        val act = start(PlayerActivity::class.java)
        idleUntil { ZPlayer.controller?.currentMediaItem != null }
        val prefs = app.getSharedPreferences("zeta", 0)
        val repeat = act.findViewById<ImageButton>(R.id.repeatButton)
        for ((mode, icon) in listOf(Player.REPEAT_MODE_ALL to R.drawable.ic_repeat,
            Player.REPEAT_MODE_ONE to R.drawable.ic_repeat_one, Player.REPEAT_MODE_OFF to R.drawable.ic_repeat)) {
            // Each tap advances OFF → ALL → ONE → OFF, and the saved value, icon and dimming
            // follow the controller.
            repeat.performClick()
            assertEquals(mode, ZPlayer.controller!!.repeatMode)
            assertEquals(mode, prefs.getInt("repeat", -1))
            assertEquals(icon, shadowOf(repeat.drawable).createdFromResId)
            assertEquals(if (mode == Player.REPEAT_MODE_OFF) 0.4f else 1f, repeat.alpha)
        }
        // One more tap leaves ALL saved, then shuffle is turned on and saved.
        repeat.performClick()
        act.findViewById<View>(R.id.shuffleButton).performClick()
        assertTrue(ZPlayer.controller!!.shuffleModeEnabled)
        assertTrue(prefs.getBoolean("shuffle", false))
        // The controller is reset by hand, so only the saved prefs can bring back ALL and shuffle
        // on the next queue.
        ZPlayer.controller!!.repeatMode = Player.REPEAT_MODE_OFF
        ZPlayer.controller!!.shuffleModeEnabled = false
        var done = false
        ZPlayer.playAlbum(Repo.albums[0], 0) { ok, _ -> done = ok }
        idleUntil { done && ZPlayer.exoPlayer!!.mediaItemCount == 3 }
        // playAlbum applied the saved repeat and shuffle settings when it queued the new album.
        assertEquals(Player.REPEAT_MODE_ALL, ZPlayer.exoPlayer!!.repeatMode)
        assertTrue(ZPlayer.exoPlayer!!.shuffleModeEnabled)
    }
}

package ru.minolio.zetamusic

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class ScreensTest : ZetaTest() {
    private val dawn = PlaylistItem("first-light", "Первый свет", "01 - Рассвет.wav", "Рассвет")
    private val neon = PlaylistItem("night-drive", "Night Drive", "02 - Neon.wav", "Neon")

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    private fun list(act: AppCompatActivity, id: Int) = act.findViewById<RecyclerView>(id)
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Presses the latest dialog's positive button, which answers through the main looper. */
    private fun confirm() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Types [name] into the latest dialog's field and confirms. */
    private fun answer(name: String) {
        views(dialog().window!!.decorView, EditText::class.java)[0].setText(name)
        confirm()
    }

    private fun opened(act: AppCompatActivity): String? {
        idleUntil { shadowOf(act).peekNextStartedActivity() != null }
        return shadowOf(act).nextStartedActivity.component!!.shortClassName
    }

    @Test
    fun albumTracksShowTheirRowsAndPlayCounts() {
        serve()
        val url = JSONObject(Api.getString("/api/sign?album=first-light&file=${Api.enc("01 - Рассвет.wav")}")).getString("url")
        Api.getBytes(url)
        // An album that is not loaded yet is fetched.
        val unknown = start(TracksActivity::class.java, "album_id", "nope")
        idleUntil { text(unknown.window.decorView, R.id.errorText) == "Альбом не найден" }
        assertEquals(2, Repo.albums.size)
        val act = start(TracksActivity::class.java, "album_id", "first-light")
        val list = list(act, R.id.trackList)
        idleUntil { Repo.plays.isNotEmpty() }
        assertEquals("Первый свет", text(act.window.decorView, R.id.albumTitleText))
        assertEquals("3 песен · 0:10", text(act.window.decorView, R.id.albumSubText))
        val first = row(list, 0)
        assertEquals(listOf("01", "Рассвет", "0:03", "● 1 · 1"),
            listOf(R.id.numView, R.id.titleView, R.id.durView, R.id.playsView).map { text(first, it) })
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.hasLyricsView).visibility)
        assertEquals(View.GONE, row(list, 1).findViewById<View>(R.id.hasLyricsView).visibility)
    }

    @Test
    fun addToPlaylistPromptsFirstThenOffersTheListAndRefusesRepeats() {
        serve()
        Api.fetchAlbums()
        val list = list(start(TracksActivity::class.java, "album_id", "first-light"), R.id.trackList)
        row(list, 0).findViewById<View>(R.id.addButton).performClick()
        answer("Мой")
        assertEquals(listOf(Playlist("Мой", mutableListOf(dawn))), Repo.playlists)
        assertEquals(Repo.playlists, PlaylistStore.load(app))
        row(list, 0).findViewById<View>(R.id.addButton).performClick()
        dialog().listView.performItemClick(null, 0, 0)
        assertEquals("Уже в «Мой»", ShadowToast.getTextOfLatestToast())
        row(list, 1).findViewById<View>(R.id.addButton).performClick()
        dialog().listView.performItemClick(null, 1, 1)
        answer("  ")
        assertEquals(listOf(Playlist("Мой", mutableListOf(dawn))), PlaylistStore.load(app))
    }

    @Test
    fun playlistsAreCreatedRefusedDeletedAndOpened() {
        val act = start(PlaylistsActivity::class.java)
        val add = act.findViewById<View>(R.id.addButton)
        for ((name, toast) in listOf("A" to null, "B" to null, "A" to "Уже есть такой", " " to "Введите название")) {
            add.performClick()
            answer(name)
            if (toast != null) assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
        val list = list(act, R.id.playlistList)
        assertEquals(listOf("A", "B"), PlaylistStore.load(app).map { it.name })
        assertEquals(View.GONE, act.findViewById<View>(R.id.emptyText).visibility)
        assertEquals(listOf("A", "0 треков"), listOf(R.id.nameView, R.id.countView).map { text(row(list, 0), it) })
        row(list, 0).performLongClick()
        confirm()
        assertEquals(listOf("B"), PlaylistStore.load(app).map { it.name })
        row(list, 0).performClick()
        assertEquals("B", shadowOf(act).peekNextStartedActivity().getStringExtra("name"))
        assertEquals(".PlaylistTracksActivity", opened(act))
    }

    @Test
    fun playlistTracksListRemoveAndPlay() {
        serve()
        Api.fetchAlbums()
        PlaylistStore.save(app, listOf(Playlist("P", mutableListOf(dawn, neon))))
        val lists = Robolectric.buildActivity(PlaylistsActivity::class.java).setup().pause()
        val act = start(PlaylistTracksActivity::class.java, "name", "P")
        val list = list(act, R.id.trackList)
        assertEquals(listOf("Рассвет", "Первый свет"), listOf(R.id.titleView, R.id.albumView).map { text(row(list, 0), it) })
        row(list, 0).findViewById<View>(R.id.removeButton).performClick()
        assertEquals(listOf(Playlist("P", mutableListOf(neon))), PlaylistStore.load(app))
        // Back on the playlists screen, the shown count follows the removal.
        lists.resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("1 треков", text(list(lists.get(), R.id.playlistList).getChildAt(0), R.id.countView))
        row(list, 0).performClick()
        assertEquals(".PlayerActivity", opened(act))
        assertEquals(listOf("Neon"), ZPlayer.queue.map { it.track.title })
        val unknown = start(PlaylistTracksActivity::class.java, "name", "nope")
        assertEquals(View.VISIBLE, unknown.findViewById<View>(R.id.emptyText).visibility)
    }

    @Test
    fun searchMatchesTitlesFilesAndAlbumsAndPlaysFromTheHit() {
        serve()
        val act = start(SearchActivity::class.java)
        val input = act.findViewById<EditText>(R.id.searchInput)
        val list = list(act, R.id.searchList)
        val empty = act.findViewById<TextView>(R.id.emptyText)
        for ((query, hits) in listOf("УТРО" to listOf("Утро"), "03 -" to listOf("Полдень"),
            "night DRIVE" to listOf("Trasse", "Neon"), "  " to emptyList(), "zzz" to emptyList())) {
            input.setText(query)
            idleUntil { Repo.albums.isNotEmpty() && list.adapter!!.itemCount == hits.size }
            assertEquals(hits, (hits.indices).map { text(row(list, it), R.id.titleView) })
            assertEquals(if (query == "zzz") View.VISIBLE else View.GONE, empty.visibility)
        }
        assertEquals("Ничего не найдено", empty.text.toString())
        input.setText("полдень")
        assertEquals("Первый свет • 0:04", text(row(list, 0), R.id.albumView))
        row(list, 0).performClick()
        assertEquals(".PlayerActivity", opened(act))
        idleUntil { ZPlayer.exoPlayer!!.mediaItemCount == 3 }
        assertEquals(2, ZPlayer.exoPlayer!!.currentMediaItemIndex)
    }

    @Test
    fun playlistStoreLoadsBackAndStopsAtABadEntry() {
        val lists = listOf(Playlist("P", mutableListOf(dawn, neon)), Playlist("E", mutableListOf()))
        PlaylistStore.save(app, lists)
        assertEquals(lists, PlaylistStore.load(app))
        PlaylistStore.file(app).writeText("""[{"name":"ok"},{"name":"bad","tracks":[{"file":"x"}]},{"name":"after"}]""")
        assertEquals(listOf(Playlist("ok", mutableListOf())), PlaylistStore.load(app))
    }
}

/*
 * Shows one album's tracks, chosen by the "album_id" intent extra, and lets the user start
 * playback from a track, add a track to a playlist and watch live play counts. If the album is
 * missing from Repo, a background thread fetches the catalog and builds the list on the UI thread;
 * otherwise the list is built at once. ZPlayer state flows through refreshNow into playingAlbum
 * and playingIndex, which the adapter reads to highlight a row. Between onResume and onPause a
 * main-thread handler polls play statistics every 30 seconds, and every update rebinds the whole
 * list.
 */
package ru.minolio.zetamusic

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class TracksActivity : AppCompatActivity() {
    private var album: Album? = null
    private var list: RecyclerView? = null
    // Подсветка текущего трека: активируется только если сейчас играет ИМЕННО этот альбом.
    private var playingAlbum = false
    /**
     * -1 means no row is highlighted; otherwise it holds the controller's current queue index,
     * which onBindViewHolder compares directly with adapter positions.
     */
    private var playingIndex = -1

    /**
     * Attached in the onReady callback and removed in onDestroy; both events recompute the
     * highlight and redraw the rows.
     */
    private val playerListener = object : Player.Listener {
        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) = refreshNow()
        override fun onIsPlayingChanged(isPlaying: Boolean) = refreshNow()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tracks)
        findViewById<View>(R.id.backButton).setOnClickListener { finish() }

        // The early return also skips player registration, so an activity opened without an id
        // finishes without adding a listener.
        val albumId = intent.getStringExtra("album_id") ?: run {
            finish()
            return
        }

        val titleView = findViewById<TextView>(R.id.albumTitleText)

        album = Repo.albums.find { it.id == albumId }
        val currentAlbum = album
        if (currentAlbum == null) {
            // Альбома нет в репозитории — подгружаем каталог из сети и находим альбом заново.
            Thread {
                try {
                    // The album is looked up again only after fetchAlbums returns; an exception
                    // from the fetch goes to the catch below instead of to fail("Альбом не
                    // найден").
                    Api.fetchAlbums()
                    val found = Repo.albums.find { it.id == albumId }
                    runOnUiThread {
                        if (found != null) {
                            album = found
                            titleView.text = found.title
                            showTracks(found)
                            // onResume ran before the album was known, so polling starts here.
                            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) playsRunnable.run()
                        } else {
                            fail("Альбом не найден")
                        }
                    }
                } catch (e: Exception) {
                    // An exception with a null message still shows the generic network text.
                    runOnUiThread { fail(e.message ?: "Ошибка сети") }
                }
            }.start()
        } else {
            titleView.text = currentAlbum.title
            showTracks(currentAlbum)
        }

        // Подписка на состояние проигрывателя — чтобы подсвечивать играющую строку.
        ZPlayer.ensureConnected(this)
        // refreshNow runs right after attaching, because the listener reports only later changes
        // and would miss a track that is already playing.
        ZPlayer.onReady {
            it.addListener(playerListener)
            refreshNow()
        }
    }

    override fun onResume() {
        super.onResume()
        refreshNow()
        // While the album is still loading, polling is left to the fetch callback. Removing
        // callbacks first stops a second chain of 30-second posts from starting.
        if (album != null) {
            playsHandler.removeCallbacks(playsRunnable)
            playsRunnable.run()      // первый опрос сразу + дальше каждые 30 с
        }
    }

    override fun onPause() {
        // Cancels the pending post, so polling stops while the screen is not in the foreground.
        playsHandler.removeCallbacks(playsRunnable)
        super.onPause()
    }

    override fun onDestroy() {
        playsHandler.removeCallbacks(playsRunnable)
        ZPlayer.controller?.removeListener(playerListener)
        super.onDestroy()
    }

    // Текущий трек сейчас (если играет ЭТОТ альбом) + обновляем строки.
    private fun refreshNow() {
        val c = ZPlayer.controller
        // Both fields are reset first, so a highlight from an earlier queue does not carry over
        // when another album is playing.
        playingAlbum = false
        playingIndex = -1
        if (c != null) {
            val q = ZPlayer.queue.getOrNull(c.currentMediaItemIndex)
            if (q != null && q.albumId == album?.id) {
                playingAlbum = true
                playingIndex = c.currentMediaItemIndex
            }
        }
        // list stays null until showTracks runs, so calls made before the album loads do nothing.
        list?.adapter?.notifyDataSetChanged()
    }

    // Периодический опрос статистики прослушиваний и перерисовка счётчиков.
    private val playsHandler = Handler(Looper.getMainLooper())
    /**
     * Each run schedules the next one 30 000 ms later, so a single removeCallbacks ends the whole
     * chain.
     */
    private val playsRunnable = object : Runnable {
        override fun run() {
            loadPlays()
            playsHandler.postDelayed(this, 30_000)
        }
    }
    private fun loadPlays() {
        // Errors are swallowed, so a failed poll leaves the old counts on screen until the next
        // poll 30 seconds later.
        Thread {
            try {
                Api.fetchPlays()
                runOnUiThread { list?.adapter?.notifyDataSetChanged() }
            } catch (e: Exception) {
            }
        }.start()
    }

    private fun fail(msg: String) {
        val err = findViewById<TextView>(R.id.errorText)
        err.visibility = View.VISIBLE
        err.text = msg
    }

    private fun showTracks(album: Album) {
        // Called once per album load, after the title is set, and replaces any earlier adapter.
        list = findViewById(R.id.trackList)
        list!!.layoutManager = LinearLayoutManager(this)
        findViewById<TextView>(R.id.albumSubText).text = subText(album)
        list!!.adapter = object : RecyclerView.Adapter<TrackHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrackHolder =
                TrackHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_track, parent, false))

            override fun getItemCount() = album.tracks.size

            override fun onBindViewHolder(h: TrackHolder, pos: Int) {
                val t = album.tracks[pos]
                // For example, "03 - Song.mp3" shows "03". A blank prefix or no " - " falls back to
                // the 1-based position.
                val pref = t.file.substringBefore(" - ", "")
                h.num.text = if (pref.isNotBlank()) pref else (pos + 1).toString()
                h.title.text = t.title
                h.dur.text = t.dur ?: ""
                // The lyrics marker shows when the track has either the lrc or the text flag.
                h.lyrics.visibility = if (t.lrc || t.text) View.VISIBLE else View.GONE

                // Подсветка: играющий сейчас трек + иконка ▶/❚❚.
                val isPlayingNow = playingAlbum && playingIndex == pos
                if (isPlayingNow) {
                    h.title.setTextColor(ContextCompat.getColor(this@TracksActivity, R.color.zetaAccent))
                    h.status.visibility = View.VISIBLE
                    // The icon shows isPlaying at bind time; onIsPlayingChanged triggers a rebind,
                    // which updates it.
                    h.status.text = if (ZPlayer.controller?.isPlaying == true) "▶" else "❚❚"
                } else {
                    h.title.setTextColor(ContextCompat.getColor(this@TracksActivity, R.color.zetaTextPrimary))
                    h.status.visibility = View.GONE
                }

                // Статистика прослушиваний (сейчас/всего). Скрываем при пустых счётчиках.
                val st = Repo.plays[album.id]?.get(t.file)
                // For example, online 2 and total 15 show "● 2 · 15", and online 0 with total 15
                // shows "15".
                if (st != null && (st.total > 0 || st.online > 0)) {
                    h.plays.visibility = View.VISIBLE
                    h.plays.text = if (st.online > 0) "● ${st.online} · ${st.total}" else st.total.toString()
                    h.plays.contentDescription = "Сейчас слушают ${st.online}, всего прослушиваний ${st.total}"
                } else {
                    h.plays.visibility = View.GONE
                }

                h.itemView.setOnClickListener { playAndOpen(pos) }
                // Both listeners capture the track and position of this bind, and each rebind sets
                // them again.
                h.add.setOnClickListener { addToPlaylist(album, t) }
            }
        }
    }

    private fun subText(album: Album): String {
        // Unparseable or missing durations count as 0, so the total can be smaller than the real
        // length of the album.
        val total = album.tracks.sumOf { parseDur(it.dur) }
        // When no duration parses, the total stays 0 and only the track count is shown.
        return "${album.tracks.size} песен" + (if (total > 0) " · ${fmtDur(total)}" else "")
    }

    /**
     * "3:25" gives 205 and "1:02:03" gives 3723. Other colon counts, or a non-numeric part caught
     * as NumberFormatException, give 0.
     */
    private fun parseDur(d: String?): Int {
        if (d == null) return 0
        val p = d.split(":")
        return try {
            when (p.size) {
                2 -> p[0].toInt() * 60 + p[1].toInt()
                3 -> p[0].toInt() * 3600 + p[1].toInt() * 60 + p[2].toInt()
                else -> 0
            }
        } catch (e: Exception) {
            0
        }
    }

    /**
     * 3723 formats as "1:02:03" and 205 as "3:25"; hours are shown only when there is at least
     * one.
     */
    private fun fmtDur(s: Int): String {
        val h = s / 3600
        val m = (s % 3600) / 60
        val sec = s % 60
        return if (h > 0) "$h:${pad2(m)}:${pad2(sec)}" else "$m:${pad2(sec)}"
    }

    private fun pad2(x: Int) = if (x < 10) "0$x" else "$x"

    // --- Добавление трека в плейлист ---
    private fun addToPlaylist(album: Album, track: Track) {
        // With no playlists a one-item picker would serve no purpose, so the creation prompt opens
        // directly.
        if (Repo.playlists.isEmpty()) {
            promptNewAndAdd(album, track)
            return
        }
        val names = Repo.playlists.map { it.name }.toTypedArray()
        // The create option sits at index names.size, so any which that is not below names.size
        // means "create new".
        val options = names + "＋ Создать новый…"
        AlertDialog.Builder(this)
            .setTitle("В плейлист: ${track.title}")
            .setItems(options) { _, which ->
                if (which < names.size) addTrack(Repo.playlists[which], album, track)
                else promptNewAndAdd(album, track)
            }
            .setNegativeButton("Отмена", null)
            .show()
    }

    private fun promptNewAndAdd(album: Album, track: Track) {
        val input = EditText(this).apply { hint = "Название плейлиста" }
        AlertDialog.Builder(this)
            .setTitle("Новый плейлист")
            .setView(input)
            .setPositiveButton("Создать") { _, _ ->
                val name = input.text.toString().trim()
                if (name.isEmpty()) return@setPositiveButton
                // An existing playlist with the same name is reused instead of creating a
                // duplicate. A new one is added to Repo.playlists before addTrack saves that list.
                val p = Repo.playlists.find { it.name == name } ?: Playlist(name, ArrayList()).also { Repo.playlists.add(it) }
                addTrack(p, album, track)
            }
            .setNegativeButton("Отмена", null)
            .show()
    }

    private fun addTrack(p: Playlist, album: Album, track: Track) {
        // A track counts as a duplicate when both the album id and the file name match.
        if (p.tracks.any { it.albumId == album.id && it.file == track.file }) {
            Toast.makeText(this, "Уже в «${p.name}»", Toast.LENGTH_SHORT).show()
            return
        }
        p.tracks += PlaylistItem(album.id, album.title, track.file, track.title)
        // Saves the whole Repo.playlists list after each addition, not only the changed playlist.
        PlaylistStore.save(this, Repo.playlists)
        Toast.makeText(this, "Добавлено в «${p.name}»", Toast.LENGTH_SHORT).show()
    }

    // Тап по треку → ставим альбом в очередь, стартуя с нажатого, и сразу на плеер.
    private fun playAndOpen(index: Int) {
        val a = album ?: return
        val btn = findViewById<View>(R.id.backButton)
        // The back button stays disabled until playAlbum's callback runs, and it is enabled again
        // on success and on failure.
        btn.isEnabled = false
        Toast.makeText(this, "Подготовка потока...", Toast.LENGTH_SHORT).show()
        ZPlayer.ensureConnected(this)
        ZPlayer.playAlbum(a, index) { ok, err ->
            runOnUiThread {
                btn.isEnabled = true
                if (ok) startActivity(Intent(this, PlayerActivity::class.java))
                else Toast.makeText(this, "Ошибка: $err", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Looks up each child view once per inflated row, so rebinding does no findViewById calls.
     */
    class TrackHolder(v: View) : RecyclerView.ViewHolder(v) {
        val num: TextView = v.findViewById(R.id.numView)
        val title: TextView = v.findViewById(R.id.titleView)
        val dur: TextView = v.findViewById(R.id.durView)
        val lyrics: TextView = v.findViewById(R.id.hasLyricsView)
        val plays: TextView = v.findViewById(R.id.playsView)
        val status: TextView = v.findViewById(R.id.statusView)
        val add: ImageButton = v.findViewById(R.id.addButton)
    }
}

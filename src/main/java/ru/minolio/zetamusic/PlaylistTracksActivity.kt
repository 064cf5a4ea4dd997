/*
 * Shows the tracks of one playlist, found by the "name" extra in Repo.playlists, and keeps the row
 * of the track now playing highlighted. onCreate builds the list through render, connects ZPlayer
 * and registers playerListener. Player events and onResume both call refreshNow, which recomputes
 * currentPos and redraws the rows. Tapping a row hands a copy of the tracks to ZPlayer.playTracks
 * and opens PlayerActivity on success. The remove button edits the shared Playlist in place, saves
 * all of Repo.playlists and rebuilds the adapter.
 */
package ru.minolio.zetamusic

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class PlaylistTracksActivity : AppCompatActivity() {
    private lateinit var list: RecyclerView
    private lateinit var empty: TextView
    /**
     * Same instance as held in Repo.playlists, so edits here reach the list that
     * PlaylistStore.save writes.
     */
    private var playlist: Playlist? = null
    private var currentPos: Int = -1

    private val playerListener = object : Player.Listener {
        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) { refreshNow() }
        override fun onIsPlayingChanged(isPlaying: Boolean) { refreshNow() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_playlist_tracks)
        list = findViewById(R.id.trackList)
        empty = findViewById(R.id.emptyText)

        // Without a name there is nothing to look up, so the screen closes.
        val name = intent.getStringExtra("name") ?: return finish()
        findViewById<View>(R.id.backButton).setOnClickListener { finish() }
        findViewById<TextView>(R.id.playlistNameText).text = name
        playlist = Repo.playlists.firstOrNull { it.name == name }

        val pl = playlist
        // An unknown name leaves no adapter and no player listener, so only the empty text shows.
        if (pl == null) { empty.visibility = View.VISIBLE; return }
        list.layoutManager = LinearLayoutManager(this)
        render()
        ZPlayer.ensureConnected(this)
        ZPlayer.onReady { c -> c.addListener(playerListener); refreshNow() }
    }

    override fun onResume() { super.onResume(); refreshNow() }
    override fun onDestroy() { ZPlayer.controller?.removeListener(playerListener); super.onDestroy() }

    private fun refreshNow() {
        // Reset first so a missing controller, or a track outside this playlist, clears any old
        // highlight.
        currentPos = -1
        val pl = playlist ?: return
        val c = ZPlayer.controller
        if (c != null) {
            // getOrNull gives null when currentMediaItemIndex lies outside ZPlayer.queue, for
            // example -1 or an index past the queue's end.
            val cur = ZPlayer.queue.getOrNull(c.currentMediaItemIndex)
            if (cur != null) {
                // Highlight the playlist entry matching the track now playing
                val pos = pl.tracks.indexOfFirst { it.albumId == cur.albumId && it.file == cur.track.file }
                if (pos >= 0) currentPos = pos
            }
        }
        // adapter is still null when no playlist matched, so the ?. skips the redraw.
        if (::list.isInitialized) list.adapter?.notifyDataSetChanged()
    }

    private fun render() {
        val pl = playlist ?: return
        empty.visibility = if (pl.tracks.isEmpty()) View.VISIBLE else View.GONE
        list.adapter = object : RecyclerView.Adapter<TrackHolder>() {
            override fun onCreateViewHolder(p: ViewGroup, vt: Int): TrackHolder {
                return TrackHolder(LayoutInflater.from(p.context).inflate(R.layout.item_playlist_track, p, false))
            }
            override fun getItemCount() = pl.tracks.size
            override fun onBindViewHolder(h: TrackHolder, pos: Int) {
                val t = pl.tracks[pos]
                // Text is reset on every bind, so the play or pause prefix below never stacks on a
                // recycled row.
                h.title.text = t.title
                h.album.text = t.albumTitle
                val active = (currentPos == pos)
                if (active) {
                    h.title.setTextColor(ContextCompat.getColor(this@PlaylistTracksActivity, R.color.zetaAccent))
                    val c = ZPlayer.controller
                    h.title.text = (if (c != null && c.isPlaying) "▶ " else "❚❚ ") + t.title
                } else {
                    h.title.setTextColor(ContextCompat.getColor(this@PlaylistTracksActivity, R.color.zetaTextPrimary))
                }
                // pos is the position at bind time; after a removal, render replaces the adapter,
                // so every row rebinds with its new index.
                h.remove.setOnClickListener { removeAt(pos) }
                h.itemView.setOnClickListener { playFrom(pos) }
            }
        }
    }

    private fun removeAt(pos: Int) {
        val pl = playlist ?: return
        pl.tracks.removeAt(pos)
        PlaylistStore.save(this, Repo.playlists)
        render()
    }

    private fun playFrom(index: Int) {
        val pl = playlist ?: return
        if (pl.tracks.isEmpty()) return
        Toast.makeText(this, "Подготовка потока...", Toast.LENGTH_SHORT).show()
        ZPlayer.ensureConnected(this)
        // The result is moved onto the main thread before an activity is started or a toast is
        // shown.
        ZPlayer.playTracks(pl.tracks.toList(), index) { ok, err ->
            runOnUiThread {
                if (ok) startActivity(Intent(this, PlayerActivity::class.java))
                else Toast.makeText(this, "Ошибка: $err", Toast.LENGTH_LONG).show()
            }
        }
    }

    class TrackHolder(v: View) : RecyclerView.ViewHolder(v) {
        val title: TextView = v.findViewById(R.id.titleView)
        val album: TextView = v.findViewById(R.id.albumView)
        val remove: ImageButton = v.findViewById(R.id.removeButton)
    }
}

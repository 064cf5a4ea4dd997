/*
 * Provides a search screen over every track in Repo.albums. It flattens all albums into one list
 * of hits, filters that list on each text change, and shows the matches in a RecyclerView. If no
 * albums are loaded yet, it fetches them on a background thread and then rebuilds the index on the
 * UI thread. Tapping a hit asks ZPlayer to play that track's album from that track, then opens
 * PlayerActivity or shows an error toast.
 */
package ru.minolio.zetamusic

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class SearchActivity : AppCompatActivity() {
    /**
     * index is the track's position within its album's track list, which playAlbum uses as the
     * start position.
     */
    private data class Hit(val album: Album, val track: Track, val index: Int)
    private lateinit var list: RecyclerView
    private lateinit var empty: TextView
    /**
     * all is the full index from buildIndex; shown is the filtered subset that the adapter reads.
     */
    private var all: List<Hit> = emptyList()
    private var shown: List<Hit> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        list = findViewById(R.id.searchList)
        empty = findViewById(R.id.emptyText)
        list.layoutManager = LinearLayoutManager(this)

        findViewById<View>(R.id.backButton).setOnClickListener { finish() }
        val input = findViewById<EditText>(R.id.searchInput)
        input.requestFocus()

        // индекс треков из уже загруженных альбомов; если пуст — подгружаем
        if (Repo.albums.isEmpty()) {
            // The fetch runs off the main thread and any exception is swallowed, so buildIndex
            // then indexes whatever Repo.albums holds, which may still be empty.
            Thread {
                try { Api.fetchAlbums() } catch (_: Exception) {}
                // The current input is re-filtered because text typed before the index existed was
                // matched against an empty list.
                runOnUiThread { buildIndex(); applyFilter(input.text.toString()) }
            }.start()
        } else buildIndex()

        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, st: Int, c: Int, a: Int) {}
            override fun onTextChanged(s: CharSequence?, st: Int, b: Int, c: Int) {}
            override fun afterTextChanged(s: Editable?) { applyFilter(s?.toString() ?: "") }
        })
        applyFilter("")
    }

    private fun buildIndex() {
        // For example, an album with three tracks yields three hits with index 0, 1 and 2.
        all = Repo.albums.flatMap { a -> a.tracks.mapIndexed { i, t -> Hit(a, t, i) } }
    }

    private fun applyFilter(q: String) {
        val query = q.trim()
        // A blank or whitespace-only query shows no rows rather than every track.
        shown = if (query.isEmpty()) emptyList()
        else all.filter {
            // Matching is a case-insensitive substring test on track title, file name or album
            // title, so "love" matches "Lovely".
            it.track.title.contains(query, true) ||
            it.track.file.contains(query, true) ||
            it.album.title.contains(query, true)
        }
        // The label is visible only when a non-empty query has no matches.
        empty.visibility = if (query.isNotEmpty() && shown.isEmpty()) View.VISIBLE else View.GONE
        empty.text = if (query.isNotEmpty() && shown.isEmpty()) "Ничего не найдено" else "Начни вводить название…"
        // A fresh adapter is installed on every call, so the list reflects the newly assigned
        // shown.
        list.adapter = object : RecyclerView.Adapter<Holder>() {
            override fun onCreateViewHolder(vg: ViewGroup, vt: Int) = Holder(
                LayoutInflater.from(vg.context).inflate(R.layout.item_search, vg, false)
            )
            override fun getItemCount() = shown.size
            override fun onBindViewHolder(h: Holder, pos: Int) {
                val hit = shown[pos]
                h.title.text = hit.track.title
                // Shows "Album • 3:45" when dur is present, otherwise just the album title.
                h.album.text = hit.album.title + (hit.track.dur?.let { " • $it" } ?: "")
                h.itemView.setOnClickListener {
                    ZPlayer.ensureConnected(this@SearchActivity)
                    ZPlayer.playAlbum(hit.album, hit.index) { ok, err ->
                        runOnUiThread {
                            if (ok) startActivity(Intent(this@SearchActivity, PlayerActivity::class.java))
                            else Toast.makeText(this@SearchActivity, "Ошибка: $err", Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
        }
    }

    class Holder(v: View) : RecyclerView.ViewHolder(v) {
        val title: TextView = v.findViewById(R.id.titleView)
        val album: TextView = v.findViewById(R.id.albumView)
    }
}

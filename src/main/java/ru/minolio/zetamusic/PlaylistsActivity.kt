/*
 * Lists all saved playlists and opens PlaylistTracksActivity for a tapped one. A name dialog
 * creates a playlist, and a long press deletes one after confirmation. onCreate reloads
 * Repo.playlists from PlaylistStore, then render binds a PlaylistAdapter directly to that shared
 * list. Every create or delete changes Repo.playlists, saves it in full and calls render again,
 * which rebuilds the adapter and the empty text.
 */
package ru.minolio.zetamusic

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class PlaylistsActivity : AppCompatActivity() {
    private lateinit var list: RecyclerView
    private lateinit var empty: TextView
    private var adapter: PlaylistAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_playlists)
        list = findViewById(R.id.playlistList)
        empty = findViewById(R.id.emptyText)
        findViewById<View>(R.id.backButton).setOnClickListener { finish() }
        findViewById<View>(R.id.addButton).setOnClickListener { promptNewPlaylist() }
        // Replaces the in-memory list with the file contents each time this screen is created.
        Repo.playlists = PlaylistStore.load(this)
        list.layoutManager = LinearLayoutManager(this)
        render()
    }

    // Track counts change on the playlist's own screen, so the rows are redrawn on return.
    override fun onResume() { super.onResume(); adapter?.notifyDataSetChanged() }

    private fun render() {
        val pls = Repo.playlists
        empty.visibility = if (pls.isEmpty()) View.VISIBLE else View.GONE
        // The adapter holds the list itself, not a copy, so notifyDataSetChanged in onResume shows
        // edits made on other screens.
        adapter = PlaylistAdapter(pls, { openPlaylist(it.name) }, { confirmDelete(it) })
        list.adapter = adapter
    }

    private fun openPlaylist(name: String) {
        // Only the name is passed; the tracks screen finds the object again in Repo.playlists.
        startActivity(Intent(this, PlaylistTracksActivity::class.java).putExtra("name", name))
    }

    private fun promptNewPlaylist() {
        val input = EditText(this); input.hint = "Название"
        AlertDialog.Builder(this).setTitle("Новый плейлист").setView(input)
            .setPositiveButton("Создать") { _, _ ->
                val name = input.text.toString().trim()
                if (name.isEmpty()) { toast("Введите название"); return@setPositiveButton }
                // Names must be unique because the tracks screen opens the first playlist with the
                // given name; the comparison is exact and case-sensitive.
                if (Repo.playlists.any { it.name == name }) { toast("Уже есть такой"); return@setPositiveButton }
                Repo.playlists.add(Playlist(name, mutableListOf()))
                PlaylistStore.save(this, Repo.playlists); render()
            }
            .setNegativeButton("Отмена", null).show()
    }

    private fun confirmDelete(p: Playlist) {
        AlertDialog.Builder(this)
            .setTitle("Удалить плейлист «${p.name}»?")
            .setMessage("Треки из альбомов не удаляются, только список.")
            .setPositiveButton("Удалить") { _, _ ->
                Repo.playlists.remove(p); PlaylistStore.save(this, Repo.playlists); render()
            }
            .setNegativeButton("Отмена", null).show()
    }

    private fun toast(s: String) = Toast.makeText(this, s, Toast.LENGTH_SHORT).show()

    /**
     * Tap and long press are routed back to the activity through the two lambdas.
     */
    class PlaylistAdapter(private val items: List<Playlist>, private val onClick: (Playlist) -> Unit, private val onLongClick: (Playlist) -> Unit) :
        RecyclerView.Adapter<PlaylistAdapter.Holder>() {
        override fun onCreateViewHolder(p: ViewGroup, vt: Int): Holder {
            return Holder(LayoutInflater.from(p.context).inflate(R.layout.item_playlist, p, false))
        }
        override fun getItemCount(): Int = items.size
        override fun onBindViewHolder(h: Holder, pos: Int) {
            val p = items[pos]
            h.name.text = p.name
            h.count.text = "${p.tracks.size} треков"
            h.itemView.setOnClickListener { onClick(p) }
            // Returning true consumes the long press, so the tap handler does not also fire.
            h.itemView.setOnLongClickListener { onLongClick(p); true }
        }
        class Holder(v: View) : RecyclerView.ViewHolder(v) {
            val name: TextView = v.findViewById(R.id.nameView)
            val count: TextView = v.findViewById(R.id.countView)
        }
    }
}

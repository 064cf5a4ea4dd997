/*
 * Shows the album list, which is fetched on a background thread, and opens the search, playlist,
 * player and track screens. It also cycles the saved night mode. A controller listener keeps the
 * mini-player in step with ZPlayer's controller: every batch of player events calls updateMini.
 * updateMini hides the bar when no item is current and reloads the cover only when its address
 * changes. Saved playlists are put into Repo before any other screen can be opened from here.
 */
package ru.minolio.zetamusic

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.media3.common.Player
import androidx.recyclerview.widget.LinearLayoutManager
import ru.minolio.zetamusic.databinding.ActivityMainBinding

/** Главный экран: альбомы, переходы к поиску и плейлистам, тема и мини-плеер. */
class MainActivity : AppCompatActivity() {
    private lateinit var b: ActivityMainBinding
    // Обложка мини-плеера грузится заново, только когда сменился её адрес.
    private var miniArt: String? = null

    /**
     * Any batch of player events refreshes the mini-player, not just a track change.
     */
    private val playerListener = object : Player.Listener {
        override fun onEvents(player: Player, events: Player.Events) = updateMini()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityMainBinding.inflate(layoutInflater)
        setContentView(b.root)
        // TracksActivity adds to Repo.playlists and saves the whole list, so the saved playlists
        // must be loaded before that.
        Repo.playlists = PlaylistStore.load(this)

        b.searchButton.setOnClickListener { startActivity(Intent(this, SearchActivity::class.java)) }
        b.playlistsButton.setOnClickListener { startActivity(Intent(this, PlaylistsActivity::class.java)) }
        b.themeButton.setOnClickListener { switchTheme() }
        b.miniPlayer.setOnClickListener { startActivity(Intent(this, PlayerActivity::class.java)) }
        b.miniPlay.setOnClickListener {
            // Without a connected controller the tap does nothing.
            ZPlayer.controller?.let { if (it.isPlaying) it.pause() else it.play() }
        }
        b.albumList.layoutManager = LinearLayoutManager(this)
        loadAlbums()

        ZPlayer.ensureConnected(this)
        // The listener is added only inside onReady, because ZPlayer.controller is nullable and
        // may not exist yet when onCreate runs.
        ZPlayer.onReady {
            it.addListener(playerListener)
            updateMini()
        }
    }

    override fun onDestroy() {
        // The controller is held by ZPlayer rather than by this activity, so the listener must be
        // taken off here or it would keep updating a destroyed screen.
        ZPlayer.controller?.removeListener(playerListener)
        super.onDestroy()
    }

    private fun loadAlbums() {
        b.progress.visibility = View.VISIBLE
        Thread {
            try {
                Api.fetchAlbums()
                runOnUiThread {
                    b.progress.visibility = View.GONE
                    // Repo.albums is read only after fetchAlbums has returned, so the adapter gets
                    // the freshly fetched list. A tap opens TracksActivity with the album's id as
                    // the "album_id" extra.
                    b.albumList.adapter = AlbumAdapter(Repo.albums) { a ->
                        startActivity(Intent(this, TracksActivity::class.java).putExtra("album_id", a.id))
                    }
                }
            } catch (e: Exception) {
                // An exception without a message still yields a visible error text.
                Repo.error = e.message ?: "Ошибка сети"
                runOnUiThread {
                    b.progress.visibility = View.GONE
                    b.errorText.visibility = View.VISIBLE
                    b.errorText.text = Repo.error
                }
            }
        }.start()
    }

    // Режимы по кругу: -1 (как в системе) → 2 (ночь) → 1 (день) → -1.
    private fun switchTheme() {
        val sp = getSharedPreferences("zeta", MODE_PRIVATE)
        // With nothing saved, the mode reads as 2, so the first tap switches to 1 (day), not to
        // follow-system. The else branch sends 1 and any unexpected stored value back to -1.
        val mode = when (sp.getInt("night_mode", AppCompatDelegate.MODE_NIGHT_YES)) {
            AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM -> AppCompatDelegate.MODE_NIGHT_YES
            AppCompatDelegate.MODE_NIGHT_YES -> AppCompatDelegate.MODE_NIGHT_NO
            else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        }
        sp.edit().putInt("night_mode", mode).apply()
        val name = when (mode) {
            AppCompatDelegate.MODE_NIGHT_YES -> "ночная"
            AppCompatDelegate.MODE_NIGHT_NO -> "дневная"
            else -> "как в системе"
        }
        Toast.makeText(this, "Тема: $name", Toast.LENGTH_SHORT).show()
        // Пересоздаёт активити с новой темой.
        AppCompatDelegate.setDefaultNightMode(mode)
    }

    // Мини-плеер виден, пока у контроллера есть текущий трек.
    private fun updateMini() {
        val c = ZPlayer.controller
        val item = c?.currentMediaItem
        b.miniPlayer.visibility = if (item != null) View.VISIBLE else View.GONE
        // Visibility is set before this check so that the bar hides when the queue empties or the
        // controller is gone.
        if (c == null || item == null) return
        b.miniTitle.text = c.mediaMetadata.title
        b.miniAlbum.text = c.mediaMetadata.artist
        b.miniPlay.setImageResource(if (c.isPlaying) R.drawable.ic_pause else R.drawable.ic_play)
        val art = ZPlayer.queue.getOrNull(c.currentMediaItemIndex)?.artworkUrl
        // With an unchanged address, the cover already shown is kept instead of flashing the disc
        // placeholder again.
        if (art == miniArt) return
        miniArt = art
        b.miniCover.setImageResource(R.drawable.ic_disc)
        // The miniArt check drops a bitmap that arrives after the track has moved on to another
        // cover. A null address or a failed load leaves the disc.
        ImageLoader.load(art) { bmp -> if (bmp != null && art == miniArt) b.miniCover.setImageBitmap(bmp) }
    }
}

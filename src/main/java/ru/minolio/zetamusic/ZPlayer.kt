package ru.minolio.zetamusic

import android.content.ComponentName
import android.content.Context
import android.net.Uri
import androidx.core.content.ContextCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import java.util.concurrent.Executor
import org.json.JSONObject

private const val BASE = Api.BASE

/**
 * Singleton для коннекта к PlayerService через MediaController и
 * управления очередью воспроизведения.
 */
object ZPlayer {

    private var mainExe: Executor? = null

    var controller: MediaController? = null
        private set
    /** ExoPlayer-бэкенд; может быть null. */
    @Volatile
    var exoPlayer: ExoPlayer? = null

    /** Текущая очередь воспроизведения. */
    var queue: List<QueueTrack> = emptyList()
        private set

    private val pending = mutableListOf<(MediaController) -> Unit>()

    /**
     * Подключаемся к службе (стартуем её если ещё не запущена).
     */
    fun ensureConnected(ctx: Context) {
        if (controller != null) return
        val exe = ContextCompat.getMainExecutor(ctx).also { mainExe = it }
        val token = SessionToken(ctx, ComponentName(ctx, PlayerService::class.java))
        val f = MediaController.Builder(ctx, token).buildAsync()
        f.addListener({
            try {
                val c = f.get()
                controller = c
                c.addListener(object : Player.Listener {
                    override fun onMediaItemTransition(item: MediaItem?, reason: Int) {
                        attachArtwork()
                    }
                })
                // Iterate over a copy and empty the list first, so each deferred callback runs
                // exactly once. The lock is onReady's: a callback added from a worker thread is
                // either in this copy or sees the controller.
                synchronized(pending) { pending.toList().also { pending.clear() } }.forEach { it(c) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, exe)
    }

    /**
     * Позднее присоединение обложки к текущему элементу очереди.
     * Ошибки игнорируются — трек остаётся без обложки.
     */
    private val artworkPatched = java.util.concurrent.ConcurrentHashMap<Int, Boolean>()
    private fun attachArtwork() {
        val c = controller ?: return
        // The current item already carries artwork bytes, so there is nothing to patch.
        if (c.mediaMetadata.artworkData != null) return
        val idx = c.currentMediaItemIndex
        val q = queue.getOrNull(idx) ?: return
        // Обновляем артворк для конкретного индекса только однажды.
        if (artworkPatched.putIfAbsent(idx, true) != null) return
        ImageLoader.load(q.artworkUrl) { bmp ->
            if (bmp == null) return@load
            try {
                val bos = java.io.ByteArrayOutputStream()
                bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 92, bos)
                val data = bos.toByteArray()
                val cc = controller ?: return@load
                // The image arrives asynchronously. If the player has moved to another item, the
                // result is dropped and the index stays marked, so it is not retried.
                if (cc.currentMediaItemIndex != idx) return@load
                val newItem = MediaItem.Builder()
                    .setMediaId(idx.toString())
                    .setUri(q.streamUrl)
                    .setMediaMetadata(
                        MediaMetadata.Builder()
                            .setTitle(q.track.title)
                            .setArtist(q.albumTitle)
                            .setArtworkUri(q.artworkUrl?.let { Uri.parse(it) })
                            .setArtworkData(data, MediaMetadata.PICTURE_TYPE_FRONT_COVER)
                            .build()
                    ).build()
                // Replaces only the item at idx with the same id, uri and text fields, now
                // carrying the artwork bytes.
                cc.replaceMediaItems(idx, idx + 1, listOf(newItem))
            } catch (_: Throwable) { /* best-effort */ }
        }
    }

    /** Выполнить действие с готовым controller (выполняется сразу, если готов, иначе откладывается). */
    fun onReady(cb: (MediaController) -> Unit) {
        synchronized(pending) {
            val c = controller
            val exe = mainExe
            // Once connected, the callback is posted to the main executor rather than run inline,
            // so it runs after the caller returns.
            if (c != null && exe != null) exe.execute { cb(c) }
            else if (c != null) cb(c)
            else pending.add(cb)
        }
    }

    /** Подписать все треки альбома и начать с индекса. */
    fun playAlbum(
        album: Album,
        index: Int,
        onProgress: (done: Int, total: Int) -> Unit = { _, _ -> },
        onDone: (ok: Boolean, err: String?) -> Unit
    ) {
        // Each signTrack blocks on a network call, so signing runs off the main thread. onProgress
        // and the error path of onDone are called from this worker thread.
        Thread {
            try {
                val items = ArrayList<QueueTrack>(album.tracks.size)
                album.tracks.forEachIndexed { i, t ->
                    items.add(signTrack(album, t))
                    onProgress(i + 1, album.tracks.size)
                }
                startQueue(items, index, onDone)
            } catch (e: Exception) {
                // One failing signTrack aborts the whole album, and nothing is queued.
                onDone(false, e.message ?: "Ошибка")
            }
        }.start()
    }

    /** Подписать произвольный список треков плейлиста и начать. */
    fun playTracks(items: List<PlaylistItem>, index: Int, onDone: (ok: Boolean, err: String?) -> Unit) {
        Thread {
            try {
                val q = ArrayList<QueueTrack>(items.size)
                // Kept entries before index: where the chosen entry lands in q.
                var start = 0
                for ((i, it) in items.withIndex()) {
                    // Entries whose album or file is no longer in Repo.albums are skipped.
                    val album = Repo.albums.firstOrNull { a -> a.id == it.albumId } ?: continue
                    val t = album.tracks.firstOrNull { tt -> tt.file == it.file } ?: continue
                    if (i < index) start++
                    q.add(signTrack(album, t))
                }
                if (q.isEmpty()) {
                    onDone(false, "Треки не найдены (альбом обновился?)")
                    return@Thread
                }
                // Skips before the chosen entry shift it down. When it is gone too, the next kept
                // entry plays, or the last one when none follows.
                startQueue(q, start.coerceIn(0, q.size - 1), onDone)
            } catch (e: Exception) {
                onDone(false, e.message ?: "Ошибка")
            }
        }.start()
    }

    /** Подписать один трек и собрать QueueTrack. */
    private fun signTrack(album: Album, t: Track): QueueTrack {
        val sign = Api.getString("/api/sign?album=${Api.enc(album.id)}&file=${Api.enc(t.file)}")
        val rel = JSONObject(sign).getString("url")
        val art = when {
            // A track's own cover takes precedence over the album cover.
            t.trackCover != null -> "$BASE/trackcover/${Api.enc(album.id)}/${Api.enc(t.trackCover)}"
            album.cover != null  -> "$BASE${album.cover}"
            else -> null
        }
        return QueueTrack(album.id, album.title, t, "$BASE$rel", art)
    }

    private fun startQueue(items: List<QueueTrack>, index: Int, onDone: (Boolean, String?) -> Unit) {
        queue = items
        // Media ids restart at 0 for the new queue, so flags left from the old queue would block
        // patching.
        artworkPatched.clear()
        val mediaItems = items.mapIndexed { i, q ->
            // Начальный MediaItem без байт артворка — они прикрепляются позже,
            // по событию onMediaItemTransition.
            MediaItem.Builder()
                .setMediaId(i.toString())
                .setUri(q.streamUrl)
                .setMediaMetadata(
                    MediaMetadata.Builder()
                        .setTitle(q.track.title)
                        .setArtist(q.albumTitle)
                        .setArtworkUri(q.artworkUrl?.let { Uri.parse(it) })
                        .build()
                ).build()
        }
        onReady { c ->
            // Применяем сохранённые repeat/shuffle.
            try {
                val sp = ZetaApp.ctx.getSharedPreferences("zeta", Context.MODE_PRIVATE)
                c.repeatMode = sp.getInt("repeat", Player.REPEAT_MODE_OFF)
                c.shuffleModeEnabled = sp.getBoolean("shuffle", false)
            } catch (_: Throwable) { /* best effort */ }
            // Starts at the given index, from 0 ms.
            c.setMediaItems(mediaItems, index, 0L)
            c.prepare()
            c.play()
            onDone(true, null)
        }
    }
}

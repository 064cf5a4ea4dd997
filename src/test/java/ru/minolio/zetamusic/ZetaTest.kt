package ru.minolio.zetamusic

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.common.Player
import androidx.media3.session.MediaSessionService
import androidx.recyclerview.widget.RecyclerView
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/** The tests' one helper: the stand-in audio server, the bound PlayerService, looper idling. */
@RunWith(RobolectricTestRunner::class)
abstract class ZetaTest {
    val app get() = RuntimeEnvironment.getApplication()
    private var server: HttpServer? = null
    private var service: ServiceController<PlayerService>? = null

    /** Serves a music folder, by default the sample library of stubs/, with the stand-in server. */
    fun serve(dir: File = File("stubs/sample")) {
        server = Class.forName("AudioServer").getMethod("start", File::class.java).invoke(null, dir) as HttpServer
    }

    /** Writes a music folder: "album/file" to its text; a .wav gets that many seconds of silence. */
    fun library(vararg files: Pair<String, String>): File {
        val dir = Files.createTempDirectory("music").toFile()
        for ((path, text) in files) {
            val f = File(dir, path).apply { parentFile!!.mkdirs() }
            if (path.endsWith(".wav")) f.writeBytes(wav(text.toInt())) else f.writeText(text)
        }
        return dir
    }

    fun stopServer() { server?.stop(0); server = null }

    private fun wav(secs: Int): ByteArray {
        val data = 16000 * secs
        return ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".toByteArray())
            .putInt(36 + data).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
            .putInt(8000).putInt(16000).putShort(2).putShort(16).put("data".toByteArray()).putInt(data).array()
    }

    /** Starts activity [cls], with one string extra if given, through its whole start-up. */
    fun <T : AppCompatActivity> start(cls: Class<T>, key: String? = null, value: String? = null): T =
        Robolectric.buildActivity(cls, Intent(app, cls).putExtra(key, value)).setup().get()

    /** Binds PlayerService as Android would, so that ZPlayer.ensureConnected reaches it. */
    @Before
    fun bindPlayer() {
        val sc = Robolectric.buildService(PlayerService::class.java).create()
        val cn = ComponentName(app, PlayerService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(
            cn, sc.get().onBind(Intent(MediaSessionService.SERVICE_INTERFACE).setComponent(cn)))
        service = sc
    }

    /** The index at which the service's player first plays (-1 before); it is paused there, so screens hold still. */
    fun pauseAtStart(): () -> Int {
        var at = -1
        val exo = ZPlayer.exoPlayer!!
        exo.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                if (isPlaying && at < 0) { at = exo.currentMediaItemIndex; exo.pause() }
            }
        })
        return { at }
    }

    /** Runs the main looper in small fake-time steps (and lets worker threads run) until [cond] holds. */
    fun idleUntil(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS)
            Thread.sleep(1)
        }
    }

    /** The views of type [T] under [v], such as those of a dialog built in code. */
    fun <T : View> views(v: View, type: Class<T>): List<T> = when {
        type.isInstance(v) -> listOf(type.cast(v)!!)
        v is ViewGroup -> (0 until v.childCount).flatMap { views(v.getChildAt(it), type) }
        else -> emptyList()
    }

    /** Row [pos] of a list, bound by its adapter. */
    fun row(list: RecyclerView, pos: Int): View {
        val a = list.adapter!!
        val h = a.createViewHolder(list, a.getItemViewType(pos))
        a.bindViewHolder(h, pos)
        return h.itemView
    }

    @After
    fun resetShared() {
        ZPlayer.controller?.release()
        fun field(name: String) = ZPlayer::class.java.getDeclaredField(name).apply { isAccessible = true }
        field("controller").set(ZPlayer, null)
        field("queue").set(ZPlayer, emptyList<QueueTrack>())
        (field("pending").get(ZPlayer) as MutableList<*>).clear()
        service?.destroy()
        stopServer()
        Repo.albums = emptyList(); Repo.plays = emptyMap(); Repo.playlists = mutableListOf(); Repo.error = null
    }
}

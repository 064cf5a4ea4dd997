package ru.minolio.zetamusic

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.SeekBar
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import ru.minolio.zetamusic.databinding.ActivityPlayerBinding

/** Экран плеера: текущий трек, позиция, управление, повтор и перемешивание. */
class PlayerActivity : AppCompatActivity() {
    private lateinit var b: ActivityPlayerBinding
    private val handler = Handler(Looper.getMainLooper())
    // Пока пользователь тянет ползунок, тик его не двигает.
    private var seeking = false
    // Что сейчас показано как обложка: байты артворка или адрес картинки.
    private var coverKey: Any? = null

    private val tick = object : Runnable {
        override fun run() {
            updatePosition()
            handler.postDelayed(this, 500)
        }
    }

    private val playerListener = object : Player.Listener {
        override fun onEvents(player: Player, events: Player.Events) = render()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityPlayerBinding.inflate(layoutInflater)
        setContentView(b.root)
        b.backButton.setOnClickListener { finish() }
        b.playButton.setOnClickListener {
            ZPlayer.controller?.let { if (it.isPlaying) it.pause() else it.play() }
        }
        b.prevButton.setOnClickListener { ZPlayer.controller?.seekToPrevious() }
        b.nextButton.setOnClickListener { ZPlayer.controller?.seekToNext() }
        b.repeatButton.setOnClickListener { cycleRepeat() }
        b.shuffleButton.setOnClickListener { toggleShuffle() }
        b.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(s: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) b.posText.text = fmt(progress.toLong())
            }
            override fun onStartTrackingTouch(s: SeekBar) { seeking = true }
            override fun onStopTrackingTouch(s: SeekBar) {
                seeking = false
                ZPlayer.controller?.seekTo(s.progress.toLong())
            }
        })
        ZPlayer.ensureConnected(this)
        ZPlayer.onReady {
            it.addListener(playerListener)
            render()
        }
    }

    override fun onResume() {
        super.onResume()
        handler.removeCallbacks(tick)
        tick.run()
    }

    override fun onPause() {
        handler.removeCallbacks(tick)
        super.onPause()
    }

    override fun onDestroy() {
        handler.removeCallbacks(tick)
        ZPlayer.controller?.removeListener(playerListener)
        super.onDestroy()
    }

    private fun prefs() = getSharedPreferences("zeta", Context.MODE_PRIVATE)

    // Повтор по кругу: выкл → весь список → один трек; ZPlayer.startQueue читает "repeat".
    private fun cycleRepeat() {
        val c = ZPlayer.controller ?: return
        c.repeatMode = when (c.repeatMode) {
            Player.REPEAT_MODE_OFF -> Player.REPEAT_MODE_ALL
            Player.REPEAT_MODE_ALL -> Player.REPEAT_MODE_ONE
            else -> Player.REPEAT_MODE_OFF
        }
        prefs().edit().putInt("repeat", c.repeatMode).apply()
        render()
    }

    private fun toggleShuffle() {
        val c = ZPlayer.controller ?: return
        c.shuffleModeEnabled = !c.shuffleModeEnabled
        prefs().edit().putBoolean("shuffle", c.shuffleModeEnabled).apply()
        render()
    }

    private fun render() {
        val c = ZPlayer.controller ?: return
        b.trackTitleText.text = c.mediaMetadata.title
        b.albumTitleText.text = c.mediaMetadata.artist
        b.playButton.setImageResource(if (c.isPlaying) R.drawable.ic_pause else R.drawable.ic_play)
        b.repeatButton.setImageResource(
            if (c.repeatMode == Player.REPEAT_MODE_ONE) R.drawable.ic_repeat_one else R.drawable.ic_repeat
        )
        // Выключенный режим — тусклая иконка.
        b.repeatButton.alpha = if (c.repeatMode == Player.REPEAT_MODE_OFF) 0.4f else 1f
        b.shuffleButton.alpha = if (c.shuffleModeEnabled) 1f else 0.4f
        showCover(c)
        updatePosition()
    }

    // Байты артворка текущего элемента, иначе картинка по artworkUrl из очереди, иначе диск.
    private fun showCover(c: MediaController) {
        val data = c.mediaMetadata.artworkData
        val url = ZPlayer.queue.getOrNull(c.currentMediaItemIndex)?.artworkUrl
        val key: Any? = data ?: url
        if (key == coverKey) return
        coverKey = key
        if (data != null) {
            b.discImage.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.size))
            return
        }
        b.discImage.setImageResource(R.drawable.ic_disc)
        ImageLoader.load(url) { bmp -> if (bmp != null && coverKey == url) b.discImage.setImageBitmap(bmp) }
    }

    private fun updatePosition() {
        val c = ZPlayer.controller ?: return
        // C.TIME_UNSET (отрицательное), пока длительность неизвестна.
        val dur = c.duration.coerceAtLeast(0)
        val pos = c.currentPosition
        b.seekBar.max = dur.toInt()
        if (!seeking) {
            b.seekBar.progress = pos.toInt()
            b.posText.text = fmt(pos)
        }
        b.durText.text = fmt(dur)
    }

    // Миллисекунды → "m:ss".
    private fun fmt(ms: Long): String {
        val s = ms / 1000
        return "${s / 60}:${if (s % 60 < 10) "0" else ""}${s % 60}"
    }
}

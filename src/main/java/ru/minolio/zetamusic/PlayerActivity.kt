/*
 * Drives the full player screen from ZPlayer's media controller. Two paths refresh it. Player
 * events call render, which redraws the labels, buttons, cover and lyrics. A 500 ms tick, running
 * only between onResume and onPause, moves the seek bar, the time labels and the highlighted lyric
 * line. Cover and lyrics reload only when the current item changes, and their background loads
 * check on return that the same item is still shown before touching views. Repeat and shuffle
 * changes are written to the "zeta" preferences, and the equalizer dialog works through
 * EqualizerManager.
 */
package ru.minolio.zetamusic

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import ru.minolio.zetamusic.databinding.ActivityPlayerBinding

/** Экран плеера: текущий трек, позиция, управление, повтор и перемешивание, текст и эквалайзер. */
class PlayerActivity : AppCompatActivity() {
    private lateinit var b: ActivityPlayerBinding
    private val handler = Handler(Looper.getMainLooper())
    // Пока пользователь тянет ползунок, тик его не двигает.
    private var seeking = false
    // Что сейчас показано как обложка: байты артворка или адрес картинки.
    private var coverKey: Any? = null
    // Трек, чей текст показан; для LRC — время каждой строки lyricsBox и подсвеченная строка.
    private var lyricsFor: QueueTrack? = null
    /**
     * For plain text this list stays empty, so no line is ever lit. For LRC, lrcTimes[i] is the
     * time of lyricsBox child i.
     */
    private var lrcTimes: List<Long> = emptyList()
    /**
     * -1 means no line is lit. highlightLyric compares against this value to skip repainting the
     * same line.
     */
    private var lrcLine = -1

    private val tick = object : Runnable {
        override fun run() {
            updatePosition()
            // The runnable reposts itself, so one run starts a chain that continues until
            // removeCallbacks.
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
        b.eqButton.setOnClickListener { showEqualizer() }
        b.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(s: SeekBar, progress: Int, fromUser: Boolean) {
                // While dragging, only the label follows the thumb; the player is not moved until
                // release.
                if (fromUser) b.posText.text = fmt(progress.toLong())
            }
            override fun onStartTrackingTouch(s: SeekBar) { seeking = true }
            override fun onStopTrackingTouch(s: SeekBar) {
                seeking = false
                // One seek per drag, at the position where the finger lifted.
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
        // Removing first keeps a second resume from starting a parallel chain of ticks.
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
        // The value read back from the controller is what gets saved, so the prefs hold the same
        // mode the controller reports. The else branch above turns ONE and any other value into
        // OFF.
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
        // Nothing is shown until the controller is connected; the onReady callback calls render
        // again then.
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
        // showCover and loadLyrics return early when their item has not changed, so calling render
        // on every event redraws little beyond the labels and buttons.
        showCover(c)
        loadLyrics(ZPlayer.queue.getOrNull(c.currentMediaItemIndex))
        updatePosition()
    }

    // Байты артворка текущего элемента, иначе картинка по artworkUrl из очереди, иначе диск.
    private fun showCover(c: MediaController) {
        val data = c.mediaMetadata.artworkData
        val url = ZPlayer.queue.getOrNull(c.currentMediaItemIndex)?.artworkUrl
        // Embedded bytes win over the URL. A ByteArray key compares by identity, so a new array
        // object counts as a new cover even with equal bytes.
        val key: Any? = data ?: url
        if (key == coverKey) return
        coverKey = key
        if (data != null) {
            b.discImage.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.size))
            return
        }
        b.discImage.setImageResource(R.drawable.ic_disc)
        // The coverKey check drops a bitmap that arrives after the cover changed. With a null url
        // the loader answers null at once and the disc stays.
        ImageLoader.load(url) { bmp -> if (bmp != null && coverKey == url) b.discImage.setImageBitmap(bmp) }
    }

    private fun updatePosition() {
        val c = ZPlayer.controller ?: return
        // C.TIME_UNSET (отрицательное), пока длительность неизвестна.
        val dur = c.duration.coerceAtLeast(0)
        val pos = c.currentPosition
        // Seek bar units are milliseconds. With an unknown duration the bar's range collapses to
        // 0.
        b.seekBar.max = dur.toInt()
        if (!seeking) {
            b.seekBar.progress = pos.toInt()
            b.posText.text = fmt(pos)
        }
        b.durText.text = fmt(dur)
        // Running this on every tick is what makes the lit line follow playback.
        highlightLyric(pos)
    }

    // Миллисекунды → "m:ss".
    private fun fmt(ms: Long): String {
        // Example: 65000 ms gives s = 65, shown as 1:05; 9000 ms gives 0:09.
        val s = ms / 1000
        return "${s / 60}:${if (s % 60 < 10) "0" else ""}${s % 60}"
    }

    // --- Текст песни: LRC (/lrc/...) или обычный текст (/text/...) ---

    private fun loadLyrics(q: QueueTrack?) {
        // For the same queue entry as before, the rows and the lit index are kept.
        if (q == lyricsFor) return
        lyricsFor = q
        b.lyricsBox.removeAllViews()
        lrcTimes = emptyList()
        lrcLine = -1
        val t = q?.track
        // Example: file "01 - Intro.wav" gives base "01 - Intro" and, for LRC, the path
        // /lrc/<album>/01 - Intro.lrc, with both parts encoded by Api.enc.
        val base = t?.file?.substringBeforeLast('.')
        // LRC is preferred when a track has both. The text path uses textFile when it is set,
        // otherwise base plus .txt.
        val path = when {
            t == null -> null
            t.lrc -> "/lrc/${Api.enc(q.albumId)}/${Api.enc(base!!)}.lrc"
            t.text -> "/text/${Api.enc(q.albumId)}/${Api.enc(t.textFile ?: "$base.txt")}"
            else -> null
        }
        if (path == null) { hint("Текста нет"); return }
        hint("Загрузка текста…")
        Thread {
            val body = try { Api.getString(path) } catch (e: Exception) { null }
            // The lyricsFor check discards a reply for a track that is no longer shown. t is
            // non-null here because a path was built.
            runOnUiThread { if (lyricsFor == q) showLyrics(body, t!!.lrc) }
        }.start()
    }

    private fun showLyrics(body: String?, lrc: Boolean) {
        if (body == null) { hint("Не удалось загрузить текст"); return }
        val times = ArrayList<Long>()
        // trimEnd keeps trailing blank lines from becoming empty rows.
        for (raw in body.trimEnd().lines()) {
            var line = raw
            if (lrc) {
                // Строки без [mm:ss.xx] — теги LRC ([ar:...], [ti:...]), их не показываем.
                val m = LRC_STAMP.find(raw) ?: continue
                // Example: [01:02.50] gives 1*60000 + 2.5*1000 = 62500 ms. Only the first stamp's
                // time is kept, while replace strips every stamp, so each LRC row has exactly one
                // time and the indices stay aligned.
                times.add(m.groupValues[1].toLong() * 60_000 + (m.groupValues[2].toDouble() * 1000).toLong())
                line = raw.replace(LRC_STAMP, "").trim()
            }
            b.lyricsBox.addView(TextView(this).apply {
                text = line
                textSize = 16f
                setPadding(0, 6, 0, 6)
                setTextColor(ContextCompat.getColor(context, R.color.zetaTextPrimary))
            })
        }
        lrcTimes = times
        // An LRC body with no stamped lines ends with no rows and shows the no-text hint.
        hint(if (b.lyricsBox.childCount == 0) "Текста нет" else null)
        // This lights the due line at once instead of waiting for the next tick.
        ZPlayer.controller?.let { highlightLyric(it.currentPosition) }
    }

    // Подсветка строки, чьё время уже наступило, и прокрутка к ней.
    private fun highlightLyric(pos: Long) {
        // Example: times [0, 1000, 2000] and pos 1500 give index 1. Before the first stamp the
        // result is -1.
        val i = lrcTimes.indexOfLast { it <= pos }
        if (i == lrcLine) return
        (b.lyricsBox.getChildAt(lrcLine) as? TextView)
            ?.setTextColor(ContextCompat.getColor(this, R.color.zetaTextPrimary))
        // getChildAt(-1) yields null, which the as? casts turn into a no-op for both the old and
        // the new line.
        lrcLine = i
        val v = b.lyricsBox.getChildAt(i) as? TextView ?: return
        v.setTextColor(ContextCompat.getColor(this, R.color.zetaAccent))
        b.lyricsScroll.smoothScrollTo(0, v.top)
    }

    private fun hint(text: String?) {
        b.lyricsHint.text = text
        b.lyricsHint.visibility = if (text == null) View.GONE else View.VISIBLE
    }

    // --- Эквалайзер: полосы, пресеты, сброс ---

    private fun showEqualizer() {
        EqualizerManager.retryLast(this)
        val eq = EqualizerManager.current()
        if (eq == null) {
            Toast.makeText(this, "Эквалайзер недоступен: ${EqualizerManager.lastError}", Toast.LENGTH_LONG).show()
            return
        }
        val range = EqualizerManager.levelRange()
        val box = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 24, 48, 0)
        }
        for (band in 0 until eq.numberOfBands) {
            box.addView(TextView(this).apply { text = "Полоса ${band + 1}" })
            box.addView(SeekBar(this).apply {
                // SeekBar starts at 0, so each level is shifted by range[0]. With a range of
                // [-1500, 1500], the bar spans 0..3000 and level 0 sits at 1500.
                max = range[1] - range[0]
                // Like EqualizerManager, a level that can't be read counts as 0.
                progress = (try { eq.getBandLevel(band.toShort()).toInt() } catch (_: Throwable) { 0 }) - range[0]
                setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(s: SeekBar, p: Int, fromUser: Boolean) {
                        // Only user moves write a level. Setting progress above calls the listener
                        // with fromUser false and changes nothing.
                        if (fromUser) EqualizerManager.setBandLevel(band, (p + range[0]).toShort())
                    }
                    override fun onStartTrackingTouch(s: SeekBar) {}
                    override fun onStopTrackingTouch(s: SeekBar) {}
                })
            })
        }
        // Names are listed in preset index order, so the tapped position is passed straight to
        // usePreset.
        val presets = (0 until eq.numberOfPresets).map { eq.getPresetName(it.toShort()) }.toTypedArray()
        AlertDialog.Builder(this)
            .setTitle("Эквалайзер")
            .setView(box)
            .setPositiveButton("Пресеты") { _, _ ->
                AlertDialog.Builder(this).setTitle("Пресеты")
                    .setItems(presets) { _, which -> EqualizerManager.usePreset(which) }
                    .show()
            }
            .setNeutralButton("Сброс") { _, _ -> EqualizerManager.reset() }
            .setNegativeButton("Закрыть", null)
            .show()
    }

    private companion object {
        /**
         * Matches [mm:ss] and [mm:ss.xx]: group 1 is minutes and group 2 is seconds with an
         * optional fraction. Tags such as [ar:...] contain no digits there and do not match.
         */
        val LRC_STAMP = Regex("""\[(\d+):(\d+(?:\.\d+)?)]""")
    }
}

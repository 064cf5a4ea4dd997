/*
 * Binds a list of albums to RecyclerView rows, each showing the title, the track count with summed
 * duration, and a cover loaded asynchronously over a placeholder disc icon. onBindViewHolder turns
 * each track's duration string into seconds with parseDur, adds them up, and formats the total
 * through fmtDur and pad2. A click on a row passes that row's Album to the supplied callback.
 */
package ru.minolio.zetamusic

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Адаптер списка альбомов.
 */
class AlbumAdapter(
    private val albums: List<Album>,
    private val onClick: (Album) -> Unit
) : RecyclerView.Adapter<AlbumAdapter.Holder>() {

    class Holder(v: View) : RecyclerView.ViewHolder(v) {
        val cover: ImageView = v.findViewById(R.id.coverImage)
        val title: TextView = v.findViewById(R.id.titleView)
        val subtitle: TextView = v.findViewById(R.id.subtitleView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_album, parent, false))

    override fun getItemCount() = albums.size

    override fun onBindViewHolder(h: Holder, pos: Int) {
        val a = albums[pos]
        h.title.text = a.title
        val n = a.tracks.size
        var totalSec = 0
        // Tracks with a missing or unparseable duration add 0. For example, "2:59" and "1:02:33"
        // give 179 + 3753 = 3932 seconds.
        for (t in a.tracks) totalSec += parseDur(t.dur)
        // If no track yields a duration, both the " • " separator and the time are left out.
        val durPart = if (totalSec > 0) " • " + fmtDur(totalSec) else ""
        h.subtitle.text = "$n треков$durPart"
        // The placeholder goes in first because a recycled holder may still show the cover of a
        // previous album.
        h.cover.setImageResource(R.drawable.ic_disc)
        // Обложку ставим, только если холдер всё ещё показывает эту позицию.
        ImageLoader.load(a.cover) { bmp ->
            if (bmp != null && h.bindingAdapterPosition == pos) h.cover.setImageBitmap(bmp)
        }
        h.itemView.setOnClickListener { onClick(a) }
    }

    // Разбор длительности вида "2:59" / "1:02:33" → секунды.
    private fun parseDur(d: String?): Int {
        if (d == null) return 0
        val p = d.split(":")
        return try {
            when (p.size) {
                3 -> p[0].toInt() * 3600 + p[1].toInt() * 60 + p[2].toInt()
                // Two parts are read as minutes and seconds. Any other part count gives 0, and so
                // does a non-numeric part, through the catch below.
                2 -> p[0].toInt() * 60 + p[1].toInt()
                else -> 0
            }
        } catch (e: Exception) { 0 }
    }

    // Секунды → "1:23" / "1:02:05".
    private fun fmtDur(s: Int): String {
        val h = s / 3600
        val m = (s % 3600) / 60
        val sec = s % 60
        // Hours appear only when nonzero: 3932 seconds gives h=1, m=5, sec=32, so "1:05:32".
        return if (h > 0) "$h:" + pad2(m) + ":" + pad2(sec) else "$m:" + pad2(sec)
    }

    private fun pad2(x: Int): String = if (x < 10) "0$x" else "$x"
}

/*
 * Persists playlists as one JSON array in the app's private files directory. load rebuilds
 * Playlist and PlaylistItem objects from that array, and save rewrites the whole file from the
 * list it is given.
 */
package ru.minolio.zetamusic

import android.content.Context
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

object PlaylistStore {
    fun file(ctx: Context) = File(ctx.filesDir, "playlists.json")

    fun load(ctx: Context): MutableList<Playlist> {
        val out = mutableListOf<Playlist>()
        try {
            val f = file(ctx)
            // A missing file is not an error and yields an empty list.
            if (!f.exists()) return out
            val arr = JSONArray(f.readText())
            for (i in 0 until arr.length()) {
                val o = arr.getJSONObject(i)
                val tArr = o.optJSONArray("tracks") ?: JSONArray()
                val tracks = mutableListOf<PlaylistItem>()
                for (j in 0 until tArr.length()) {
                    val t = tArr.getJSONObject(j)
                    // albumId and file are required, and a missing one throws, which ends both
                    // loops and returns only the playlists read so far; title falls back to file
                    // and albumTitle to an empty string.
                    tracks.add(PlaylistItem(t.getString("albumId"), t.optString("albumTitle", ""), t.getString("file"), t.optString("title", t.getString("file"))))
                }
                out.add(Playlist(o.getString("name"), tracks))
            }
        } catch (e: Exception) { e.printStackTrace() }
        return out
    }

    fun save(ctx: Context, lists: List<Playlist>) {
        try {
            val arr = JSONArray()
            for (p in lists) {
                val o = JSONObject(); o.put("name", p.name)
                val tArr = JSONArray()
                for (t in p.tracks) tArr.put(JSONObject().put("albumId", t.albumId).put("albumTitle", t.albumTitle).put("file", t.file).put("title", t.title))
                o.put("tracks", tArr); arr.put(o)
            }
            // Overwrites the file entirely, so callers must pass the full list; any failure is
            // only printed.
            file(ctx).writeText(arr.toString())
        } catch (e: Exception) { e.printStackTrace() }
    }
}

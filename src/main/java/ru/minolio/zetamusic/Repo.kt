/*
 * Holds process-wide mutable state: the loaded albums, nested play statistics, playlists and the
 * last error text.
 */
package ru.minolio.zetamusic

/** Глобальное хранилище. */
object Repo {
    var albums: List<Album> = emptyList()
    @Volatile var plays: Map<String, Map<String, PlayStats>> = emptyMap()
    var playlists: MutableList<Playlist> = mutableListOf()
    var error: String? = null
}

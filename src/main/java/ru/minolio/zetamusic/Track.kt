/*
 * Holds one track's file name, title, optional duration, text flags and cover.
 */
package ru.minolio.zetamusic

data class Track(
    val file: String, val title: String, val dur: String?,
    val text: Boolean = false, val textFile: String? = null, val lrc: Boolean = false,
    val trackCover: String? = null
)

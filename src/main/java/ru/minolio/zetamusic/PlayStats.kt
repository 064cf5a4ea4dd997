package ru.minolio.zetamusic

/** Счётчики прослушиваний трека: всего и сейчас. */
data class PlayStats(val total: Int, val online: Int)

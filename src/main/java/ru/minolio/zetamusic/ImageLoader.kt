package ru.minolio.zetamusic

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper

/**
 * Загрузка картинок: байты через Api.getBytes (путь сервера или полный URL), декодирование в
 * фоне, ответ в UI-потоке. При любой ошибке — null.
 */
object ImageLoader {
    private val main = Handler(Looper.getMainLooper())

    fun load(pathOrUrl: String?, cb: (Bitmap?) -> Unit) {
        if (pathOrUrl == null) { cb(null); return }
        Thread {
            val bmp = try {
                val bytes = Api.getBytes(pathOrUrl)
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            } catch (e: Exception) { null }
            main.post { cb(bmp) }
        }.start()
    }
}

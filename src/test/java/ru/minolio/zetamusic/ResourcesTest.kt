/*
 * Checks the generated R class against the compiled resources and inflates every layout with the
 * app theme, so ids or layouts that fail to resolve at run time make a test fail.
 */
package ru.minolio.zetamusic

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test

class ResourcesTest : ZetaTest() {
    @Test
    fun everyIdOfRJavaNamesTheCompiledResource() {
        for (cls in R::class.java.declaredClasses) {
            // R.raw.music_cert is read by nothing and is not shipped.
            if (cls.simpleName == "raw") continue
            for (f in cls.declaredFields) {
                val id = f.getInt(null)
                assertEquals(cls.simpleName, app.resources.getResourceTypeName(id))
                // Entry names such as style names keep their dots, while R fields use underscores,
                // hence the replace.
                assertEquals(f.name, app.resources.getResourceEntryName(id).replace('.', '_'))
            }
        }
    }

    @Test
    fun everyLayoutInflatesWithTheAppTheme() {
        val ctx = ContextThemeWrapper(app, R.style.Theme_ZetaMusic)
        for (f in R.layout::class.java.declaredFields) {
            assertNotNull(LayoutInflater.from(ctx).inflate(f.getInt(null), FrameLayout(ctx), false))
        }
    }
}

package com.lorbedex.android

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test

/**
 * The README's start: the host (Robolectric) launches LoginActivity with the stand-ins seeded and the
 * local API started, and prints what the screen shows.
 */
class StartApp : AppTestBase() {

    /**
     * Collects the non-blank text of visible TextViews depth-first; a hidden view hides its whole
     * subtree.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun start() {
        val login = launchLogin()
        println("Lorbedex: ${login.current()?.javaClass?.simpleName}")
        // The decor view covers the whole window, not only the fragment.
        texts(login.window.decorView).forEach { println("  $it") }
    }
}

/*
 * A single Robolectric test that reuses AppTest's launch and wait helpers, walks the root
 * semantics tree to list every text, and saves the rendered root as a PNG.
 */
package com.rennotra

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.onRoot
import java.io.File
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * The start of the app here (README): MainActivity under Robolectric with the stand-ins, the texts
 * of its first screen printed and a screenshot written to target/app-start.png. Not part of the
 * test run; `mvn -q test -Dtest=AppStart` runs it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart : AppTest() {
    @Test fun start() {
        launch()
        // The login screen is what appears first, because AppTest logs out before each test.
        waitFor("Ingresar")
        // Depth-first: a node's own texts come before its children's, so the printout follows the
        // tree order.
        fun texts(node: SemanticsNode): List<String> =
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::texts)
        println("== First screen:")
        // The unmerged tree reports each Text node on its own instead of folding it into the texts
        // of a clickable parent.
        texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach { println("  $it") }
        val png = File("target/app-start.png")
        // captureToImage needs real rendering, which the NATIVE graphics mode on the class
        // supplies. For PNG, the quality argument of 100 has no effect, since PNG is lossless.
        png.outputStream().use { compose.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== Screenshot: ${png.absolutePath}")
    }
}

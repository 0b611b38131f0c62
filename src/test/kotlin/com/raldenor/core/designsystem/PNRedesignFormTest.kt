package com.raldenor.core.designsystem

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.component.redesign.PNRedesignSlider
import com.raldenor.core.designsystem.component.redesign.PNRedesignTextField
import com.raldenor.core.designsystem.theme.RaldeNorTheme
import com.raldenor.core.designsystem.theme.gradientMinus17
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@Config(application = android.app.Application::class)
class PNRedesignFormTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun typedTextReachesEnabledButtonOnly() {
        val sent = mutableListOf<String>()
        compose.setContent {
            RaldeNorTheme {
                PNRedesignScaffold { padding ->
                    var text by remember { mutableStateOf("") }
                    Column(Modifier.padding(padding)) {
                        PNRedesignTextField(value = text, onValueChange = { text = it }, label = "Name")
                        PNRedesignButton(text = "Send", onClick = { sent += text })
                        PNRedesignButton(text = "Off", onClick = { sent += "disabled" }, enabled = false)
                        PNRedesignButton(label = "Busy", onClick = { sent += "loading" }, loading = true,
                            modifier = Modifier.testTag("busy"))
                    }
                }
            }
        }

        compose.onNode(hasSetTextAction()).performTextInput("hello")
        compose.onNodeWithText("Send").performClick()
        compose.onNodeWithText("Off").assertIsNotEnabled().performClick()
        compose.onNodeWithTag("busy").performClick()
        compose.runOnIdle { assertEquals(listOf("hello"), sent) }
    }

    /** After a first drag the caller moves the slider to a quarter and hands it a new callback; a drag to the start then moves the thumb and reaches that callback. */
    @Test
    fun sliderDragFollowsTheCallersNewValueAndCallback() {
        var given by mutableStateOf(0f)
        val got = mutableListOf<Pair<Float, Float>>()
        compose.setContent {
            RaldeNorTheme {
                val start = given
                PNRedesignSlider(value = start, onValueChange = { got += start to it })
            }
        }
        val slider = compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
        slider.performTouchInput { swipeRight() }
        compose.runOnIdle { given = 0.25f }
        slider.performTouchInput { swipeLeft() }
        slider.assert(SemanticsMatcher.expectValue(SemanticsProperties.StateDescription, "0%"))
        compose.runOnIdle { assertEquals(0.25f to 0f, got.last()) }
    }

    /** A stroke gradient drawn over a 200 x 40 px component passes through its mid colour halfway along. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun strokeGradientSpansTheComponent() {
        val image = ImageBitmap(200, 40)
        CanvasDrawScope().draw(Density(1f), LayoutDirection.Ltr, Canvas(image), Size(200f, 40f)) {
            drawRect(gradientMinus17(Color.Black, Color.White))
        }
        val middle = image.toPixelMap()[100, 20]
        assertTrue("$middle", middle.red in 0.3f..0.7f)
    }
}

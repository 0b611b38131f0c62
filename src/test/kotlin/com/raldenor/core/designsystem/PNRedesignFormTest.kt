package com.raldenor.core.designsystem

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.component.redesign.PNRedesignTextField
import com.raldenor.core.designsystem.theme.RaldeNorTheme
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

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
}

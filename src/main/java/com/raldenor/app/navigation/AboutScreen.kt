package com.raldenor.app.navigation

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

/**
 * About destination: logo, app name, installed version, description and legal note. The shell's
 * default top bar supplies the title and the back button.
 */
@Composable
internal fun AboutScreen() {
    val semantic = PNSemanticTheme.colors
    val context = LocalContext.current
    val versionName = remember {
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }
            .getOrNull() ?: com.raldenor.BuildConfig.VERSION_NAME
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Image(
            painter = painterResource(R.drawable.ic_pn_logo),
            contentDescription = null,
            modifier = Modifier.size(72.dp),
        )
        Text(
            text = stringResource(com.raldenor.R.string.app_name),
            style = PNRedesignTypography.sectionTitle,
            color = semantic.textPrimary,
        )
        Text(
            text = stringResource(R.string.about_version, versionName),
            style = PNRedesignTypography.label,
            color = semantic.textSecondary,
        )
        Text(
            text = stringResource(R.string.about_description),
            style = PNRedesignTypography.infoNote,
            color = semantic.textPrimary,
            textAlign = TextAlign.Center,
        )
        Text(
            text = stringResource(R.string.about_legal),
            style = PNRedesignTypography.hint,
            color = semantic.textMuted,
            textAlign = TextAlign.Center,
        )
    }
}

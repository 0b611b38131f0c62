package com.raldenor.core.designsystem.component.redesign

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.raldenor.core.common.R

/** The brand logo at the given height, width following its aspect ratio. */
@Composable
fun PNRedesignLogoH(
    modifier: Modifier = Modifier,
    height: Dp = 24.dp,
) {
    Image(
        painter = painterResource(R.drawable.ic_pn_logo),
        contentDescription = stringResource(R.string.app_name),
        modifier = modifier.height(height),
        contentScale = ContentScale.FillHeight,
    )
}

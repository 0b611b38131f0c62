/*
 * Renders the admin segments screen from an AdminState snapshot and turns delete taps into
 * AdminIntent.DeleteSegment values handed to the caller's onIntent. SegmentsTab picks one of three
 * bodies: a loading indicator, an empty note, or a lazy list of SegmentCard rows keyed by segment
 * id. SegmentCard only displays one SegmentItem and forwards its delete click. Neither function
 * keeps state, so every visible change, including a removed segment, must arrive as a new
 * AdminState.
 */
package com.raldenor.feature.admin.tabs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.LoadingStyle
import com.raldenor.core.designsystem.component.PNLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.theme.PNFonts
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.feature.admin.AdminIntent
import com.raldenor.feature.admin.AdminState
import com.raldenor.feature.admin.R
import com.raldenor.feature.admin.SegmentItem
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun SegmentsTab(
    state: AdminState,
    onIntent: (AdminIntent) -> Unit,
) {
    val colors = LocalPNRedesignColors.current
    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        // The title sits outside the when below, so it always shows the current list size. While
        // loading it still shows the count of whatever segments the state holds, for example 5
        // from a previous load, or 0 on a first load.
        Text(stringResource(R.string.admin_segments_title, state.segments.size.toString()), color = colors.primaryCyan, style = PNRedesignTypography.blockName)
        Spacer(Modifier.height(12.dp))
        when {
            // Loading is checked first, so a non-empty list stays hidden while segmentsLoading is
            // true. The empty note only appears once loading has finished with zero segments.
            state.segmentsLoading -> PNLoadingIndicator(style = LoadingStyle.PulseGlow)
            state.segments.isEmpty() -> Text(stringResource(R.string.admin_segments_empty), color = PNSemanticTheme.colors.textSecondary, style = PNRedesignTypography.infoNote)
            else -> LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Keying by id keeps each card's composition tied to its segment when items are
                // removed or reordered. LazyColumn requires the keys to be unique, so two segments
                // with the same id would make it fail.
                items(state.segments, key = { it.id }) { segment ->
                    SegmentCard(segment = segment, onDelete = { onIntent(AdminIntent.DeleteSegment(segment.id)) })
                }
            }
        }
    }
}

@Composable
private fun SegmentCard(segment: SegmentItem, onDelete: () -> Unit) {
    val colors = LocalPNRedesignColors.current
    PNRedesignBlock(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                // The weight lets the name column take all width left after the icon button, so
                // long names wrap instead of pushing the delete button off the row.
                Column(modifier = Modifier.weight(1f)) {
                    Text(segment.name, style = PNRedesignTypography.blockName)
                    // A null description adds no line at all, so the card is shorter for such
                    // segments.
                    segment.description?.let {
                        Text(
                            it,
                            color = PNSemanticTheme.colors.textSecondary,
                            style = PNRedesignTypography.hint,
                        )
                    }
                }
                // onDelete goes straight to DeleteSegment with this segment's id; there is no
                // confirmation step in this card.
                IconButton(onClick = onDelete) {
                    Icon(Icons.Default.Delete, contentDescription = null)
                }
            }
            Spacer(Modifier.height(8.dp))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                // isDynamic only chooses which string resource is used; both receive segmentType
                // as their format argument.
                Text(
                    if (segment.isDynamic) stringResource(R.string.admin_segments_type_dynamic, segment.segmentType) else stringResource(R.string.admin_segments_type_static, segment.segmentType),
                    color = colors.primaryCyan,
                    style = PNRedesignTypography.hint.copy(fontFamily = PNFonts.mono),
                )
                // usersCount is passed unformatted as the resource's format argument, so its
                // display depends on that resource's placeholder.
                Text(
                    stringResource(R.string.admin_segments_users, segment.usersCount),
                    color = colors.primaryCyan,
                    style = PNRedesignTypography.hint.copy(fontFamily = PNFonts.mono),
                )
            }
            // Creation date, shown as a plain ISO day
            Text(
                SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(segment.createdAt)),
                color = PNSemanticTheme.colors.textSecondary,
                style = PNRedesignTypography.hint,
            )
        }
    }
}

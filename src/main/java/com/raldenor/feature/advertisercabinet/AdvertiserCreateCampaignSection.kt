/*
 * Builds the create-campaign dialog and its parts: geography, device and delivery-hour chip rows,
 * a selectable method card, localized format labels and a built-in format list.
 * CreateCampaignDialog reads CreateCampaignState and finds the chosen format. It parses the budget
 * text and swaps in the built-in formats when the incoming list is empty. It then hands all of
 * this to the form content, along with a document-picker launcher. A picked file is classified as
 * image or video, given a display name and sent back as a CreativePicked intent. User actions
 * leave through onIntent or plain callbacks, so form state lives with the caller; these
 * composables remember only the looked-up format and scroll positions.
 */
package com.raldenor.feature.advertisercabinet

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNRedesignRadius
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography

/**
 * Hosts the campaign form in a dialog. It derives the selected format, the numeric budget and the
 * effective format list from the state, then passes them to the form content together with the
 * picker launcher.
 */
@Composable
fun CreateCampaignDialog(
    create: CreateCampaignState,
    formats: List<AdFormatInfo>,
    t: AdvertiserPalette,
    onIntent: (AdvertiserCabinetIntent) -> Unit,
) {
    // Keyed on both the format key and the list, so the lookup reruns when either changes. It is
    // null when no format is chosen or the key is absent. The search runs over the incoming
    // formats, not over fmt, so an empty incoming list gives null even while the built-in list is
    // shown.
    val selectedFormat = remember(create.format, formats) { formats.find { it.key == create.format } }
    // The form content receives this parsed number rather than the raw input text.
    val budgetValue = create.budgetUsdInput.parseAmountOrZero()
    // ifEmpty is inline, so the composable builder can be called inside its lambda. The builder
    // runs only when the incoming list is empty.
    val fmt = formats.ifEmpty { fallbackFormatsComposable() }

    val context = LocalContext.current
    // OpenDocument returns null when the user cancels the picker. The early return means a cancel
    // sends no intent, and the previously picked creative stays in state. For a chosen file, the
    // MIME type, the creative type and the display name are resolved here, before the intent is
    // built.
    val creativePickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.OpenDocument(),
        onResult = { selectedUri ->
            selectedUri ?: return@rememberLauncherForActivityResult
            val mimeType = context.contentResolver.getType(selectedUri)
            val selectedType = detectCreativeType(mimeType, create.format)
            val fileName = context.queryDisplayName(selectedUri)
            onIntent(
                AdvertiserCabinetIntent.CreativePicked(
                    selectedUri.toString(),
                    fileName,
                    selectedType,
                ),
            )
        },
    )
    // Read once so the dialog frame and the form content draw with the same stroke set.
    val strokes = LocalPNRedesignStrokes.current

    // A back press or an outside tap only emits CloseCreateCampaign. The dialog goes away only
    // when the caller changes the state that shows it.
    Dialog(
        onDismissRequest = { onIntent(AdvertiserCabinetIntent.CloseCreateCampaign) },
    ) {
        PNRedesignBlock(
            modifier = Modifier.fillMaxWidth(),
            strokeBrush = strokes.basic,
        ) {
            CreateCampaignColumnContent(
                palette = t,
                strokes = strokes,
                state = create,
                formats = fmt,
                formatInfo = selectedFormat,
                budget = budgetValue,
                creativePickerLauncher = creativePickerLauncher,
                onIntent = onIntent,
            )
        }
    }
}

/**
 * Draws three bordered blocks. Geography is multi-select, matched by the full label text. Devices
 * are multi-select, matched by key. Delivery hours are single-select, matched by key. The toggle
 * and select logic belongs to the callbacks, so these rows only show what create already holds.
 */
@Composable
fun TargetingSection(
    t: AdvertiserPalette,
    create: CreateCampaignState,
    onToggleGeo: (String) -> Unit,
    onToggleDevice: (String) -> Unit,
    onSelectHours: (String) -> Unit,
) {
    val strokes = LocalPNRedesignStrokes.current
    // The label text itself, flag included, is both what is shown and what is checked against
    // create.geo. Editing a label changes which stored values still match. "All" is an ordinary
    // toggle here, and nothing in this code clears the other countries when it is picked.
    val geos = listOf(
        "🇺🇸 USA",
        "🇩🇪 Germany",
        "🇬🇧 UK",
        "🇺🇦 Ukraine",
        "🇹🇷 Turkey",
        "🇧🇷 Brazil",
        "🌍 All",
    )
    // The first element of each pair is the value kept in create.devices; the second is the shown
    // text, which is not taken from resources.
    val devices = listOf(
        "android" to "Android",
        "ios" to "iOS",
        "desktop" to "Desktop",
    )
    // Labels come from string resources, but the selection is compared by key. A translation
    // therefore never changes which option shows as selected.
    val hourOptions = listOf(
        "all" to stringResource(R.string.adv_hours_all),
        "morning" to stringResource(R.string.adv_hours_morning),
        "day" to stringResource(R.string.adv_hours_day),
        "evening" to stringResource(R.string.adv_hours_evening),
        "peak" to stringResource(R.string.adv_hours_peak),
    )
    PNRedesignBlock(
        strokeBrush = strokes.basic,
    ) {
        Column(
            modifier = Modifier.padding(PNRedesignSpacing.chipPaddingHorizontal),
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                stringResource(R.string.adv_geography),
                color = t.text,
                fontWeight = FontWeight.Bold,
            )
            // Hoisted out of the Row so the fade overlay below can ask whether more content lies
            // to the right.
            val geoScrollState = rememberScrollState()
            Box(contentAlignment = Alignment.TopStart) {
                Row(
                    modifier = Modifier.horizontalScroll(geoScrollState),
                    horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.chipPaddingVertical),
                    verticalAlignment = Alignment.Top,
                ) {
                    for (geo in geos) {
                        SelectableChip(
                            text = geo,
                            selected = create.geo.contains(geo),
                            palette = t,
                            onClick = { onToggleGeo(geo) },
                        )
                    }
                    // This 32 dp tail matches the fade's width. It lets the last chip scroll fully
                    // clear of the gradient, and at that point canScrollForward turns false and
                    // the fade is removed.
                    Spacer(Modifier.width(32.dp))
                }
                // Fade at the trailing edge while more chips are off-screen
                if (geoScrollState.canScrollForward) {
                    Box(
                        modifier = Modifier
                            .align(Alignment.CenterEnd)
                            .width(32.dp)
                            .height(32.dp)
                            .background(
                                Brush.horizontalGradient(
                                    listOf(Color.Transparent, t.bg),
                                ),
                            ),
                    )
                }
            }
        }
    }

    PNRedesignBlock(
        strokeBrush = strokes.basic,
    ) {
        Column(
            modifier = Modifier.padding(PNRedesignSpacing.chipPaddingHorizontal),
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                stringResource(R.string.adv_devices),
                color = t.text,
                fontWeight = FontWeight.Bold,
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                verticalAlignment = Alignment.Top,
            ) {
                // Each of the three chips gets weight 1f, so they share the width equally. This
                // row does not scroll.
                for ((key, label) in devices) {
                    SelectableChip(
                        text = label,
                        selected = create.devices.contains(key),
                        palette = t,
                        onClick = { onToggleDevice(key) },
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        }
    }

    PNRedesignBlock(
        strokeBrush = strokes.basic,
    ) {
        Column(
            modifier = Modifier.padding(PNRedesignSpacing.chipPaddingHorizontal),
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                stringResource(R.string.adv_delivery_hours),
                color = t.text,
                fontWeight = FontWeight.Bold,
            )
            // Same scroll-and-fade pattern as the geography row: a 32 dp tail spacer plus a
            // gradient shown only while canScrollForward is true.
            val hoursScrollState = rememberScrollState()
            Box(contentAlignment = Alignment.TopStart) {
                Row(
                    modifier = Modifier.horizontalScroll(hoursScrollState),
                    horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.chipPaddingVertical),
                    verticalAlignment = Alignment.Top,
                ) {
                    for ((key, label) in hourOptions) {
                        SelectableChip(
                            text = label,
                            selected = create.hours == key,
                            palette = t,
                            onClick = { onSelectHours(key) },
                        )
                    }
                    Spacer(Modifier.width(32.dp))
                }
                if (hoursScrollState.canScrollForward) {
                    Box(
                        modifier = Modifier
                            .align(Alignment.CenterEnd)
                            .width(32.dp)
                            .height(32.dp)
                            .background(
                                Brush.horizontalGradient(
                                    listOf(Color.Transparent, t.bg),
                                ),
                            ),
                    )
                }
            }
        }
    }
}

/**
 * A whole-card click target for one choice in a set. When selected is true, the stroke switches
 * from basic to accent and the body is filled with accentBg. The badge and every tag are drawn as
 * pills in badgeColor over a 12% alpha wash of the same color.
 */
@Composable
fun MethodCard(
    t: AdvertiserPalette,
    selected: Boolean,
    icon: String,
    title: String,
    description: String,
    badge: String,
    badgeColor: Color,
    tags: List<String>,
    onClick: () -> Unit,
) {
    // Only the stroke brush depends on selected here; the fill change is applied on the inner
    // Column.
    val strokeLayers = LocalPNRedesignStrokes.current.let { strokes ->
        if (selected) strokes.accent else strokes.basic
    }
    PNRedesignBlock(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        strokeBrush = strokeLayers,
    ) {
        // The background is set before the padding, so the selected tint also covers the padded
        // edge, not just the content.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(if (selected) t.accentBg else Color.Transparent)
                .padding(PNRedesignSpacing.chipPaddingHorizontal),
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    // A fixed 44 dp rounded tile in the accent color, with the icon text centered
                    // in white on top.
                    Box(
                        modifier = Modifier
                            .size(44.dp)
                            .clip(RoundedCornerShape(PNRedesignRadius.small))
                            .background(t.accent),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(text = icon, color = ContentOnAccent, fontWeight = FontWeight.Bold)
                    }
                    Spacer(modifier = Modifier.width(PNRedesignSpacing.gapXSmall))
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text(
                            text = title,
                            color = t.text,
                            fontWeight = FontWeight.Bold,
                            style = PNRedesignTypography.infoNote,
                        )
                        Text(
                            text = description,
                            color = t.textMuted,
                            style = PNRedesignTypography.hint,
                        )
                    }
                }
                // SpaceBetween in the parent Row pushes this badge to the far right, opposite the
                // icon and title group.
                Pill(badge, badgeColor.copy(alpha = 0.12f), badgeColor)
            }
            // Tags scroll sideways with the same tail-spacer-and-fade pattern used in
            // TargetingSection.
            val tagsScrollState = rememberScrollState()
            Box(contentAlignment = Alignment.TopStart) {
                Row(
                    modifier = Modifier.horizontalScroll(tagsScrollState),
                    horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.chipPaddingVertical),
                    verticalAlignment = Alignment.Top,
                ) {
                    for (tag in tags) {
                        Pill(tag, badgeColor.copy(alpha = 0.12f), badgeColor)
                    }
                    Spacer(Modifier.width(32.dp))
                }
                if (tagsScrollState.canScrollForward) {
                    Box(
                        modifier = Modifier
                            .align(Alignment.CenterEnd)
                            .width(32.dp)
                            .height(32.dp)
                            .background(
                                Brush.horizontalGradient(
                                    listOf(Color.Transparent, t.bg),
                                ),
                            ),
                    )
                }
            }
        }
    }
}

/**
 * Text color for content drawn on the accent tile in MethodCard.
 */
private val ContentOnAccent = Color(0xFFFFFFFF)

/**
 * Used as an expression over the enum, this when must cover every CampaignFormat. Adding a new
 * value stops compilation until it is mapped here and in the two functions below.
 */
@Composable
fun formatLabelComposable(key: CampaignFormat): String = when (key) {
    CampaignFormat.BANNER -> stringResource(R.string.adv_format_banner)
    CampaignFormat.INTERSTITIAL -> stringResource(R.string.adv_format_interstitial)
    CampaignFormat.REWARDED -> stringResource(R.string.adv_format_rewarded)
    CampaignFormat.NATIVE -> stringResource(R.string.adv_format_native)
}

@Composable
fun formatDescriptionComposable(key: CampaignFormat): String = when (key) {
    CampaignFormat.BANNER -> stringResource(R.string.adv_format_banner_desc)
    CampaignFormat.INTERSTITIAL -> stringResource(R.string.adv_format_interstitial_desc)
    CampaignFormat.REWARDED -> stringResource(R.string.adv_format_rewarded_desc)
    CampaignFormat.NATIVE -> stringResource(R.string.adv_format_native_desc)
}

@Composable
fun formatSizeLabelComposable(key: CampaignFormat): String = when (key) {
    // Only BANNER uses a fixed literal; the other sizes come from string resources. The same
    // literal appears again in the built-in list below.
    CampaignFormat.BANNER -> "320×50 / 728×90"
    CampaignFormat.INTERSTITIAL -> stringResource(R.string.adv_format_interstitial_size)
    CampaignFormat.REWARDED -> stringResource(R.string.adv_format_rewarded_size)
    CampaignFormat.NATIVE -> stringResource(R.string.adv_format_native_size)
}

/**
 * Composable because labels, descriptions and most sizes are read with stringResource. The CPM
 * ranges, icons and color keys are fixed strings. CreateCampaignDialog uses this list whenever it
 * receives no formats.
 */
@Composable
fun fallbackFormatsComposable(): List<AdFormatInfo> = listOf(
    AdFormatInfo(
        key = CampaignFormat.BANNER,
        label = formatLabelComposable(CampaignFormat.BANNER),
        icon = "🖼️",
        size = "320×50 / 728×90",
        cpmRange = "1.50 – 3.50",
        description = formatDescriptionComposable(CampaignFormat.BANNER),
        colorKey = "blue",
    ),
    AdFormatInfo(
        key = CampaignFormat.INTERSTITIAL,
        label = formatLabelComposable(CampaignFormat.INTERSTITIAL),
        icon = "📱",
        size = formatSizeLabelComposable(CampaignFormat.INTERSTITIAL),
        cpmRange = "5.00 – 10.00",
        description = formatDescriptionComposable(CampaignFormat.INTERSTITIAL),
        colorKey = "purple",
    ),
    AdFormatInfo(
        key = CampaignFormat.REWARDED,
        label = formatLabelComposable(CampaignFormat.REWARDED),
        icon = "🎬",
        size = formatSizeLabelComposable(CampaignFormat.REWARDED),
        cpmRange = "8.00 – 16.00",
        description = formatDescriptionComposable(CampaignFormat.REWARDED),
        colorKey = "green",
    ),
    AdFormatInfo(
        key = CampaignFormat.NATIVE,
        label = formatLabelComposable(CampaignFormat.NATIVE),
        icon = "✨",
        size = formatSizeLabelComposable(CampaignFormat.NATIVE),
        cpmRange = "3.00 – 7.00",
        description = formatDescriptionComposable(CampaignFormat.NATIVE),
        colorKey = "orange",
    ),
)

internal fun allowedCreativeMimeTypes(format: CampaignFormat): Array<String> = when (format) {
    CampaignFormat.BANNER,
    CampaignFormat.INTERSTITIAL,
    CampaignFormat.NATIVE,
    -> arrayOf("image/png", "image/jpeg", "image/webp", "image/*")
    CampaignFormat.REWARDED -> arrayOf("video/mp4", "video/webm", "video/*")
}

/**
 * The order of the checks sets the result. A video MIME type always wins. Otherwise REWARDED
 * forces VIDEO. Everything else is IMAGE. For example, "image/png" with REWARDED gives VIDEO, a
 * null type with BANNER gives IMAGE, and "video/mp4" with BANNER gives VIDEO.
 */
private fun detectCreativeType(
    mimeType: String?,
    format: CampaignFormat?,
): CreativeType {
    return when {
        mimeType?.startsWith("video/") == true -> CreativeType.VIDEO
        format == CampaignFormat.REWARDED -> CreativeType.VIDEO
        else -> CreativeType.IMAGE
    }
}

/**
 * Asks the content resolver for the file's display name and falls back to a name taken from the
 * URI. The result is never null or blank.
 */
private fun Context.queryDisplayName(uri: Uri): String {
    // The fallback is the text after the last '/' of the decoded last path segment. For example, a
    // segment "primary:ads/banner.png" gives "banner.png". A null or blank result becomes
    // "creative_asset".
    val fallback = uri.lastPathSegment?.substringAfterLast('/')?.takeIf { it.isNotBlank() } ?: "creative_asset"
    // runCatching turns any exception from the query or the cursor into the fallback. A null
    // cursor from query also yields the fallback, and use closes the cursor on every path.
    return runCatching {
        contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (!cursor.moveToFirst()) return@use fallback
            // getColumnIndex returns -1 when the provider does not supply DISPLAY_NAME, which the
            // next line checks for.
            val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            // A missing column, a null value and a blank name all fall back the same way. Only a
            // non-blank provider name is returned.
            if (index < 0) fallback else cursor.getString(index)?.takeIf { it.isNotBlank() } ?: fallback
        } ?: fallback
    }.getOrDefault(fallback)
}

/*
 * Builds a fixed-width navigation drawer for the app shell. PNDrawerMenu only chooses between a
 * permanent and a modal Material 3 sheet, then passes every argument except the modifier to
 * DrawerMenuContent. DrawerMenuContent stacks a profile header, menu rows, a three-way theme
 * picker, a language row, an about entry and an optional version line. A nullable click callback
 * both hides its row and supplies its action. The only local state is the copied flag in
 * UserIdChip; the theme mode arrives as an argument and a pick leaves only through
 * onThemeModeSelect.
 */
package com.raldenor.core.designsystem.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.MailOutline
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.StoreMallDirectory
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material3.Badge
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.PermanentDrawerSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.redesign.PNBreadcrumbsButton
import com.raldenor.core.designsystem.theme.PNFonts
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

import kotlinx.coroutines.delay

/**
 * Spacing scale shared by the header, the rows and the chip, so all drawer rows line up on the
 * same insets.
 */
private val SpacingXs = 4.dp
private val SpacingSm = 8.dp
private val SpacingMd = 12.dp
private val SpacingLg = 16.dp
/**
 * Horizontal-only padding keeps the three theme pills narrow enough to share one row inside the
 * 300dp sheet.
 */
private val DrawerThemePillPadding = PaddingValues(horizontal = 6.dp)

/**
 * Entry point for hosts. isPermanent picks a sheet that stays docked or one shown over the screen.
 * A null for any of the four nullable callbacks removes that row or label from the drawer.
 */
@Composable
fun PNDrawerMenu(
    badges: PNTopBarBadges,
    onNotificationsClick: () -> Unit,
    onSupportClick: () -> Unit,
    onRoleSwitchClick: () -> Unit,
    onSettingsClick: () -> Unit,
    onInboxClick: (() -> Unit)? = null,
    onWalletClick: (() -> Unit)? = null,
    onMarketplaceClick: (() -> Unit)? = null,
    onProfileClick: (() -> Unit)? = null,
    themeMode: PNThemeMode = PNThemeMode.SYSTEM,
    onThemeModeSelect: (PNThemeMode) -> Unit = {},
    onLanguageClick: () -> Unit = {},
    onAboutClick: () -> Unit = {},
    appVersion: String = "",
    isPermanent: Boolean = false,
    selfUserId: String? = null,
    modifier: Modifier = Modifier
) {
    val colors = PNSemanticTheme.colors
    // The caller's modifier comes first and the fixed 300dp width and clipping are chained after
    // it. clipToBounds stops wide content from drawing past the sheet edge.
    val sheetModifier = modifier
        .width(300.dp)
        .clipToBounds()

    // Both branches give the same colors and content; only the sheet composable differs, and
    // isPermanent is passed on as a literal that matches the branch.
    if (isPermanent) {
        PermanentDrawerSheet(
            modifier = sheetModifier,
            drawerContainerColor = colors.canvas,
            drawerContentColor = colors.textPrimary
        ) {
            DrawerMenuContent(
                badges = badges,
                onInboxClick = onInboxClick,
                onNotificationsClick = onNotificationsClick,
                onSupportClick = onSupportClick,
                onWalletClick = onWalletClick,
                onMarketplaceClick = onMarketplaceClick,
                onRoleSwitchClick = onRoleSwitchClick,
                onProfileClick = onProfileClick,
                onSettingsClick = onSettingsClick,
                themeMode = themeMode,
                onThemeModeSelect = onThemeModeSelect,
                onLanguageClick = onLanguageClick,
                onAboutClick = onAboutClick,
                appVersion = appVersion,
                isPermanent = true,
                selfUserId = selfUserId
            )
        }
    } else {
        // Modal variant, used when the drawer is shown over the screen.
        ModalDrawerSheet(
            modifier = sheetModifier,
            drawerContainerColor = colors.canvas,
            drawerContentColor = colors.textPrimary
        ) {
            DrawerMenuContent(
                badges = badges,
                onInboxClick = onInboxClick,
                onNotificationsClick = onNotificationsClick,
                onSupportClick = onSupportClick,
                onWalletClick = onWalletClick,
                onMarketplaceClick = onMarketplaceClick,
                onRoleSwitchClick = onRoleSwitchClick,
                onProfileClick = onProfileClick,
                onSettingsClick = onSettingsClick,
                themeMode = themeMode,
                onThemeModeSelect = onThemeModeSelect,
                onLanguageClick = onLanguageClick,
                onAboutClick = onAboutClick,
                appVersion = appVersion,
                isPermanent = false,
                selfUserId = selfUserId
            )
        }
    }
}

/**
 * Lays out the drawer body top to bottom. Each optional section appears only when its callback or
 * value is non-null, and dividers are placed so a missing group does not leave two dividers next
 * to each other.
 */
@Composable
private fun DrawerMenuContent(
    badges: PNTopBarBadges,
    onInboxClick: (() -> Unit)?,
    onNotificationsClick: () -> Unit,
    onSupportClick: () -> Unit,
    onWalletClick: (() -> Unit)?,
    onMarketplaceClick: (() -> Unit)?,
    onRoleSwitchClick: () -> Unit,
    onProfileClick: (() -> Unit)?,
    onSettingsClick: () -> Unit,
    themeMode: PNThemeMode = PNThemeMode.SYSTEM,
    onThemeModeSelect: (PNThemeMode) -> Unit = {},
    onLanguageClick: () -> Unit = {},
    onAboutClick: () -> Unit = {},
    appVersion: String = "",
    isPermanent: Boolean = false,
    selfUserId: String? = null
) {
    val colors = PNSemanticTheme.colors
    // The header becomes tappable only when onProfileClick is given. clickable sits before
    // padding, so the whole padded header is the touch target, not just its text.
    Column(
        Modifier
            .fillMaxWidth()
            .background(colors.surface)
            .then(
                if (onProfileClick != null) Modifier.clickable { onProfileClick() }
                else Modifier
            )
            .padding(SpacingLg)
    ) {
        // 48dp accent circle with a person icon, drawn for every user; no image is loaded here.
        Box(
            modifier = Modifier
                .size(48.dp)
                .clip(CircleShape)
                .background(colors.accent),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = Icons.Default.Person,
                contentDescription = null,
                modifier = Modifier.size(28.dp),
                tint = colors.canvas
            )
        }
        Spacer(Modifier.height(SpacingSm))
        // The profile label appears only when the profile is reachable, so a header without a
        // callback shows just the avatar and, if set, the ID chip.
        if (onProfileClick != null) {
            Text(
                stringResource(R.string.topbar_menu_profile),
                color = colors.textPrimary
            )
        }
        // The chip depends only on selfUserId being non-null, so an empty string still renders a
        // chip reading "ID …".
        if (selfUserId != null) {
            Spacer(Modifier.height(SpacingXs))
            UserIdChip(selfUserId)
        }
    }
    HorizontalDivider(color = colors.surface)
    Spacer(Modifier.height(SpacingXs))

    // Inbox is optional, while the notifications and support rows are always shown, each with its
    // own unread count from badges.
    if (onInboxClick != null) {
        DrawerMenuItem(Icons.Default.MailOutline, stringResource(R.string.topbar_menu_inbox), badgeCount = badges.inboxUnread, onClick = onInboxClick)
    }
    DrawerMenuItem(Icons.Default.Notifications, stringResource(R.string.topbar_menu_notifications), badgeCount = badges.notifUnread, onClick = onNotificationsClick)
    DrawerMenuItem(Icons.Default.SupportAgent, stringResource(R.string.topbar_menu_support), badgeCount = badges.supportUnread, onClick = onSupportClick)

    HorizontalDivider(Modifier.padding(vertical = SpacingXs), color = colors.surface)

    // The wallet and marketplace group and its closing divider appear only if at least one of the
    // two callbacks is set. When both are null, the earlier divider is followed directly by role
    // switch.
    if (onWalletClick != null || onMarketplaceClick != null) {
        if (onWalletClick != null) {
            DrawerMenuItem(Icons.Outlined.AccountBalanceWallet, stringResource(R.string.drawer_wallet), onClick = onWalletClick)
        }
        if (onMarketplaceClick != null) {
            DrawerMenuItem(Icons.Default.StoreMallDirectory, stringResource(R.string.drawer_marketplace), onClick = onMarketplaceClick)
        }
        HorizontalDivider(Modifier.padding(vertical = SpacingXs), color = colors.surface)
    }

    DrawerMenuItem(Icons.Default.SwapHoriz, stringResource(R.string.topbar_menu_role_switch), onClick = onRoleSwitchClick)
    DrawerMenuItem(Icons.Default.Settings, stringResource(R.string.topbar_menu_settings), onClick = onSettingsClick)
    // The theme row itself is not clickable; only the pills inside it react. clipToBounds keeps
    // pills that do not fit from spilling into the padding.
    Row(
        Modifier
            .fillMaxWidth()
            .clipToBounds()
            .padding(horizontal = SpacingLg, vertical = SpacingMd),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Default.Palette, null, Modifier.size(24.dp), tint = colors.textSecondary)
        Spacer(Modifier.width(SpacingSm))
        // weight(1f) gives this inner row all width left after the icon and spacer. Each pill's
        // own weight(1f) then splits that width into three equal parts with 4dp gaps.
        Row(
            modifier = Modifier
                .weight(1f)
                .clipToBounds(),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ) {
            // selected is an equality test against the themeMode passed in, so exactly one pill is
            // highlighted. A tap only reports the choice; the highlight moves after the caller
            // passes the new mode back in.
            PNBreadcrumbsButton(
                label = stringResource(R.string.settings_theme_system),
                selected = themeMode == PNThemeMode.SYSTEM,
                onClick = { onThemeModeSelect(PNThemeMode.SYSTEM) },
                modifier = Modifier.weight(1f),
                contentPadding = DrawerThemePillPadding
            )
            PNBreadcrumbsButton(
                label = stringResource(R.string.settings_theme_light),
                selected = themeMode == PNThemeMode.LIGHT,
                onClick = { onThemeModeSelect(PNThemeMode.LIGHT) },
                modifier = Modifier.weight(1f),
                contentPadding = DrawerThemePillPadding
            )
            PNBreadcrumbsButton(
                label = stringResource(R.string.settings_theme_dark),
                selected = themeMode == PNThemeMode.DARK,
                onClick = { onThemeModeSelect(PNThemeMode.DARK) },
                modifier = Modifier.weight(1f),
                contentPadding = DrawerThemePillPadding
            )
        }
    }
    // Both the row and the trailing button call onLanguageClick, so tapping either gives the same
    // result.
    Row(
        Modifier.fillMaxWidth()
            .clickable { onLanguageClick() }
            .padding(horizontal = SpacingLg, vertical = SpacingMd),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Default.Language, null, Modifier.size(24.dp), tint = colors.textSecondary)
        Spacer(Modifier.width(SpacingSm))
        Text(stringResource(R.string.topbar_menu_language), modifier = Modifier.weight(1f), color = colors.textPrimary)
        PNLanguageSwitchButton(onClick = onLanguageClick)
    }
    HorizontalDivider(Modifier.padding(vertical = SpacingXs), color = colors.surface)
    DrawerMenuItem(Icons.Default.Info, stringResource(R.string.drawer_about), onClick = onAboutClick)
    // The version line is hidden when appVersion is empty. Otherwise a "v" is added in front, so
    // "1.0" shows as "v1.0".
    if (appVersion.isNotEmpty()) {
        Spacer(Modifier.height(SpacingSm))
        Text(
            "v$appVersion",
            Modifier.padding(horizontal = SpacingLg, vertical = SpacingXs),
            color = colors.textMuted,
            style = PNRedesignTypography.hint
        )
    }
}

/**
 * Compact tappable chip that shows a shortened user ID and copies the full ID to the clipboard.
 * After a tap it shows a brief confirmation and then returns to the ID.
 */
@Composable
private fun UserIdChip(userId: String) {
    val colors = PNSemanticTheme.colors
    val clipboardManager = LocalClipboardManager.current
    val full = userId
    // take(8) keeps the first eight characters, and an ID shorter than that is shown whole. Keying
    // remember on full recomputes the short form when the ID changes.
    val short = remember(full) { full.take(8) }
    // copied is not keyed on userId, so a pending "Copied!" state carries over if the ID changes
    // during the delay.
    var copied by remember { mutableStateOf(false) }

    // Revert the "Copied!" label after a short delay.
    LaunchedEffect(copied) {
        if (copied) {
            delay(1500)
            copied = false
        }
    }

    // clip comes before clickable and background, so both the press ripple and the fill stay
    // inside the 6dp rounded corners.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .clickable {
                // The full ID goes to the clipboard, not the eight-character display form.
                clipboardManager.setText(AnnotatedString(full))
                copied = true
            }
            .background(colors.surface)
            .padding(horizontal = SpacingSm, vertical = SpacingXs),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(SpacingXs)
    ) {
        // Uses a thin space (U+2009) and an ellipsis (U+2026). For example, "abcdef123456" shows
        // as "ID abcdef12…", and the ellipsis appears even when the ID is eight characters or
        // shorter.
        Text(
            text = if (copied) "Copied!" else "ID\u2009$short\u2026",
            color = if (copied) colors.accent else colors.textSecondary,
            style = PNRedesignTypography.hint.copy(
                fontSize = 11.sp,
                fontFamily = PNFonts.mono
            )
        )
        Icon(
            imageVector = Icons.Default.ContentCopy,
            contentDescription = null,
            modifier = Modifier.size(12.dp),
            tint = colors.textMuted
        )
    }
}

/**
 * Shared row for the simple drawer entries: an icon, a one-line label and an optional unread
 * badge. The whole row is the click target.
 */
@Composable
private fun DrawerMenuItem(
    icon: ImageVector,
    label: String,
    badgeCount: Int = 0,
    onClick: () -> Unit
) {
    val colors = PNSemanticTheme.colors
    Row(
        Modifier
            .fillMaxWidth()
            .clickable { onClick() }
            .padding(horizontal = SpacingLg, vertical = SpacingMd),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Icon(icon, null, Modifier.size(24.dp), tint = colors.textSecondary)
        Spacer(Modifier.width(SpacingMd))
        // weight(1f) lets the label take the free width and pushes the badge to the right edge. A
        // long label is cut to one line with an ellipsis instead of wrapping.
        Text(
            label,
            modifier = Modifier.weight(1f),
            color = colors.textPrimary,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // The badge is shown only for positive counts, so zero and negative values show nothing.
        // Counts above 99 are capped: 99 shows "99", and 150 shows "99+".
        if (badgeCount > 0) {
            Badge(containerColor = colors.accent, contentColor = colors.canvas) {
                Text(if (badgeCount > 99) "99+" else "$badgeCount")
            }
        }
    }
}

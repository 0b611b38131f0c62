/*
 * Builds the support hub screen. SupportScreen collects SupportState and one-shot SupportEffect
 * values from a Hilt-provided SupportViewModel, then shows a loading indicator, an error overlay
 * or the main content. The content never calls the navigation lambdas itself: its cards send
 * SupportIntent values to onIntent, and the navigation callbacks run only from effects collected
 * off viewModel.effect. SupportScreenContent depends only on the state it is given, which is why
 * the previews can render it with hand-built SupportState instances. A private banner sums up the
 * context state in one line, ranked offline first, then stale, then response mode.
 */
package com.raldenor.feature.support

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.automirrored.filled.Help
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.outlined.AccessTime
import androidx.compose.material.icons.outlined.HeadsetMic
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.WifiOff
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.LoadingStyle
import com.raldenor.core.designsystem.component.PNLoadingIndicator
import com.raldenor.core.designsystem.component.PNTopBar
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.modifier.sanitizedPaddingValues
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.core.designsystem.theme.RaldeNorTheme
import com.raldenor.feature.support.components.SupportActionCard

@Composable
fun SupportScreen(
  onNavigateToChat: () -> Unit,
  onNavigateToTickets: () -> Unit,
  onNavigateToHelpCenter: () -> Unit,
  onNavigateBack: () -> Unit,
  viewModel: SupportViewModel = hiltViewModel(),
) {
  // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so the
  // screen stops reading state while it is in the background.
  val state by viewModel.state.collectAsStateWithLifecycle()
  // remember keeps the same SnackbarHostState across recompositions; without it, each
  // recomposition would drop any queued or visible snackbar.
  val snackbarHostState = remember { SnackbarHostState() }
  // The context is captured here because stringResource is composable and cannot be called inside
  // the coroutine below, which resolves snackbar text with getString instead.
  val context = LocalContext.current

  // System back and the top bar back arrow both end in onNavigateBack.
  BackHandler(onBack = onNavigateBack)

  // With Unit as the key, collection starts once when the screen enters composition and is
  // cancelled when it leaves, so recomposition does not restart it. showSnackbar suspends until
  // the snackbar is dismissed, and effects are handled one at a time, so a navigation effect that
  // follows a snackbar waits until the snackbar goes away.
  LaunchedEffect(Unit) {
    viewModel.effect.collect { effect ->
      when (effect) {
        is SupportEffect.NavigateToChat -> onNavigateToChat()
        is SupportEffect.NavigateToTickets -> onNavigateToTickets()
        is SupportEffect.NavigateToHelpCenter -> onNavigateToHelpCenter()
        is SupportEffect.ShowSnackbar -> snackbarHostState.showSnackbar(
          context.getString(effect.messageRes)
        )
      }
    }
  }

  PNRedesignScaffold(
    topBar = {
      PNTopBar(
        title = stringResource(R.string.support_title),
        onBackClick = onNavigateBack,
      )
    },
    snackbarHost = { SnackbarHost(snackbarHostState) },
  ) { paddingValues ->
    Box(modifier = Modifier.padding(paddingValues.sanitizedPaddingValues())) {
      // Branch order sets priority: if isLoading is true and error is also set, only the indicator
      // shows. The error overlay appears only after loading ends, and content appears only when
      // error is null.
      when {
        state.isLoading -> {
          Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
          ) {
            PNLoadingIndicator(style = LoadingStyle.PulseGlow)
          }
        }

        // The delegated state property does not smart-cast, so the null check is repeated with !!
        // when the message is passed on.
        state.error != null -> {
          // Retry sends LoadData again. Cancel sends ClearError; once error becomes null, the else
          // branch shows the normal content.
          SupportErrorOverlay(
            errorMessage = state.error!!,
            onRetry = { viewModel.onIntent(SupportIntent.LoadData) },
            onDismiss = { viewModel.onIntent(SupportIntent.ClearError) },
          )
        }

        else -> {
          // A method reference passes viewModel.onIntent down, so every card intent reaches the
          // same handler.
          SupportScreenContent(
            state = state,
            onIntent = viewModel::onIntent,
          )
        }
      }
    }
  }
}

/**
 * Renders the scrollable support menu from the given state alone. The context banner, the unread
 * count on the chat card and the open ticket count on the tickets card are its only state-driven
 * parts. Everything else is static text from string resources. Each card click is reported as a
 * SupportIntent through onIntent.
 */
@Composable
internal fun SupportScreenContent(
  state: SupportState,
  onIntent: (SupportIntent) -> Unit,
) {
  val scheme = LocalPNRedesignColors.current
  val textPrimary = scheme.textPrimary

  // verticalScroll comes before the horizontal padding, so the padding is applied inside the
  // scrolled content rather than shrinking the scroll area.
  Column(
    modifier = Modifier
      .fillMaxSize()
      .verticalScroll(rememberScrollState())
      .padding(horizontal = PNRedesignSpacing.screenPaddingHorizontal),
      verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapMedium),
      horizontalAlignment = Alignment.Start,
  ) {
    // ── Contextual status banner ────────────────────────────────
    SupportContextBanner(
      contextState = state.contextState,
      modifier = Modifier.padding(horizontal = 0.dp),
    )

    // Welcome header
    Text(
      text = stringResource(R.string.support_how_can_we_help),
      style = PNRedesignTypography.number,
      color = textPrimary,
    )

    // Subtitle
    Text(
      text = stringResource(R.string.support_choose_option),
      style = PNRedesignTypography.infoNote,
      color = PNSemanticTheme.colors.textSecondary,
    )

    // Spacers add to the spacedBy gap and do not replace it, so the real space here is 8dp plus a
    // gapMedium on each side.
    Spacer(modifier = Modifier.height(8.dp))

    // Support Options Section
    SupportActionCard(
      icon = Icons.AutoMirrored.Filled.Chat,
      title = stringResource(R.string.support_start_chat),
      subtitle = stringResource(R.string.support_instant_help),
      onClick = { onIntent(SupportIntent.NavigateToChat) },
      badgeCount = state.unreadMessagesCount,
      isHighlighted = true,
    )

    // The tickets card changes with openTicketsCount: for 2, the subtitle is the formatted
    // open-tickets string with 2 and the badge shows 2; for 0 or less, the generic manage subtitle
    // shows and badgeCount is null.
    SupportActionCard(
      icon = Icons.AutoMirrored.Filled.List,
      title = stringResource(R.string.support_my_tickets),
      subtitle = if (state.openTicketsCount > 0) {
        stringResource(R.string.support_open_tickets, state.openTicketsCount)
      } else {
        stringResource(R.string.support_view_manage_tickets)
      },
      onClick = { onIntent(SupportIntent.NavigateToTickets) },
      badgeCount = if (state.openTicketsCount > 0) state.openTicketsCount else null,
    )

    // The help center card has no badge and no state input.
    SupportActionCard(
      icon = Icons.AutoMirrored.Filled.Help,
      title = stringResource(R.string.support_help_center),
      subtitle = stringResource(R.string.support_browse_help),
      onClick = { onIntent(SupportIntent.NavigateToHelpCenter) },
    )

    Spacer(modifier = Modifier.height(16.dp))

    // Quick Tips Section
    QuickTipsCard()

    // Contact Information
    ContactInfoCard()

    Spacer(modifier = Modifier.height(16.dp))
  }
}

/**
 * Shows a fixed block of three bulleted tips from string resources; it takes no state.
 */
@Composable
private fun QuickTipsCard() {
  PNRedesignBlock {
    Column(
      verticalArrangement = Arrangement.spacedBy(8.dp),
      horizontalAlignment = Alignment.Start,
    ) {
      Text(
        text = stringResource(R.string.support_quick_tips),
        style = PNRedesignTypography.label,
        color = PNSemanticTheme.colors.textPrimary,
      )
      TipItem(stringResource(R.string.support_tip_backup_seed))
      TipItem(stringResource(R.string.support_tip_channel_closure))
      TipItem(stringResource(R.string.support_tip_funds_lost))
    }
  }
}

/**
 * Prefixes the given text with a bullet character and renders it in the secondary hint style.
 */
@Composable
private fun TipItem(text: String) {
  Text(
    text = "• $text",
    style = PNRedesignTypography.hint,
    color = PNSemanticTheme.colors.textSecondary,
  )
}

/**
 * Shows the contact block: a heading and two label/value rows, for response time and privacy, all
 * from string resources.
 */
@Composable
private fun ContactInfoCard() {
  val scheme = LocalPNRedesignColors.current

  PNRedesignBlock {
    Column(
      verticalArrangement = Arrangement.spacedBy(12.dp),
      horizontalAlignment = Alignment.Start,
    ) {
      Text(
        text = stringResource(R.string.support_contact_us),
        style = PNRedesignTypography.label,
        color = PNSemanticTheme.colors.textPrimary,
      )

      ContactRow(
        icon = Icons.Outlined.AccessTime,
        label = stringResource(R.string.support_response_time),
        value = stringResource(R.string.support_response_time_value),
      )

      ContactRow(
        icon = Icons.Outlined.Lock,
        label = stringResource(R.string.support_privacy),
        value = stringResource(R.string.support_privacy_note),
      )
    }
  }
}

/**
 * Lays out one contact line: a 16dp-high icon with 8dp end padding, next to a column with the
 * label in hint style above the value in primary text color. Every row uses the same fixed content
 * description, whatever the icon.
 */
@Composable
private fun ContactRow(
  icon: androidx.compose.ui.graphics.vector.ImageVector,
  label: String,
  value: String,
) {
  val scheme = LocalPNRedesignColors.current

  Row(
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.CenterVertically,
  ) {
    Icon(
      imageVector = icon,
      contentDescription = "Contact channel",
      modifier = Modifier
        .padding(end = 8.dp)
        .height(16.dp),
      tint = PNSemanticTheme.colors.textSecondary,
    )
    Column(
      horizontalAlignment = Alignment.Start,
      verticalArrangement = Arrangement.Top,
    ) {
      Text(
        text = label,
        style = PNRedesignTypography.hint,
        color = PNSemanticTheme.colors.textSecondary,
      )
      Text(
        text = value,
        style = PNRedesignTypography.infoNote,
        color = scheme.textPrimary,
      )
    }
  }
}

/**
 * Fills the available area with a centered block holding an error title, the given message, and
 * two full-width buttons. Retry calls onRetry and Cancel calls onDismiss; the overlay has no state
 * of its own.
 */
@Composable
private fun SupportErrorOverlay(
  errorMessage: String,
  onRetry: () -> Unit,
  onDismiss: () -> Unit,
) {
  val scheme = LocalPNRedesignColors.current

  Box(
    modifier = Modifier
      .fillMaxSize()
      .padding(24.dp),
    contentAlignment = Alignment.Center,
  ) {
    PNRedesignBlock(modifier = Modifier.fillMaxWidth()) {
      Column(
        modifier = Modifier
          .fillMaxWidth()
          .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
      ) {
        Text(
          text = stringResource(R.string.common_error),
          style = PNRedesignTypography.blockName,
          color = scheme.error,
          textAlign = TextAlign.Center,
        )
        Text(
          text = errorMessage,
          style = PNRedesignTypography.infoNote,
          color = scheme.textPrimary,
          textAlign = TextAlign.Center,
        )
        PNRedesignButton(
          text = stringResource(R.string.support_retry),
          onClick = onRetry,
          modifier = Modifier.fillMaxWidth(),
        )
        PNRedesignButton(
          text = stringResource(R.string.common_cancel),
          onClick = onDismiss,
          modifier = Modifier.fillMaxWidth(),
        )
      }
    }
  }
}

/**
 * Preview with both counts above zero, so the chat badge, the formatted tickets subtitle and the
 * tickets badge all render.
 */
@Preview(name = "Support Screen - Light", showBackground = true)
@Composable
private fun SupportScreenContentPreview() {
  RaldeNorTheme {
    SupportScreenContent(
      state = SupportState(
        unreadMessagesCount = 3,
        openTicketsCount = 2,
      ),
      onIntent = {},
    )
  }
}

/**
 * Preview built from SupportState's default constructor values.
 */
@Preview(name = "Support Screen - Empty", showBackground = true)
@Composable
private fun SupportScreenContentEmptyPreview() {
  RaldeNorTheme {
    SupportScreenContent(
      state = SupportState(),
      onIntent = {},
    )
  }
}

/**
 * Dark theme preview with openTicketsCount set to 0, which exercises the generic tickets subtitle
 * and the null badge branch.
 */
@Preview(name = "Support Screen - Dark", showBackground = true, backgroundColor = 0xFF07090D)
@Composable
private fun SupportScreenContentDarkPreview() {
  RaldeNorTheme(darkTheme = true) {
    SupportScreenContent(
      state = SupportState(
        unreadMessagesCount = 5,
        openTicketsCount = 0,
      ),
      onIntent = {},
    )
  }
}

/**
 * Preview of the error overlay alone, with a long message to check centered wrapping.
 */
@Preview(name = "Support Error Overlay", showBackground = true)
@Composable
private fun SupportErrorOverlayPreview() {
  RaldeNorTheme {
    SupportErrorOverlay(
      errorMessage = "Failed to load support data. Please check your connection and try again.",
      onRetry = {},
      onDismiss = {},
    )
  }
}

/**
 * Contextual status banner showing support availability info.
 *
 * Displays an info row when:
 * - Support is in offline mode (critical state)
 * - Support data is stale (warning state)
 * - A response mode is available (informational)
 */
@Composable
private fun SupportContextBanner(
  contextState: SupportContextState,
  modifier: Modifier = Modifier,
) {
  // Any one of the three conditions is enough to show the banner; when none holds, the function
  // returns early and composes nothing.
  val showBanner = contextState.responseMode != null ||
    contextState.isStale ||
    contextState.isOffline

  if (!showBanner) return

  // The class is local to this function, so the banner's settings cannot be built or reused
  // anywhere else.
  data class BannerConfig(
    val bgAlpha: Float,
    val icon: ImageVector,
    val label: String,
  )

  // The first match wins. Offline beats stale, which beats response mode, so a state that is both
  // offline and stale shows only the offline label. The alphas rise from 0.10 to 0.12 to 0.18
  // along that order.
  val config = when {
    contextState.isOffline -> BannerConfig(
      bgAlpha = 0.10f,
      icon = Icons.Outlined.WifiOff,
      label = "Offline — support context unavailable",
    )
    contextState.isStale -> BannerConfig(
      bgAlpha = 0.12f,
      icon = Icons.Outlined.AccessTime,
      label = "Support info may be outdated",
    )
    contextState.responseMode != null -> {
      val icon = Icons.Outlined.HeadsetMic
      // The mode is lowercased before matching, so "LIVE_AGENT" and "live_agent" both give the
      // live label. Any other value is shown as given with a prefix; for example, "chat" shows as
      // "Support: chat".
      val label = when (contextState.responseMode.lowercase()) {
        "live_agent" -> "Live support available"
        "callback" -> "Request a callback"
        "automated" -> "Automated support active"
        else -> "Support: ${contextState.responseMode}"
      }
      BannerConfig(bgAlpha = 0.18f, icon = icon, label = label)
    }
    else -> return
  }

  // Extract composable colors early
  val isWarning = contextState.isOffline || contextState.isStale
  // Offline and stale use the error color and response mode uses the accent color, each at the
  // alpha chosen above. For example, a stale state gives the error color at 0.12 alpha.
  val bgColor = if (isWarning) {
    PNSemanticTheme.colors.error.copy(alpha = config.bgAlpha)
  } else {
    PNSemanticTheme.colors.accent.copy(alpha = config.bgAlpha)
  }

  Surface(
    modifier = modifier
      .fillMaxWidth()
      .padding(vertical = 4.dp),
    shape = MaterialTheme.shapes.medium,
    color = bgColor,
    tonalElevation = 0.dp,
  ) {
    Row(
      modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
      horizontalArrangement = Arrangement.spacedBy(8.dp),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      Icon(
        imageVector = config.icon,
        contentDescription = "Support",
        modifier = Modifier.size(16.dp),
        tint = PNSemanticTheme.colors.textSecondary,
      )

      Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
      ) {
        // The label is limited to one line and ends with an ellipsis if too long, so the banner
        // stays one row high.
        Text(
          text = config.label,
          style = PNRedesignTypography.label,
          color = PNSemanticTheme.colors.textPrimary,
          overflow = TextOverflow.Ellipsis,
          maxLines = 1,
        )
        // The suggestion line appears only for the response-mode banner (not warning) and only
        // when titles exist. Only the first title is shown, even when the list holds several.
        if (!isWarning && contextState.suggestedArticleTitles.isNotEmpty()) {
          Text(
            text = "Suggested: ${contextState.suggestedArticleTitles.first()}",
            style = PNRedesignTypography.hint,
            color = PNSemanticTheme.colors.textSecondary,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
          )
        }
      }
    }
  }
}

package com.raldenor.feature.topup

import android.content.Intent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.core.net.toUri
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.component.redesign.PNRedesignTopBar
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import kotlinx.coroutines.launch

@Composable
fun TopupScreen(
    onNavigateBack: () -> Unit = {},
    onNavigateToWalletBinding: () -> Unit = {},
    viewModel: TopupViewModel = hiltViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED and resumes with the latest state.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()

    // Keyed on scope so StatusStep gets the same lambda on every recomposition. Each call launches
    // its own coroutine, so callers never suspend, and the host queues overlapping messages.
    val showMessage: (String) -> Unit = remember(scope) {
        { message ->
            scope.launch { snackbarHostState.showSnackbar(message) }
        }
    }
    val colors = LocalPNRedesignColors.current

    // System back calls the same callback as the top bar's navigation click. It leaves the screen
    // instead of stepping back through TopupStep.
    BackHandler(onBack = onNavigateBack)

    // One-shot effects from the view model: navigation, messages and external links.
    LaunchedEffect(Unit) {
        // showSnackbar suspends until the message is dismissed, so effects that arrive after a
        // ShowMessage wait their turn. Collection stops when the screen leaves composition.
        viewModel.effect.collect { effect ->
            when (effect) {
                is TopupEffect.NavigateBack -> onNavigateBack()
                is TopupEffect.NavigateToWalletBinding -> onNavigateToWalletBinding()
                is TopupEffect.ShowMessage -> snackbarHostState.showSnackbar(effect.message)
                is TopupEffect.OpenUrl -> {
                    // startActivity throws when no app can handle the ACTION_VIEW intent. Catching
                    // it turns that case into a snackbar message instead of a crash.
                    runCatching {
                        context.startActivity(Intent(Intent.ACTION_VIEW, effect.url.toUri()))
                    }.onFailure { snackbarHostState.showSnackbar("无法打开浏览器") }
                }
            }
        }
    }

    PNRedesignScaffold(
        topBar = {
            PNRedesignTopBar(
                title = stringResource(R.string.topup_title),
                onNavigationClick = onNavigateBack,
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = PNRedesignSpacing.screenPaddingHorizontal),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            StepIndicator(currentStep = state.step)
            Spacer(modifier = Modifier.height(PNRedesignSpacing.gapSmall))

            // weight(1f) gives the scroll area the height left below the step indicator, so the
            // indicator stays put while the step content, error and buttons scroll.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                when (state.step) {
                    TopupStep.METHOD -> MethodStep(state = state, onIntent = viewModel::onIntent)
                    TopupStep.AMOUNT -> AmountStep(state = state, onIntent = viewModel::onIntent)
                    TopupStep.WALLET -> WalletStep(state = state, onIntent = viewModel::onIntent)
                    TopupStep.STATUS -> StatusStep(
                        state = state,
                        onIntent = viewModel::onIntent,
                        showMessage = showMessage,
                    )
                }

                // Shown only while errorMessage is non-null, under whichever step is current.
                state.errorMessage?.let { message ->
                    Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))
                    Text(
                        text = message,
                        color = colors.error,
                        style = PNRedesignTypography.hint,
                    )
                }

                Spacer(modifier = Modifier.height(PNRedesignSpacing.gapSmall))
                ActionButtons(state = state, onIntent = viewModel::onIntent)
                Spacer(modifier = Modifier.height(PNRedesignSpacing.gapMedium))
            }
        }
    }
}

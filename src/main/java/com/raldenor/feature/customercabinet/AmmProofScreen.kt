/*
 * Shows one pair's label, status, id and reserves, taken from the view model's state, and lets the
 * user refresh the pair, run the tiny proof and read its step log. The scope, run key and autorun
 * flag come from the composable's arguments first, then from the query and path of the URI that
 * launched the hosting Activity. One effect pushes the scope to the view model whenever it
 * changes. A second effect starts runTinyProof at most once for each combination of autorun flag,
 * scope and run key, guarded by a remembered flag.
 */
package com.raldenor.feature.customercabinet

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.component.redesign.PNRedesignTopBar
import com.raldenor.core.designsystem.theme.PNFonts
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

/**
 * Caller arguments take priority over deep link values. When both are absent, the screen only runs
 * on a button press.
 */
@Composable
fun AmmProofScreen(
    autoRun: Boolean = false,
    onlySuite: String? = null,
    runId: String? = null,
    viewModel: AmmProofViewModel = hiltViewModel(),
    onBack: () -> Unit,
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val colors = PNSemanticTheme.colors
    val context = LocalContext.current
    // This is null when the composition's context is not an Activity, so every intent-derived
    // value below becomes null and only the arguments apply.
    val activity = context as? Activity
    val intentUri = activity?.intent?.data
    val intentScope = intentUri?.getQueryParameter("only")
    // An explicit onlySuite wins over the "only" query parameter, so a caller can override a deep
    // link's scope.
    val effectiveInitialScope = onlySuite ?: intentScope
    val intentRunKey = intentUri?.getQueryParameter("run")
    // Without an explicit run key, derive one from the deep link path and scope.
    val effectiveRunKey = runId ?: intentRunKey ?: buildAutorunRunKey(intentUri?.path, effectiveInitialScope)
    // The trailing == true turns a missing URI (null) into false. A URI counts as autorun if its
    // path is exactly "/autorun" or its query has autorun=true.
    val intentAutorun = intentUri?.let { it.path == "/autorun" || it.getQueryParameter("autorun") == "true" } == true
    val effectiveAutorun = autoRun || intentAutorun
    // Keying remember on the same three values as the autorun effect resets the flag to false
    // whenever any of them changes, so a new scope or run key can trigger one new automatic run.
    val autorunTriggeredKey = remember(effectiveAutorun, effectiveInitialScope, effectiveRunKey) {
        mutableStateOf(false)
    }

    // Runs on the first composition and again on each scope change. This keeps the scope in sync
    // even when autorun is off.
    LaunchedEffect(effectiveInitialScope) {
        viewModel.updateScope(effectiveInitialScope)
    }

    // The flag is set before the calls. Within one remembered flag, a later start of this effect
    // therefore skips the run instead of starting a second one.
    LaunchedEffect(effectiveInitialScope, effectiveAutorun, effectiveRunKey) {
        if (effectiveAutorun && !autorunTriggeredKey.value) {
            autorunTriggeredKey.value = true
            // The scope is set again right before the run, so the run does not depend on the other
            // effect having run first.
            viewModel.updateScope(effectiveInitialScope)
            // Passes the resolved run key. The manual button below calls runTinyProof with no
            // argument, so it uses the view model's default instead.
            viewModel.runTinyProof(effectiveRunKey)
        }
    }

    // The content scrolls vertically inside the scaffold's padding and is split into three blocks:
    // pair details, actions, and the log.
    PNRedesignScaffold(
        topBar = {
            PNRedesignTopBar(
                title = stringResource(R.string.amm_proof_title),
                onBackClick = onBack,
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapMedium),
        ) {
            PNRedesignBlock(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text(
                        text = stringResource(R.string.amm_proof_pair_label),
                        style = PNRedesignTypography.hint,
                        color = colors.textSecondary,
                    )
                    Text(
                        text = state.pairLabel,
                        style = PNRedesignTypography.blockName,
                        color = colors.textPrimary,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = stringResource(R.string.amm_proof_pair_status, state.pairStatus),
                        style = PNRedesignTypography.hint,
                        color = colors.textSecondary,
                    )
                    // A blank pair id is shown as "n/a" rather than an empty placeholder.
                    Text(
                        text = stringResource(
                            R.string.amm_proof_pair_id,
                            state.pairId.ifBlank { "n/a" },
                        ),
                        style = PNRedesignTypography.hint,
                        color = colors.textSecondary,
                    )
                    // Reserves use the same blank-to-"n/a" fallback as the pair id.
                    Text(
                        text = stringResource(
                            R.string.amm_proof_reserves,
                            state.reserves.ifBlank { "n/a" },
                        ),
                        style = PNRedesignTypography.hint,
                        color = colors.textSecondary,
                    )
                }
            }

            PNRedesignBlock(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text(
                        text = stringResource(R.string.amm_proof_scope_title),
                        style = PNRedesignTypography.blockName,
                        color = colors.textPrimary,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = stringResource(R.string.amm_proof_scope_body),
                        style = PNRedesignTypography.infoNote,
                        color = colors.textSecondary,
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    // Both buttons are disabled while state.isLoading is true, so the UI cannot
                    // start a refresh and a proof run on top of each other.
                    PNRedesignButton(
                        text = stringResource(R.string.amm_proof_refresh),
                        onClick = viewModel::refreshPair,
                        modifier = Modifier.fillMaxWidth(),
                        variant = PNRedesignButtonVariant.Secondary,
                        size = PNRedesignButtonSize.Md,
                        enabled = !state.isLoading,
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    // Only this button shows a spinner while loading; the refresh button just
                    // greys out.
                    PNRedesignButton(
                        text = stringResource(R.string.amm_proof_run),
                        onClick = { viewModel.runTinyProof() },
                        modifier = Modifier.fillMaxWidth(),
                        variant = PNRedesignButtonVariant.Primary3D,
                        size = PNRedesignButtonSize.Md,
                        enabled = !state.isLoading,
                        isLoading = state.isLoading,
                    )
                }
            }

            PNRedesignBlock(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text(
                        text = stringResource(R.string.amm_proof_log_title),
                        style = PNRedesignTypography.blockName,
                        color = colors.textPrimary,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Spacer(modifier = Modifier.height(8.dp))

                    // Precedence is error, then success, then idle. For example, with error
                    // "timeout" and success true, "timeout" is shown in the error color. When
                    // steps exist and there is neither error nor success, no message appears and
                    // only the log is shown.
                    val statusMessage = when {
                        state.error != null -> state.error
                        state.success -> stringResource(R.string.amm_proof_success)
                        state.steps.isEmpty() -> stringResource(R.string.amm_proof_idle)
                        else -> null
                    }
                    if (statusMessage != null) {
                        Text(
                            text = statusMessage,
                            style = PNRedesignTypography.infoNote,
                            color = if (state.error != null) colors.error else colors.textSecondary,
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                    }

                    // Each logged step becomes one monospaced line, in the order the state lists
                    // them.
                    for (step in state.steps) {
                        Text(
                            text = step,
                            style = PNRedesignTypography.hint,
                            color = colors.textSecondary,
                            fontFamily = PNFonts.mono,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Builds the fallback run key from the deep link path and scope, joined with colons. A null or
 * blank path becomes "root", and a null or blank scope becomes "all". For example, path "/autorun"
 * with scope null gives "autorun:/autorun:all", and no URI with scope "swap" gives
 * "autorun:root:swap". The same deep link therefore always yields the same key.
 */
private fun buildAutorunRunKey(path: String?, scope: String?): String {
    val normalizedPath = path?.ifBlank { "root" } ?: "root"
    val normalizedScope = scope?.ifBlank { "all" } ?: "all"
    return listOf("autorun", normalizedPath, normalizedScope).joinToString(":")
}

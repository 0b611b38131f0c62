/*
 * Runs the device-pairing screen. On first composition it asks the view model for a new pairing
 * code, auto-confirms a six-digit code passed in through initialCode, and then collects one-off
 * effects to show snackbars or report success. The view-model state, scroll state, scanner flags
 * and camera-permission launcher are all held here and handed to DevicePairingScreenContent, which
 * builds the scrollable body inside the redesign background. The helpers below draw a pairing code
 * in a styled box, render a QR code that is encoded off the main thread with ZXing, and map error
 * keys to localized strings.
 */
package com.raldenor.feature.devices

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.raldenor.core.designsystem.component.redesign.PNRedesignBackground
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignColorScheme
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DevicePairingScreen(
    initialCode: String? = null,
    onNavigateBack: () -> Unit,
    onPairingSuccess: () -> Unit,
    viewModel: DevicesViewModel = hiltViewModel()
) {
    // The State object is kept, not unwrapped with by, so it can be passed into the content and
    // read there; with the default setting, collection pauses while the lifecycle is below
    // STARTED.
    val stateDelegate = viewModel.state.collectAsStateWithLifecycle()
    val colors = LocalPNRedesignColors.current
    // showSnackbar suspends until the snackbar is dismissed, so while one is showing, the effect
    // collection below waits and later effects are handled only after it.
    val snackbarHostState = remember { SnackbarHostState() }
    val context = LocalContext.current

    val scrollState = rememberScrollState()

    // Keyed on Unit, so this runs once each time the screen enters composition. The create and
    // confirm intents are sent before collect because collect suspends, and code placed after it
    // would not run until the effect flow completes.
    LaunchedEffect(Unit) {
        viewModel.onIntent(DevicesIntent.CreatePairingCode)
        if (!initialCode.isNullOrBlank()) {
            // Non-digits are stripped before truncating, for example "12-34 56" gives "123456" and
            // is confirmed, "1234567" is cut to "123456" and is also confirmed, and "12345" stays
            // too short, so nothing is sent.
            val cleanCode = initialCode.filter { it.isDigit() }.take(6)
            if (cleanCode.length == 6) {
                viewModel.onIntent(DevicesIntent.UpdatePairingConfirmCode(cleanCode))
                viewModel.onIntent(DevicesIntent.ConfirmPairing)
            }
        }
        // Effects that belong to other devices screens are ignored here; the when must still list
        // every subtype for the match to be exhaustive.
        viewModel.effect.collect { effect ->
            when (effect) {
                is DevicesEffect.ShowError -> {
                    // The view model sends error keys; they map to texts like the pairing-code
                    // errors do.
                    snackbarHostState.showSnackbar(resolvePairingErrorMessage(context, effect.message))
                }
                is DevicesEffect.PairingSuccess -> {
                    // This runs inside the effect coroutine, so the caller's navigation happens
                    // while the collector is still active.
                    onPairingSuccess()
                }
                is DevicesEffect.DeviceRemoved -> {}
                is DevicesEffect.ShowNetworkNotification -> snackbarHostState.showSnackbar(effect.message)
            }
        }
    }

    // Held as MutableState objects rather than delegated values so the content can both read and
    // set them; a write recomposes whatever reads them.
    val showScannerState = remember { mutableStateOf(false) }
    val hasScannedState = remember { mutableStateOf(false) }
    // Only a granted result turns the scanner on, and a denial leaves showScanner false without
    // any message.
    val permissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            showScannerState.value = true
        }
    }

    // Both the Scaffold and the top bar use transparent containers so the PNRedesignBackground
    // drawn inside shows behind them.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = context.getString(R.string.pairing_title),
                        style = PNRedesignTypography.blockName,
                        color = colors.textPrimary
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = stringResource(R.string.device_detail_back),
                            tint = colors.textNote
                        )
                    }
                },
                actions = {},
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = androidx.compose.ui.graphics.Color.Transparent
                )
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = androidx.compose.ui.graphics.Color.Transparent
    ) { paddingValues ->
        PNRedesignBackground {
            // The result is rebuilt only when one of the listed keys changes. The state, scroll
            // and scanner holders are passed as stable remembered objects, so their updates still
            // reach the content through their values without rebuilding it.
            val content = remember(paddingValues, context, colors, viewModel, permissionLauncher) {
                DevicePairingScreenContent(
                    padding = paddingValues,
                    scrollState = scrollState,
                    context = context,
                    colors = colors,
                    viewModel = viewModel,
                    cameraPermissionLauncher = permissionLauncher,
                    state = stateDelegate,
                    showScanner = showScannerState,
                    hasScanned = hasScannedState,
                )
            }
            // The remembered content is invoked with the receiver of the background block.
            content(this)
        }
    }
}

/**
 * The code is shown exactly as given, in cyan with 8.sp letter spacing at 36.sp, inside a 12.dp
 * rounded box with a cyan border at 40% alpha.
 */
@Composable
internal fun PairingCodeDisplay(code: String) {
    val colors = LocalPNRedesignColors.current
    Box(
        modifier = Modifier
            .background(colors.blockFill, RoundedCornerShape(12.dp))
            .border(1.dp, colors.primaryCyan.copy(alpha = 0.4f), RoundedCornerShape(12.dp))
            .padding(horizontal = 32.dp, vertical = 16.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            text = code,
            style = PNRedesignTypography.blockName,
            color = colors.primaryCyan,
            fontSize = 36.sp,
            letterSpacing = 8.sp
        )
    }
}

@Composable
internal fun QrCodeImage(content: String, size: Dp = 200.dp) {
    // Keyed on content, so a new string restarts encoding. The value starts as null, which means
    // nothing is drawn until the bitmap is ready, and it stays empty if generation returns null.
    val bitmap by produceState<Bitmap?>(initialValue = null, content) {
        value = withContext(Dispatchers.Default) {
            generateQrCodeBitmap(content)
        }
    }

    bitmap?.let { bmp ->
        Image(
            bitmap = bmp.asImageBitmap(),
            contentDescription = "QR Code",
            modifier = Modifier.size(size)
        )
    }
}

/**
 * The bitmap is always 320 by 320 pixels and is scaled to the requested Dp size by the Image. Any
 * exception thrown while encoding or filling the bitmap gives null instead of crashing the
 * producer.
 */
internal fun generateQrCodeBitmap(content: String): Bitmap? {
    return try {
        val qrSize = 320
        val writer = QRCodeWriter()
        val matrix = writer.encode(content, BarcodeFormat.QR_CODE, qrSize, qrSize)
        // RGB_565 has no alpha channel and uses 2 bytes per pixel, so the bitmap takes 320 × 320 ×
        // 2 = 204,800 bytes.
        val bmp = Bitmap.createBitmap(qrSize, qrSize, Bitmap.Config.RGB_565)
        for (x in 0 until qrSize) {
            for (y in 0 until qrSize) {
                // BitMatrix is indexed as column then row, matching setPixel, and a set module
                // becomes black. The nested loops make 102,400 setPixel calls.
                bmp.setPixel(x, y, if (matrix[x, y]) android.graphics.Color.BLACK else android.graphics.Color.WHITE)
            }
        }
        bmp
    } catch (_: Exception) {
        null
    }
}

/**
 * A null or unknown key gives the generic message, and "code_expired" reuses the invalid-code
 * text.
 */
internal fun resolvePairingErrorMessage(context: Context, key: String?): String {
    // Keys are matched exactly and are case-sensitive, so "ERROR_CODE_INVALID" falls through to
    // the generic message.
    val resId = when (key) {
        "error_code_invalid" -> R.string.pairing_error_code_invalid
        "error_too_many_codes" -> R.string.pairing_error_too_many_codes
        "error_code_foreign_user" -> R.string.pairing_error_code_foreign_user
        "error_too_many_attempts" -> R.string.pairing_error_too_many_attempts
        "code_expired" -> R.string.pairing_error_code_invalid
        else -> R.string.pairing_error_generic
    }
    // The string is resolved against the given context's current configuration, so it follows that
    // context's locale.
    return context.getString(resId)
}

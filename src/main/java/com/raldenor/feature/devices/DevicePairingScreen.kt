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

/**
 * Entering the screen always requests a fresh pairing code. A non-blank initialCode is also
 * confirmed straight away. The screen leaves only through onNavigateBack or the PairingSuccess
 * effect.
 */
@Composable
fun DevicePairingScreen(
    initialCode: String? = null,
    onNavigateBack: () -> Unit,
    onPairingSuccess: () -> Unit,
    viewModel: DevicesViewModel = hiltViewModel()
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val colors = LocalPNRedesignColors.current
    val snackbarHostState = remember { SnackbarHostState() }
    val context = LocalContext.current

    var showScanner by remember { mutableStateOf(false) }
    var hasScanned by remember { mutableStateOf(false) }

    val scrollState = rememberScrollState()

    val cameraPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            showScanner = true
        }
    }

    // Keyed on Unit, so this runs once per entry into composition. The collect below suspends
    // until the screen leaves, so both intents must be sent before it or they would never run.
    LaunchedEffect(Unit) {
        viewModel.onIntent(DevicesIntent.CreatePairingCode)
        if (!initialCode.isNullOrBlank()) {
            // Keeps only digits, then the first six. "12-34 56" becomes "123456". "12345" has five
            // digits and is skipped. "1234567" is cut to "123456" and still confirmed.
            val cleanCode = initialCode.filter { it.isDigit() }.take(6)
            if (cleanCode.length == 6) {
                viewModel.onIntent(DevicesIntent.UpdatePairingConfirmCode(cleanCode))
                viewModel.onIntent(DevicesIntent.ConfirmPairing)
            }
        }
        // Effects with no branch body are ignored here; the when must still list every subtype for
        // the match to be exhaustive.
        viewModel.effect.collect { effect ->
            when (effect) {
                is DevicesEffect.ShowError -> {
                    val message = effect.message ?: context.getString(R.string.pairing_error_generic)
                    snackbarHostState.showSnackbar(message)
                }
                is DevicesEffect.PairingSuccess -> {
                    onPairingSuccess()
                }
                is DevicesEffect.ShowSuccess -> {}
                is DevicesEffect.PairingCodeCreated -> {}
                is DevicesEffect.PairingFailed -> {
                    // This table must stay in step with resolvePairingErrorMessage. "code_expired"
                    // shares the invalid-code text, and unknown keys or a null key fall back to
                    // the generic message.
                    val message = effect.errorKey?.let { key ->
                        val resId = when (key) {
                            "error_code_invalid" -> R.string.pairing_error_code_invalid
                            "error_too_many_codes" -> R.string.pairing_error_too_many_codes
                            "error_code_foreign_user" -> R.string.pairing_error_code_foreign_user
                            "error_too_many_attempts" -> R.string.pairing_error_too_many_attempts
                            "code_expired" -> R.string.pairing_error_code_invalid
                            else -> R.string.pairing_error_generic
                        }
                        context.getString(resId)
                    } ?: context.getString(R.string.pairing_error_generic)
                    snackbarHostState.showSnackbar(message)
                }
                is DevicesEffect.DeviceRenamed -> {}
                is DevicesEffect.DeviceRevoked -> {}
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = context.getString(R.string.pairing_title),
                        style = PNRedesignTypography.blockName,
                        color = colors.surfaceTextPrimary
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = stringResource(R.string.device_detail_back),
                            tint = colors.surfaceTextSecondary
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
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .verticalScroll(scrollState)
                    .padding(horizontal = 24.dp, vertical = 16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(modifier = Modifier.height(16.dp))

                Text(
                    text = context.getString(R.string.offline_banner_text),
                    style = PNRedesignTypography.label,
                    color = colors.statusOffline,
                    modifier = Modifier.padding(bottom = 16.dp)
                )

                // Branch order matters. A pending signet hides even an existing code. An existing
                // code stays visible while a new one is being created, and the spinner shows only
                // when there is no code yet.
                val result = state.pairingCodeResult
                if (state.pairingCodePendingSignet) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(32.dp),
                        color = colors.primaryCyan
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                    Text(
                        text = context.getString(R.string.pairing_pending_signet),
                        style = PNRedesignTypography.label,
                        color = colors.statusWarning
                    )
                } else if (result != null) {
                    QrCodeImage(
                        content = result.pairingUri,
                        size = 220.dp
                    )

                    Spacer(modifier = Modifier.height(24.dp))

                    Text(
                        text = context.getString(R.string.pairing_manual_label),
                        style = PNRedesignTypography.sectionTitle,
                        color = colors.surfaceTextTertiary
                    )
                    Spacer(modifier = Modifier.height(8.dp))

                    PairingCodeDisplay(code = result.code)

                    Spacer(modifier = Modifier.height(24.dp))

                    // Disabled while a code is being created, so repeated taps cannot queue
                    // several create requests.
                    Button(
                        onClick = { viewModel.onIntent(DevicesIntent.CreatePairingCode) },
                        enabled = !state.pairingCodeCreating,
                        modifier = Modifier.fillMaxWidth().height(44.dp),
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = colors.backgroundSecondary
                        ),
                        border = androidx.compose.foundation.BorderStroke(1.dp, colors.primaryCyan.copy(alpha = 0.50f))
                    ) {
                        Text(
                            text = context.getString(R.string.pairing_generate_new_code),
                            style = PNRedesignTypography.label,
                            color = colors.primaryCyan
                        )
                    }

                    Spacer(modifier = Modifier.height(16.dp))

                    Text(
                        text = context.getString(R.string.pairing_enter_on_phone),
                        style = PNRedesignTypography.label,
                        color = colors.surfaceTextSecondary,
                        modifier = Modifier.padding(horizontal = 16.dp)
                    )
                } else if (state.pairingCodeCreating) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(48.dp),
                        color = colors.primaryCyan
                    )
                } else {
                    Button(
                        onClick = { viewModel.onIntent(DevicesIntent.CreatePairingCode) },
                        modifier = Modifier.fillMaxWidth().height(44.dp),
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = colors.backgroundSecondary
                        ),
                        border = androidx.compose.foundation.BorderStroke(1.dp, colors.primaryCyan.copy(alpha = 0.50f))
                    ) {
                        Text(
                            text = context.getString(R.string.pairing_generate_code),
                            style = PNRedesignTypography.label,
                            color = colors.primaryCyan
                        )
                    }
                }

                // Shown under whichever branch above was taken, so a failed create can sit beside
                // an older code.
                state.pairingCodeError?.let { errorKey ->
                    Spacer(modifier = Modifier.height(12.dp))
                    val errorMessage = resolvePairingErrorMessage(context, errorKey)
                    Text(
                        text = errorMessage,
                        style = PNRedesignTypography.label,
                        color = colors.statusError
                    )
                }

                Spacer(modifier = Modifier.height(12.dp))

                // Hidden while a confirm runs, so a second scan cannot start a parallel confirm.
                if (!state.pairingConfirmInProgress) {
                    OutlinedButton(
                        onClick = {
                            val permission = Manifest.permission.CAMERA
                            when {
                                // The system dialog is launched only when the permission is
                                // missing. A denial just leaves the scanner closed.
                                ContextCompat.checkSelfPermission(context, permission) ==
                                        PackageManager.PERMISSION_GRANTED -> {
                                    showScanner = true
                                }
                                else -> {
                                    cameraPermissionLauncher.launch(permission)
                                }
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.outlinedButtonColors(
                            contentColor = colors.primaryCyan
                        ),
                        border = androidx.compose.foundation.BorderStroke(1.dp, colors.primaryCyan.copy(alpha = 0.4f))
                    ) {
                        Icon(
                            imageVector = Icons.Default.QrCodeScanner,
                            contentDescription = context.getString(R.string.pairing_scan_qr_code),
                            modifier = Modifier.size(20.dp)
                        )
                        Spacer(modifier = Modifier.size(8.dp))
                        Text(
                            text = context.getString(R.string.pairing_scan_qr_code),
                            style = PNRedesignTypography.label,
                            color = colors.primaryCyan
                        )
                    }
                    Spacer(modifier = Modifier.height(12.dp))
                }

                // Reopening the scanner allows another scan to be accepted.
                androidx.compose.runtime.LaunchedEffect(showScanner) {
                    // Only closing the scanner clears the guard. While it stays open, a code
                    // already taken blocks every later callback.
                    if (!showScanner) hasScanned = false
                }

                if (showScanner) {
                    QrScannerView(
                        onQrScanned = { code ->
                            if (hasScanned) return@QrScannerView
                            val isValidPairingCodeLength = code.length == 6 || code.length == 10 || code.length == 14
                            if (code.isBlank() || (!isValidPairingCodeLength && !code.startsWith("raldenor://"))) return@QrScannerView
                            hasScanned = true
                            showScanner = false
                            viewModel.onIntent(DevicesIntent.UpdatePairingConfirmCode(code))
                            if (!viewModel.state.value.pairingConfirmInProgress) {
                                // Reads the view model's current state at callback time rather
                                // than the value from the last recomposition, so a confirm started
                                // in the meantime is not sent twice. The code is stored first so
                                // the confirm uses it.
                                viewModel.onIntent(DevicesIntent.ConfirmPairing)
                            }
                        },
                        onError = { errorMessage ->
                            showScanner = false
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(280.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .border(1.dp, colors.primaryCyan.copy(alpha = 0.3f), RoundedCornerShape(12.dp))
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = context.getString(R.string.pairing_scan_qr_hint),
                        style = PNRedesignTypography.label,
                        color = colors.surfaceTextSecondary,
                        modifier = Modifier.padding(horizontal = 16.dp)
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                }

                Spacer(modifier = Modifier.height(24.dp))
            }
        }
    }
}

/**
 * The code is drawn as given, with no grouping or formatting. Wide letter spacing separates the
 * characters.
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
private fun QrCodeImage(content: String, size: Dp = 200.dp) {
    // Keyed on content, so a new pairing URI regenerates the bitmap. Encoding runs on
    // Dispatchers.Default, away from the main thread.
    val bitmap by produceState<Bitmap?>(initialValue = null, content) {
        value = withContext(Dispatchers.Default) {
            generateQrCodeBitmap(content)
        }
    }

    // While encoding runs, or if it failed, the value is null and nothing is drawn, so the layout
    // briefly has no image.
    bitmap?.let { bmp ->
        Image(
            bitmap = bmp.asImageBitmap(),
            contentDescription = "QR Code",
            modifier = Modifier.size(size)
        )
    }
}

/**
 * Renders a 320 by 320 black-and-white bitmap, or returns null on any exception, such as content
 * too long for a QR code. RGB_565 stores two bytes per pixel, which is enough for two colours: 320
 * × 320 × 2 = 204,800 bytes.
 */
internal fun generateQrCodeBitmap(content: String): Bitmap? {
    return try {
        val qrSize = 320
        val writer = QRCodeWriter()
        // Only the top-left qrSize by qrSize cells of the matrix are read below.
        val matrix = writer.encode(content, BarcodeFormat.QR_CODE, qrSize, qrSize)
        val bmp = Bitmap.createBitmap(qrSize, qrSize, Bitmap.Config.RGB_565)
        for (x in 0 until qrSize) {
            for (y in 0 until qrSize) {
                // This makes 102,400 setPixel calls per code, which is one reason the work runs
                // off the main thread.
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
 * text. The mapping mirrors the PairingFailed branch in DevicePairingScreen, and the two must
 * change together.
 */
internal fun resolvePairingErrorMessage(context: Context, key: String?): String {
    val resId = when (key) {
        "error_code_invalid" -> R.string.pairing_error_code_invalid
        "error_too_many_codes" -> R.string.pairing_error_too_many_codes
        "error_code_foreign_user" -> R.string.pairing_error_code_foreign_user
        "error_too_many_attempts" -> R.string.pairing_error_too_many_attempts
        "code_expired" -> R.string.pairing_error_code_invalid
        else -> R.string.pairing_error_generic
    }
    return context.getString(resId)
}

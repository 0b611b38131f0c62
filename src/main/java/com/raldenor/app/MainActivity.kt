/*
 * Hosts the whole Compose UI and turns every incoming intent into stored data or a navigation
 * request. onCreate sets up the splash screen, night mode, back behaviour, edge-to-edge drawing
 * and scrollbar suppression. It then runs the intent through a fixed chain of deep-link handlers,
 * which onNewIntent repeats for later intents; each handler either writes SharedPreferences or
 * calls MainActivityViewModel.navigateTo. A collector on session-expired events restarts the
 * activity in a cleared task. The composition reads state from both ViewModels and BannerManager
 * and hands it to raldeNorContent, and update downloads travel back from the UI through
 * UpdateDownloadHandler into handleApkDownload.
 */
package com.raldenor.app

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.core.content.ContextCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import com.raldenor.R
import com.raldenor.app.lifecycle.MessagingConnectionManager
import com.raldenor.app.navigation.Route
import com.raldenor.app.ui.InAppMessageViewModel
import com.raldenor.app.update.ApkDownloader
import com.raldenor.app.update.DownloadState
import com.raldenor.app.update.UpdateFailure
import com.raldenor.app.worker.SyncScheduler
import com.raldenor.core.common.R as CommonR
import com.raldenor.core.common.messaging.BannerManager
import com.raldenor.core.common.referral.PendingReferralStore
import com.raldenor.core.designsystem.haptic.LocalHapticEnabled
import com.raldenor.core.designsystem.theme.RaldeNorTheme
import com.raldenor.core.network.api.ReferralApi
import com.raldenor.feature.settings.UpdateDownloadHandler
import com.raldenor.shared.auth.install.InstallTokenExchangeService
import com.raldenor.shared.auth.session.AuthSessionCoordinator
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Hilt_MainActivity extends the class named in the annotation and performs field injection during
 * super.onCreate, so none of the lateinit fields below may be touched before that call.
 */
@AndroidEntryPoint(BaseActivity::class)
class MainActivity : Hilt_MainActivity() {

    /**
     * Supplies the DownloadState flow and the installer intent used by handleApkDownload.
     */
    @Inject
    lateinit var apkDownloader: ApkDownloader

    /**
     * pollPushNow is called on every onResume.
     */
    @Inject
    lateinit var syncScheduler: SyncScheduler

    @Inject
    lateinit var messagingConnectionManager: MessagingConnectionManager

    /**
     * Its sessionExpiredEvents flow drives the restart-with-cleared-task logic in onCreate.
     */
    @Inject
    lateinit var authSessionCoordinator: AuthSessionCoordinator

    /**
     * exchange(token) yields the four outcomes handled in handleInstallTokenDeepLink.
     */
    @Inject
    lateinit var installTokenExchangeService: InstallTokenExchangeService

    /**
     * Only used for matchInstall in attemptDeferredDeepLinkMatch.
     */
    @Inject
    lateinit var referralApi: ReferralApi

    // Shared ViewModel instances via property delegates
    internal val viewModel: MainActivityViewModel by viewModels()
    /**
     * Both ViewModels are scoped to this activity, created on first access and kept across
     * configuration changes.
     */
    internal val messageViewModel: InAppMessageViewModel by viewModels()

    /**
     * currentBanner is collected in the composition and passed down as bannerData.
     */
    @Inject
    lateinit var bannerManager: BannerManager

    /**
     * A counter whose value means nothing by itself; it only ever increases. The composition reads
     * it, so each bump in onConfigurationChanged invalidates it and makes isSystemInDarkTheme
     * re-evaluate. onConfigurationChanged is only delivered for changes this activity handles
     * without being recreated.
     */
    private val systemConfigVersion = mutableIntStateOf(0)

    /**
     * Registered as a property initializer because result launchers must be registered before the
     * activity reaches STARTED. The callback only reacts to a refusal.
     */
    private val notificationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (!granted) {
            showNotificationDeniedFeedback()
        }
    }

    /**
     * The order of steps matters: the splash screen goes before super.onCreate, the theme after
     * it, and the intent handlers before setContent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before super.onCreate so the splash screen is attached to this launch.
        installSplashScreen()

        // Follow the system dark/light mode
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

        // Hilt injection happens here, so the injected fields become usable only from this point
        // on.
        super.onCreate(savedInstanceState)

        // Back sends the task to the background instead of finishing the activity
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // The activity is not finished, so its state and ViewModels survive. Returning to
                // the app triggers onResume rather than onCreate.
                moveTaskToBack(true)
            }
        })

        // Replaces the splash theme the activity was launched with by the app theme before any
        // content is set.
        setTheme(R.style.Theme_RaldeNor)

        enableEdgeToEdge()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Turns off the scrim the system would draw behind the navigation bar, so edge-to-edge
            // content shows through.
            window.isNavigationBarContrastEnforced = false
        }
        // Remove system scrollbars globally
        val transparent = android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT)
        // The listener runs before every frame, not once. Each frame it walks the whole view tree,
        // so its cost grows with the number of views; views added later, such as WebViews, are
        // caught on the next frame.
        window.decorView.viewTreeObserver.addOnPreDrawListener {
            // A local recursive function; its recursion depth equals the depth of the view
            // hierarchy.
            fun disableScrollbars(view: android.view.View) {
                // Flags are only written when they are set, so frames after the first make no
                // setter calls.
                if (view.isVerticalScrollBarEnabled) view.isVerticalScrollBarEnabled = false
                if (view.isHorizontalScrollBarEnabled) view.isHorizontalScrollBarEnabled = false
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // On Q and later, a single shared transparent drawable also replaces the thumb
                    // and track, so nothing shows even if a view re-enables its scrollbar.
                    view.verticalScrollbarThumbDrawable = transparent
                    view.verticalScrollbarTrackDrawable = transparent
                }
                // Only ViewGroups have children to descend into; leaf views end the recursion.
                if (view is android.view.ViewGroup) {
                    for (i in 0 until view.childCount) disableScrollbars(view.getChildAt(i))
                }
            }
            disableScrollbars(window.decorView)
            // Returning true lets the pending draw proceed.
            true
        }

        // Runs before intent handling on every creation. It is not repeated in onNewIntent.
        requestNotificationPermission()
        handleOAuthCallback(intent)
        handleReferralIntent(intent)
        handleMessengerDeepLink(intent)
        handleSupportDeepLink(intent)
        handlePairingDeepLink(intent)
        // Passive login: exchange an inbound raldenor://install/<token> for a session.
        handleInstallTokenDeepLink(intent)
        // Runs last among the data handlers and ignores the hosts that have dedicated handlers.
        handleInternalDeepLink(intent)
        handleNavigateToExtra(intent)

        // Attempt deferred install attribution for first-time users
        attemptDeferredDeepLinkMatch()

        // Global session ended handler: restart MainActivity with a cleared back stack
        lifecycleScope.launch {
            // Collection runs in lifecycleScope until the activity is destroyed, so an expiry
            // while the app is in the background still restarts it.
            authSessionCoordinator.sessionExpiredEvents.collect { event ->
                Timber.d("Session ended: isManualLogout=${event.isManualLogout}")
                // Show the toast only when the session ended without a manual logout
                if (!event.isManualLogout) {
                     // Only an involuntary end such as expiry gets the toast; a manual logout
                     // restarts silently.
                     android.widget.Toast.makeText(
                         this@MainActivity,
                         getString(R.string.session_expired_toast),
                         android.widget.Toast.LENGTH_LONG
                     ).show()
                }
                // NEW_TASK combined with CLEAR_TASK discards the whole existing task, so the new
                // MainActivity starts with fresh ViewModels and no back stack.
                val intent = Intent(this@MainActivity, MainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }
                startActivity(intent)
                // Finishing destroys this instance, which also cancels this collector through
                // lifecycleScope.
                finish()
            }
        }

        // Composition reads every flow through collectAsState, so each emission recomposes the
        // parts that depend on it.
        setContent {
            val themeMode by viewModel.themeMode.collectAsState()
            val hapticEnabled by viewModel.isHapticEnabled.collectAsState()
            val startDestination by viewModel.startDestination.collectAsState()
            val navBadges by viewModel.navBadges.collectAsState()
            // Self userId for own-message detection
            val selfUserId = remember { viewModel.selfUserId }
            // Read so that configuration changes trigger a recomposition
            @Suppress("UNUSED_EXPRESSION")
            systemConfigVersion.intValue
            // Re-read on every recomposition, including the ones forced by systemConfigVersion.
            val systemDark = isSystemInDarkTheme()

            // Collect in-app messages from the shared message ViewModel
            val inAppMessages by messageViewModel.messages.collectAsState()
            // Observe BannerManager for timed banners
            val currentBanner by bannerManager.currentBanner.collectAsState()

            // Sync theme mode to AppCompatDelegate for system status bar management
            LaunchedEffect(themeMode) {
                // Keyed on themeMode, so it runs once per distinct mode. setDefaultNightMode
                // applies app-wide and may recreate started activities to apply a new mode.
                androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(
                    when (themeMode) {
                        com.raldenor.core.data.datastore.ThemeMode.LIGHT ->
                            androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO
                        com.raldenor.core.data.datastore.ThemeMode.DARK ->
                            androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES
                        com.raldenor.core.data.datastore.ThemeMode.SYSTEM ->
                            androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                    }
                )
            }

            // Recomputed only when the mode or the system setting changes. For example, SYSTEM
            // with a dark system gives true, while LIGHT gives false whatever the system says.
            val darkTheme = remember(themeMode, systemDark) {
                when (themeMode) {
                    com.raldenor.core.data.datastore.ThemeMode.SYSTEM -> systemDark
                    com.raldenor.core.data.datastore.ThemeMode.LIGHT -> false
                    com.raldenor.core.data.datastore.ThemeMode.DARK -> true
                }
            }

            // Remembered so the handler is not recreated on recomposition
            val updateDownloadHandler = remember {
                // A single instance survives recomposition; it simply forwards to
                // handleApkDownload on this activity.
                object : UpdateDownloadHandler {
                    override fun downloadAndInstall(url: String, versionName: String, expectedSizeBytes: Long?) {
                        handleApkDownload(url, versionName, expectedSizeBytes)
                    }
                }
            }

            // Provide the haptic toggle state to the whole content tree
            CompositionLocalProvider(
                LocalHapticEnabled provides hapticEnabled
            ) {
            // Sits inside the haptic provider, so the whole themed tree can read
            // LocalHapticEnabled.
            RaldeNorTheme(
                darkTheme = darkTheme,
            ) {
                    // Receives the activity itself along with all collected state; it owns
                    // everything drawn below this point.
                    raldeNorContent(
                        activity = this@MainActivity,
                        updateDownloadHandler = updateDownloadHandler,
                        selfUserId = selfUserId,
                        startDestination = startDestination,
                        themeMode = themeMode,
                        navBadges = navBadges,
                        bannerData = currentBanner,
                        messages = inAppMessages,
                    )
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Any increment works, since only the change of value matters to the composition reading
        // it.
        systemConfigVersion.intValue = systemConfigVersion.intValue + 1
    }

    /**
     * Refresh banner when user returns to app.
     * New notifications may have arrived while in background.
     */
    override fun onResume() {
        // Runs on every resume, including the first one after onCreate and each return from
        // moveTaskToBack.
        super.onResume()
        messageViewModel.refresh()
        // Poll immediately on foreground return
        syncScheduler.pollPushNow()
        viewModel.checkNodeAutoStartOnResume()
    }

    /**
     * Receives intents delivered to the existing instance. It repeats the deep-link chain but not
     * the permission prompt or the deferred install match.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        intent?.let {
            // Makes getIntent return the newest intent for any later reader.
            setIntent(it)
            handleOAuthCallback(it)
            handleReferralIntent(it)
            handleMessengerDeepLink(it)
            handleSupportDeepLink(it)
            handlePairingDeepLink(it)
            handleInstallTokenDeepLink(it)
            handleInternalDeepLink(it)
            handleNavigateToExtra(it)
        }
    }

    /**
     * Open the screen named by the "navigate_to" extra (UpdateCheckWorker's notification sends
     * "settings").
     */
    private fun handleNavigateToExtra(intent: Intent) {
        // Only the exact value "settings" triggers navigation; any other value or a missing extra
        // is ignored.
        if (intent.getStringExtra("navigate_to") == "settings") {
            viewModel.navigateTo(Route.Settings.path)
        }
    }

    /**
     * Handle raldenor://install/<token> by exchanging the token for a session.
     * Users that need 2FA and failed exchanges get a toast.
     */
    private fun handleInstallTokenDeepLink(intent: Intent) {
        val uri = intent.data ?: return
        if (uri.scheme != "raldenor" || uri.host != "install") return
        val token = uri.path
            ?.removePrefix("/")
            ?.trimEnd('/')
            ?.takeIf { it.length in 12..64 && it.matches(Regex("[A-Za-z0-9_-]+")) }
            ?: return
        // Only the token's length goes to the log, never the token itself.
        Timber.i("install_token deep link received (length=${token.length})")
        // lifecycleScope runs on the main thread, so the toasts and startActivity calls below need
        // no thread switch. The coroutine is cancelled if the activity is destroyed.
        lifecycleScope.launch {
            try {
                when (val outcome = installTokenExchangeService.exchange(token)) {
                    is InstallTokenExchangeService.Outcome.LoggedIn -> {
                        Timber.i("install_token: autologin success")
                        // Restart MainActivity so it starts with the new session
                        val restartIntent = Intent(this@MainActivity, MainActivity::class.java).apply {
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        }
                        startActivity(restartIntent)
                        finish()
                    }
                    is InstallTokenExchangeService.Outcome.Requires2FA -> {
                        Timber.i("install_token: 2FA required for user=${outcome.userId}")
                        // The user id is written asynchronously with apply into its own
                        // preferences file; nothing further happens here apart from the toast.
                        getSharedPreferences("install_token_2fa", Context.MODE_PRIVATE)
                            .edit()
                            .putString("pending_user_id", outcome.userId)
                            .putLong("", System.currentTimeMillis())
                            .apply()
                        Toast.makeText(
                            this@MainActivity,
                            getString(CommonR.string.install_token_2fa_required),
                            Toast.LENGTH_LONG,
                        ).show()
                    }
                    is InstallTokenExchangeService.Outcome.AlreadyAuthenticated -> {
                        // No feedback to the user; the existing session is left untouched.
                        Timber.d("install_token: skipped — user already authenticated")
                    }
                    is InstallTokenExchangeService.Outcome.Failed -> {
                        // Only the error's message is logged; the user gets a generic toast.
                        Timber.w("install_token exchange failed: ${outcome.error.message}")
                        Toast.makeText(
                            this@MainActivity,
                            getString(CommonR.string.install_token_exchange_failed),
                            Toast.LENGTH_LONG,
                        ).show()
                    }
                }
            } catch (e: Exception) {
                // An exception thrown by the exchange is only logged, and the user gets no toast
                // in that case.
                Timber.e(e, "install_token exchange threw")
            }
        }
    }

    /**
     * Request POST_NOTIFICATIONS permission on Android 13+ if not already granted.
     * Uses an "asked" flag to only prompt once.
     */
    private fun requestNotificationPermission() {
        // Before Android 13 notifications need no runtime permission, so there is nothing to ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
            == PackageManager.PERMISSION_GRANTED
        ) return

        // The flag is written before any dialog appears, so a prompt dismissed by killing the app
        // is never shown again.
        val prefs = getSharedPreferences("pn_prefs", Context.MODE_PRIVATE)
        if (prefs.getBoolean("notification_permission_asked", false)) return

        // Mark as asked so we never prompt again
        prefs.edit().putBoolean("notification_permission_asked", true).apply()

        // True when the user has refused once before without blocking further requests. An
        // explanation dialog then comes first, and Cancel leaves the permission unrequested for
        // good.
        if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
            AlertDialog.Builder(this)
                .setTitle(getString(R.string.notif_permission_rationale_title))
                .setMessage(getString(R.string.notif_permission_rationale))
                .setPositiveButton(getString(CommonR.string.common_ok)) { _, _ ->
                    notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
                .setNegativeButton(getString(CommonR.string.common_cancel), null)
                .show()
        } else {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    private fun showNotificationDeniedFeedback() {
        // Only reached from the permission result, so only on Android 13 and later. The button
        // opens this app's notification settings page.
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.notif_permission_denied))
            .setPositiveButton(getString(R.string.notif_permission_settings)) { _, _ ->
                val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                    putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                }
                startActivity(intent)
            }
            .setNegativeButton(getString(CommonR.string.common_cancel), null)
            .show()
    }

    /**
     * Handle OAuth callback deep link raldenor://oauth/<provider>/...?code=...
     *
     * Stores provider/code/state in SharedPreferences.
     */
    private fun handleOAuthCallback(intent: Intent) {
        val uri = intent.data ?: return
        if (uri.scheme != "raldenor" || uri.host != "oauth") return

        val path = uri.path ?: return
        val provider = when {
            path.startsWith("/yandex/") -> "yandex"
            path.startsWith("/github/") -> "github"
            else -> return
        }

        val code = uri.getQueryParameter("code") ?: return
        val state = uri.getQueryParameter("state") ?: ""

        // Holds a single slot, so each callback overwrites the previous one. The timestamp records
        // when it arrived.
        getSharedPreferences("oauth_callback", Context.MODE_PRIVATE).edit()
            .putString("provider", provider)
            .putString("code", code)
            .putString("state", state)
            .putLong("timestamp", System.currentTimeMillis())
            .apply()
    }

    /**
     * Handle referral deep link: raldenor://join?ref=CODE.
     * Also handles HTTPS referral links by taking the code from the path.
     */
    private fun handleReferralIntent(intent: Intent) {
        val uri = intent.data ?: return
        val refCode: String? = when {
            uri.scheme == "raldenor" && uri.host == "join" ->
                uri.getQueryParameter("ref")
            uri.host == "links.example" && uri.path?.startsWith("/r/") == true ->
                uri.path?.removePrefix("/r/")?.takeIf { it.isNotEmpty() }
            else -> null
        }
        if (refCode != null) {
            // The code is wrapped in a one-element list. A failed capture is only logged, and the
            // intent is otherwise unaffected.
            val stored = PendingReferralStore.from(this).capture(listOf(refCode))
            if (stored.isFailure) {
                Timber.w("Referral context was not changed: local storage or owner unavailable")
            }
        }
    }

    /**
     * Deferred install attribution.
     * On first launch after install, try matching a pending deep link
     * via device fingerprint against the referral API.
     */
    private fun attemptDeferredDeepLinkMatch() {
        // Skips the match when the store cannot be read, when it already holds candidates, or when
        // a match was already attempted.
        val prefs = getSharedPreferences("referral", Context.MODE_PRIVATE)
        val pending = PendingReferralStore.from(this).read().getOrElse { return }
        if (pending.candidates.isNotEmpty()) return
        if (prefs.getBoolean("match_install_attempted", false)) return
        // Set before the request starts, so a second launch during the request does not repeat it.
        // A non-successful response or a blank code leaves the flag set; only a thrown exception
        // clears it again.
        prefs.edit().putBoolean("match_install_attempted", true).apply()

        // Runs on the IO dispatcher, so the fingerprint, the network call and the store writes all
        // happen off the main thread.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // Built on the IO thread from display, locale, time-zone and processor data.
                val fingerprint = buildDeviceFingerprint()
                val response = referralApi.matchInstall(
                    com.raldenor.core.network.model.referral.MatchInstallRequest(fingerprint)
                )
                if (response.isSuccessful) {
                    val code = response.body()?.referralCode
                    if (!code.isNullOrBlank()) {
                        val stored = PendingReferralStore.from(this@MainActivity).capture(listOf(code))
                        if (stored.isFailure) {
                            Timber.w("Deferred referral context was not changed")
                        }
                    }
                }
            } catch (e: Exception) {
                Timber.w(e, "Deferred deep link match failed")
                // Allow retry on next launch
                prefs.edit().putBoolean("match_install_attempted", false).apply()
            }
        }
    }

    /**
     * Build a device fingerprint string for deferred deep link matching.
     */
    private fun buildDeviceFingerprint(): String {
        // getRealMetrics reports the full display size, including areas covered by system bars.
        val display = android.util.DisplayMetrics()
        @Suppress("DEPRECATION")
        windowManager.defaultDisplay.getRealMetrics(display)
        // Converts milliseconds to minutes and flips the sign, as JavaScript's getTimezoneOffset
        // does. For example, UTC+3 gives 10800000 ms, which becomes 180 and then -180.
        val tzOffset = -(java.util.TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000)
        val language = java.util.Locale.getDefault().toLanguageTag()
        // Width and height go through browserScreenPixels together with the display density before
        // hashing.
        return DeviceFingerprint.hash(
            language = language,
            width = DeviceFingerprint.browserScreenPixels(display.widthPixels, display.density),
            height = DeviceFingerprint.browserScreenPixels(display.heightPixels, display.density),
            timezoneOffsetMinutes = tzOffset,
            cores = Runtime.getRuntime().availableProcessors(),
        )
    }

    /**
     * Handle deep link for messenger conversations.
     * Expected: raldenor://messenger/chat/{conversationId} or raldenor://messenger/requests
     */
    private fun handleMessengerDeepLink(intent: Intent) {
        val uri = intent.data ?: return
        if (uri.scheme != "raldenor" || uri.host != "messenger") return

        val path = uri.path ?: return
        if (path.startsWith("/chat/")) {
            val conversationId = path.removePrefix("/chat/").trimEnd('/')
            if (conversationId.isNotBlank()) {
                viewModel.navigateTo("inbox?filter=all&conversation_id=${Uri.encode(conversationId)}")
            }
        } else if (path == "/requests" || path == "/requests/") {
            viewModel.navigateTo("inbox?filter=requests")
        }
    }

    /**
     * Handle QR pairing deep link:
     * raldenor://pair?code=NNNNNN
     */
    private fun handlePairingDeepLink(intent: Intent) {
        // Keeps only digits and at most six of them. For example, 12-34-56 becomes 123456 and is
        // accepted, 1234567 is cut to 123456, and 12345 is too short and ignored.
        val uri = intent.data ?: return
        if (uri.scheme != "raldenor" || uri.host != "pair") return
        val code = uri.getQueryParameter("code")
            ?.filter(Char::isDigit)
            ?.take(6)
            ?: return
        if (code.length == 6) {
            viewModel.navigateTo(Route.DevicePairing.createPath(code))
        }
    }

    /**
     * Handle deep link for support tickets.
     * Expected: raldenor://support/ticket/{ticketId}
     * Navigates to the Support screen via MainActivityViewModel.navigateTo().
     */
    private fun handleSupportDeepLink(intent: Intent) {
        // A ticket path with a blank id does nothing. Any other path, including none at all, opens
        // the support screen.
        val uri = intent.data ?: return
        if (uri.scheme != "raldenor" || uri.host != "support") return

        val path = uri.path
        if (path != null && path.startsWith("/ticket/")) {
            val ticketId = path.removePrefix("/ticket/").trimEnd('/')
            if (ticketId.isNotBlank()) {
                viewModel.navigateTo("support/chat/${Uri.encode(ticketId)}")
            }
        } else {
            // Fallback: just navigate to support
            viewModel.navigateTo("support")
        }
    }

    /**
     * Open an action URL: raldenor:// deep links, web and market links, or internal routes.
     */
    internal fun handleActionUrl(url: String?) {
        if (url.isNullOrBlank()) return
        try {
            when {
                url.startsWith("raldenor://") -> handleDeepLink(url)
                url.startsWith("http://") || url.startsWith("https://") -> {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(intent)
                }
                url.startsWith("market://") -> {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(intent)
                }
                else -> handleInternalRoute(url)
            }
        } catch (_: Exception) {
            // Silently fail — the URL may be invalid
        }
    }

    /**
     * Resolve a raldenor:// deep link to an internal route.
     */
    private fun handleDeepLink(url: String) {
        // The parsed Uri is passed on so route handling can read query values such as tab or
        // conversation_id.
        val uri = Uri.parse(url)
        val route = internalRouteFromUri(uri) ?: return
        handleInternalRoute(route, uri)
    }

    /**
     * Route raldenor:// links whose host is not handled by a dedicated handler.
     */
    private fun handleInternalDeepLink(intent: Intent) {
        // install links are not in the skip set, so they reach this point too; their route
        // install/<token> matches nothing and nothing happens.
        val uri = intent.data ?: return
        if (uri.scheme != "raldenor") return
        if (uri.host in setOf("join", "oauth", "messenger", "support", "pair")) return
        val route = internalRouteFromUri(uri) ?: return
        handleInternalRoute(route, uri)
    }

    private fun internalRouteFromUri(uri: Uri): String? {
        if (uri.scheme != "raldenor") return null
        val host = uri.host?.takeIf { it.isNotBlank() } ?: return null
        val path = uri.path.orEmpty().trim('/').takeIf { it.isNotBlank() }
        return if (path == null) host else "$host/$path"
    }

    /**
     * Matching uses the lowercased copy, while ids are taken from the original so their case is
     * kept.
     */
    private fun handleInternalRoute(rawRoute: String, uri: Uri? = null) {
        val route = rawRoute.trim().trimStart('/')
        val normalizedRoute = route.lowercase()

        // The id is the first segment after chat/. A blank id falls through to the exact matches
        // below, where chat/ matches nothing.
        if (normalizedRoute.startsWith("chat/")) {
            val conversationId = route.substringAfter("chat/").substringBefore("/")
            if (conversationId.isNotBlank()) {
                viewModel.navigateTo("inbox?filter=all&conversation_id=${Uri.encode(conversationId)}")
                return
            }
        }
        if (normalizedRoute.startsWith("messenger/chat/")) {
            val conversationId = route.substringAfter("messenger/chat/").substringBefore("/")
            if (conversationId.isNotBlank()) {
                viewModel.navigateTo("inbox?filter=all&conversation_id=${Uri.encode(conversationId)}")
                return
            }
        }
        // Example: tab=EARN gives the Referral path with ?tab=EARN; without a tab the path gets
        // tab=DASHBOARD.
        if (normalizedRoute == "referral") {
            val tab = uri?.getQueryParameter("tab")?.takeIf { it.isNotBlank() }
            val target = if (tab != null) "${Route.Referral.path}?tab=${Uri.encode(tab)}" else "${Route.Referral.path}?tab=DASHBOARD"
            viewModel.navigateTo(target)
            return
        }

        // Example: investor/positions/42/renew gives the position id 42, passed as
        // renew_position_id.
        if (normalizedRoute.startsWith("investor/positions/") && normalizedRoute.endsWith("/renew")) {
            val positionId = route
                .removePrefix("investor/positions/")
                .removeSuffix("/renew")
                .substringBefore("/")
                .takeIf { it.isNotBlank() }
            if (positionId != null) {
                viewModel.navigateTo("${Route.InvestorCabinet.path}?renew_position_id=${Uri.encode(positionId)}")
                return
            }
        }

        // Exact matches on the lowercased route; for chat, messenger and inbox a conversation_id
        // query value opens that chat directly.
        val target = when (normalizedRoute) {
            // A banner's inbox link names its conversation: that chat opens, as chat/<id> links do.
            "chat", "messenger", "inbox" -> uri?.getQueryParameter("conversation_id")?.takeIf { it.isNotBlank() }
                ?.let { "inbox?filter=all&conversation_id=${Uri.encode(it)}" } ?: Route.Inbox.path
            "wallet" -> Route.Wallet.path
            "topup" -> Route.Topup.path
            "marketplace" -> Route.Marketplace.path
            "advertiser" -> Route.AdvertiserCabinet.path
            "investor", "investor/dashboard", "investor_cabinet" -> Route.InvestorCabinet.path
            "provider", "dashboard" -> Route.Dashboard.path
            "resource-allocation" -> Route.ResourceAllocation.path
            "customer" -> Route.CustomerCabinet.path
            "settings" -> Route.Settings.path
            "referral" -> Route.Referral.path
            "support" -> Route.Support.path
            "amm-proof" -> Route.AmmProof.path
            "amm-proof/autorun" -> "${Route.AmmProof.path}/autorun"
            "arbitrage" -> Route.Arbitrage.path
            "profile" -> Route.Profile.path
            else -> null
        }
        // Routes matching none of the cases are dropped without feedback.
        if (target != null) {
            viewModel.navigateTo(target)
        }
    }

    /**
     * Handle APK download via ApkDownloader.
     */
    internal fun handleApkDownload(url: String, versionName: String, expectedSizeBytes: Long?) {
        // Show immediate feedback for download starting
        Toast.makeText(
            this@MainActivity,
            getString(CommonR.string.update_downloading),
            Toast.LENGTH_SHORT,
        ).show()

        // Each call launches its own collection, which lifecycleScope cancels when the activity is
        // destroyed.
        lifecycleScope.launch {
            apkDownloader.downloadApk(url, versionName, expectedSizeBytes).collect { state ->
                when (state) {
                    is DownloadState.Idle, is DownloadState.Downloading -> {
                        // Nothing to do while idle or downloading
                    }
                    is DownloadState.Completed -> {
                        // withResumed suspends until the activity is resumed, so a download
                        // finishing in the background launches the installer when the user
                        // returns.
                        val intent = apkDownloader.createInstallIntent(state.uri)
                        // Defer the installer launch until the activity is resumed
                        lifecycle.withResumed { startActivity(intent) }
                    }
                    is DownloadState.Failed -> {
                        // Map the failure reason to a localized string resource
                        val errorMsg = when (state.reason) {
                            UpdateFailure.NETWORK -> getString(CommonR.string.error_network)
                            UpdateFailure.SERVER -> getString(CommonR.string.error_server)
                            // An integrity failure shows the same message as a server failure.
                            UpdateFailure.INTEGRITY -> getString(CommonR.string.error_server)
                        }
                        // Defer the error toast until the activity is resumed as well
                        lifecycle.withResumed {
                            // Also deferred until resumed, so the toast is not shown while the app
                            // is in the background.
                            Toast.makeText(
                                this@MainActivity,
                                getString(CommonR.string.update_download_failed, errorMsg),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
            }
        }
    }
}

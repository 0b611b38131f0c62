package com.raldenor.feature.validatorcabinet

import android.app.Application
import android.security.keystore.KeyGenParameterSpec
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raldenor.app.MainActivity
import com.raldenor.core.data.datastore.NodeMode
import com.raldenor.feature.JobSession
import com.raldenor.feature.JobSession.vm
import com.raldenor.feature.JobSession.waitFor
import com.raldenor.feature.auth.roleselection.RoleSelectionIntent
import com.raldenor.feature.auth.roleselection.RoleSelectionViewModel
import com.raldenor.feature.onboarding.OnboardingIntent
import com.raldenor.feature.onboarding.OnboardingViewModel
import com.raldenor.feature.validatorcabinet.ValidatorCabinetIntent as I
import com.raldenor.testing.TestBackend
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Validator cabinet (jobs C1, J1-J3) from MainActivity against the stand-in. */
@RunWith(AndroidJUnit4::class)
class ValidatorCabinetJobsTest {
    companion object { @BeforeClass @JvmStatic fun backend() { TestBackend.server } }
    @get:Rule val compose = createEmptyComposeRule()
    private val ctx = ApplicationProvider.getApplicationContext<Application>()

    @Test fun opens() {
        JobSession.signedIn(JobSession.newAccount()).use { sc ->
            sc.vm<OnboardingViewModel>().onIntent(OnboardingIntent.SkipClicked)
            val roles = sc.vm<RoleSelectionViewModel>()
            roles.onIntent(RoleSelectionIntent.RoleTapped(NodeMode.VALIDATOR))
            JobSession.waitFor { !roles.state.value.isLoading }
            assertNull(roles.state.value.syncError)
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            for (id in listOf(R.string.validator_top_up_label)) compose.waitUntil(10_000) { compose.onAllNodesWithText(ctx.getString(id)).fetchSemanticsNodes().isNotEmpty() }
        }
    }

    /** J1: a node connected for a chain is listed and counted online; disconnected, it is gone. Balances load. */
    @Test fun connectsAndDisconnectsNode() {
        JobSession.signedIn(JobSession.newAccount()).use { sc ->
            val vm = sc.vm<ValidatorCabinetViewModel>()
            waitFor { vm.state.value.validatorBlockchains.isNotEmpty() && !vm.state.value.isBalanceLoading }
            assertNull(vm.state.value.error)
            val chain = vm.state.value.validatorBlockchains.first().id
            vm.onIntent(I.ConnectNode(chain))
            waitFor { vm.state.value.validatorNodes.map { it.blockchainId } == listOf(chain) }
            assertEquals(1, vm.state.value.validatorOnlineNodes)
            vm.onIntent(I.DisconnectNode(chain))
            waitFor { vm.state.value.validatorNodes.isEmpty() }
            assertEquals(0, vm.state.value.validatorOnlineNodes)
        }
    }

    /** J3: auto-update and storage limit (clamped to 10..500 GB) are saved and read back by a new cabinet. */
    @Test fun settingsAreKept() {
        JobSession.signedIn(JobSession.newAccount()).use { sc ->
            val vm = sc.vm<ValidatorCabinetViewModel>()
            vm.onIntent(I.OpenSettings)
            vm.onIntent(I.UpdateSettingsStorageLimit(900))
            assertEquals(500, vm.state.value.settingsStorageLimitGb)
            vm.onIntent(I.UpdateSettingsStorageLimit(120))
            vm.onIntent(I.UpdateSettingsAutoUpdate(false))
            vm.onIntent(I.SaveSettings)
            waitFor { !vm.state.value.isSettingsOpen }
        }
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            val vm = sc.vm<ValidatorCabinetViewModel>()
            waitFor { vm.state.value.settingsStorageLimitGb == 120 && !vm.state.value.settingsAutoUpdateEnabled }
        }
    }

    /** J2: opting in to storage starts the ledger node service, which runs in the foreground and beats; opting out stops it. */
    @Test fun ledgerOptInRunsNodeService() {
        Security.addProvider(SoftAndroidKeyStore)
        val service = DistributedLedgerNodeService::class.java.name
        JobSession.signedIn(JobSession.newAccount()).use { sc ->
            val vm = sc.vm<ValidatorCabinetViewModel>()
            waitFor { !vm.state.value.isDistributedLedgerLoading }
            vm.onIntent(I.UpdateDistributedLedgerStorage(true))
            waitFor { vm.state.value.distributedLedgerProfile?.storageOptIn == true && !vm.state.value.isDistributedLedgerLoading }
            assertFalse(vm.state.value.distributedLedgerError)
            val started = generateSequence { shadowOf(ctx).nextStartedService }.toList()
            assertEquals(service, started.last().component?.className)
            val beat = vm.state.value.distributedLedgerProfile!!.lastHeartbeatAt
            val run = Robolectric.buildService(DistributedLedgerNodeService::class.java, started.last()).create().startCommand(0, 1)
            assertNotNull(shadowOf(run.get()).lastForegroundNotification)
            // The service's cycle sends the node's heartbeat to the backend.
            waitFor {
                if (!vm.state.value.isDistributedLedgerLoading) vm.onIntent(I.RefreshDistributedLedger)
                vm.state.value.distributedLedgerProfile?.lastHeartbeatAt != beat
            }
            run.destroy()
            generateSequence { shadowOf(ctx).nextStoppedService }.toList()
            vm.onIntent(I.UpdateDistributedLedgerStorage(false))
            waitFor { vm.state.value.distributedLedgerProfile?.storageOptIn == false }
            assertEquals(service, shadowOf(ctx).nextStoppedService?.component?.className)
        }
        Security.removeProvider(SoftAndroidKeyStore.name)
    }

    /** Robolectric has no AndroidKeyStore: a software one (AES keys in memory) stands in for the platform's. */
    private object SoftAndroidKeyStore : Provider("AndroidKeyStore", "1.0", "software AndroidKeyStore for tests") {
        private fun readResolve(): Any = SoftAndroidKeyStore
        val held = HashMap<String, Key>()
        init {
            putService(object : Service(this, "KeyStore", "AndroidKeyStore", "x", null, null) { override fun newInstance(p: Any?) = Store() })
            putService(object : Service(this, "KeyGenerator", "AES", "x", null, null) { override fun newInstance(p: Any?) = Gen() })
        }
        class Gen : KeyGeneratorSpi() {
            private var alias = ""; private var size = 256
            override fun engineInit(random: SecureRandom?) = Unit
            override fun engineInit(keysize: Int, random: SecureRandom?) { size = keysize }
            override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
                (params as KeyGenParameterSpec).let { alias = it.keystoreAlias; size = it.keySize }
            }
            override fun engineGenerateKey(): SecretKey = KeyGenerator.getInstance("AES").apply { init(size) }.generateKey().also { held[alias] = it }
        }
        class Store : KeyStoreSpi() {
            override fun engineGetKey(alias: String, password: CharArray?) = held[alias]
            override fun engineGetCertificateChain(alias: String?) = null
            override fun engineGetCertificate(alias: String?) = null
            override fun engineGetCreationDate(alias: String?) = null
            override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out java.security.cert.Certificate>?) { held[alias] = key }
            override fun engineSetKeyEntry(alias: String?, key: ByteArray?, chain: Array<out java.security.cert.Certificate>?) = throw UnsupportedOperationException()
            override fun engineSetCertificateEntry(alias: String?, cert: java.security.cert.Certificate?) = throw UnsupportedOperationException()
            override fun engineDeleteEntry(alias: String) { held.remove(alias) }
            override fun engineAliases() = Collections.enumeration(held.keys.toList())
            override fun engineContainsAlias(alias: String) = alias in held
            override fun engineSize() = held.size
            override fun engineIsKeyEntry(alias: String) = alias in held
            override fun engineIsCertificateEntry(alias: String?) = false
            override fun engineGetCertificateAlias(cert: java.security.cert.Certificate?) = null
            override fun engineStore(stream: java.io.OutputStream?, password: CharArray?) = Unit
            override fun engineLoad(stream: java.io.InputStream?, password: CharArray?) = Unit
        }
    }
}

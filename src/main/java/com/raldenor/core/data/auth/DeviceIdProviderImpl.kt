/*
 * Gives the network layer a stable device identity and a keystore-held signing key. Device ID and
 * name are worked out once from system settings and Build fields, then saved in
 * SecurityPreferences, so later calls return the stored value. The admin EC key pair lives in the
 * Android keystore under one fixed alias. getAdminKeyId and signAdminPayload create it on demand
 * through ensureAdminKey, but the public-key and certificate getters do not, so
 * getAdminPublicKeyBase64 throws until one of those has run.
 */
package com.raldenor.core.data.auth

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import com.raldenor.core.data.datastore.SecurityPreferences
import com.raldenor.core.network.auth.DeviceIdProvider
import dagger.hilt.android.qualifiers.ApplicationContext
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class DeviceIdProviderImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val securityPreferences: SecurityPreferences
) : DeviceIdProvider {

    override fun getDeviceId(): String {
        // A saved ID always wins, so later changes to ANDROID_ID do not change the returned value.
        securityPreferences.getDeviceId()?.let { return it }

        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        // A null or blank ANDROID_ID falls back to a random UUID, which is stable only because it
        // is saved next.
        val newId = if (androidId.isNullOrBlank()) UUID.randomUUID().toString() else androidId

        securityPreferences.saveDeviceId(newId)
        return newId
    }

    override fun getDeviceName(): String {
        securityPreferences.getDeviceName()?.let { return it }

        val manufacturer = Build.MANUFACTURER?.trim().orEmpty()
        val model = Build.MODEL?.trim().orEmpty()

        // Blank parts are dropped so no stray spaces appear; if both parts are blank the name
        // becomes "Android Device".
        val name = listOf(manufacturer, model)
            .filter { it.isNotBlank() }
            .joinToString(" ")
            .ifBlank { "Android Device" }

        securityPreferences.saveDeviceName(name)
        return name
    }

    override fun getDeviceFingerprint(): String {
        // Not cached, and a null fingerprint yields an empty string.
        return Build.FINGERPRINT?.trim().orEmpty()
    }

    override fun getAdminKeyId(): String {
        ensureAdminKey()
        return ADMIN_KEY_ALIAS
    }

    override fun getAdminPublicKeyBase64(): String {
        val cert = getKeyStore().getCertificate(ADMIN_KEY_ALIAS)
            ?: throw IllegalArgumentException("Admin key certificate not found")
        return Base64.encodeToString(cert.publicKey.encoded, Base64.NO_WRAP)
    }

    override fun getAdminCertificateChainBase64(): List<String> {
        val keyStore = getKeyStore()
        val chain = keyStore.getCertificateChain(ADMIN_KEY_ALIAS)
        // The full chain is preferred, then the single certificate, then an empty list if the
        // alias does not exist yet.
        if (chain?.isNotEmpty() == true) {
            return chain.map { Base64.encodeToString(it.encoded, Base64.NO_WRAP) }
        }

        val cert = keyStore.getCertificate(ADMIN_KEY_ALIAS)
        return if (cert != null) {
            listOf(Base64.encodeToString(cert.encoded, Base64.NO_WRAP))
        } else {
            emptyList()
        }
    }

    override fun signAdminPayload(payload: String): String {
        ensureAdminKey()
        // Keystore entries have no password, hence the null.
        val privateKey = getKeyStore().getKey(ADMIN_KEY_ALIAS, null)
            ?: throw IllegalArgumentException("Admin private key not found")

        val signature = Signature.getInstance("SHA256withECDSA")
        // The cast holds because ensureAdminKey creates this alias as an EC key pair.
        signature.initSign(privateKey as PrivateKey)
        signature.update(payload.toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP)
    }

    private fun ensureAdminKey() {
        val keyStore = getKeyStore()
        // An existing key is reused, so the pair is made only once per alias.
        if (keyStore.containsAlias(ADMIN_KEY_ALIAS)) return

        val keyPairGenerator = KeyPairGenerator.getInstance(
            KeyProperties.KEY_ALGORITHM_EC,
            KEYSTORE_PROVIDER
        )

        // A P-256 key for signing and verifying, usable without the user authenticating.
        val spec = KeyGenParameterSpec.Builder(
            ADMIN_KEY_ALIAS,
            KeyProperties.PURPOSE_SIGN or KeyProperties.PURPOSE_VERIFY
        )
            .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
            .setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1"))
            .setUserAuthenticationRequired(false)
            .build()

        keyPairGenerator.initialize(spec)
        // The pair is stored under the alias as it is generated, so the returned value is not
        // kept.
        keyPairGenerator.generateKeyPair()
    }

    private fun getKeyStore(): KeyStore {
        // load(null) must be called before the AndroidKeyStore instance can be read.
        return KeyStore.getInstance(KEYSTORE_PROVIDER).apply { load(null) }
    }

    companion object {
        private const val ADMIN_KEY_ALIAS = "pn_admin_device_key_v1"
        private const val KEYSTORE_PROVIDER = "AndroidKeyStore"
    }
}

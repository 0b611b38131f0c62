/*
 * Maintains this device's Ed25519 node identity and builds the profile request that describes the
 * device. The key pair is created on first need with BouncyCastle. The raw public key is stored in
 * Base64, and the PKCS#8 private key is stored AES-GCM encrypted under an Android Keystore key;
 * both sit in one private preferences file. buildProfileRequest and sign both reach
 * getOrCreatePublicKeyBase64, so whichever runs first creates the identity. Both are synchronized
 * on the singleton, so two callers can't generate competing key pairs.
 */
package com.raldenor.feature.validatorcabinet

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.BatteryManager
import android.os.StatFs
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import com.raldenor.core.network.auth.DeviceIdProvider
import com.raldenor.core.network.model.validator.DistributedLedgerProfileRequest
import dagger.hilt.android.qualifiers.ApplicationContext
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.MessageDigest
import java.security.Signature
import java.security.spec.PKCS8EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.ranges.coerceAtLeast
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters
import org.bouncycastle.jce.provider.BouncyCastleProvider

@Singleton
class DistributedLedgerNodeIdentity @Inject constructor(
    @ApplicationContext private val context: Context,
    private val deviceIdProvider: DeviceIdProvider
) {
    private val preferences: SharedPreferences by lazy {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Hashes the provider's device id with SHA-256 and keeps 16 of the 32 bytes as lowercase hex.
     * The result is "android:" plus 32 characters, and the raw id is not included.
     */
    fun deviceRef(): String {
        val digest = MessageDigest.getInstance("SHA-256")
            .digest(deviceIdProvider.getDeviceId().toByteArray(Charsets.UTF_8))
        return "android:" + digest.take(16).joinToString("") { "%02x".format(it) }
    }

    @Synchronized
    fun buildProfileRequest(
        validationOptIn: Boolean,
        storageOptIn: Boolean,
        storageLimitGb: Int
    ): DistributedLedgerProfileRequest {
        // When both opt-ins are off, no key is created and the field is left empty.
        val publicKey = if (validationOptIn || storageOptIn) {
            getOrCreatePublicKeyBase64()
        } else {
            ""
        }
        val stats = StatFs(context.filesDir.absolutePath)
        val availableStorageBytes = stats.availableBytes.coerceAtLeast(0L)
        // The limit is converted from GiB and capped by free space: a limit of 10 with 4 GiB free
        // offers 4 GiB, and a negative limit offers 0.
        val offeredStorageBytes = if (storageOptIn) {
            (storageLimitGb.coerceAtLeast(0).toLong() * GIB).coerceAtMost(availableStorageBytes)
        } else {
            0L
        }
        val batteryTrust = batteryTelemetry()
        val connectivityManager = context.getSystemService(ConnectivityManager::class.java)

        return DistributedLedgerProfileRequest(
            deviceRef = deviceRef(),
            nodeClass = "phone",
            validationOptIn = validationOptIn,
            storageOptIn = storageOptIn,
            publicKeyBase64 = publicKey,
            requestedStorageBytes = offeredStorageBytes,
            availableStorageBytes = availableStorageBytes,
            batteryPercent = batteryTrust.first,
            charging = batteryTrust.second,
            meteredNetwork = connectivityManager?.isActiveNetworkMetered ?: true
        )
    }

    @Synchronized
    fun sign(payload: ByteArray): String {
        // An empty payload fails with IllegalArgumentException before any key work starts.
        require(payload.isNotEmpty()) { "distributed ledger signing payload is empty" }
        // Ensures the three stored entries exist. apply() updates the in-memory preferences at
        // once, so the reads just below see freshly written values.
        getOrCreatePublicKeyBase64()

        val encryptedKey = decodePreference(PRIVATE_KEY_CIPHERTEXT)
        val iv = decodePreference(PRIVATE_KEY_IV)
        val raw = Cipher.getInstance("AES/GCM/NoPadding").run {
            // The 128-bit tag length must match the one used at encryption. doFinal throws if the
            // ciphertext or IV was altered or the wrapping key was replaced.
            init(Cipher.DECRYPT_MODE, getOrCreateWrappingKey(), GCMParameterSpec(128, iv))
            doFinal(encryptedKey)
        }
        return try {
            val provider = BouncyCastleProvider()
            val privateKey = KeyFactory.getInstance("Ed25519", provider)
                .generatePrivate(PKCS8EncodedKeySpec(raw))
            Signature.getInstance("Ed25519", provider).apply {
                initSign(privateKey)
                update(payload)
            }.sign().encodeBase64()
        } finally {
            // Zeroes the decrypted private key and the decoded buffers even when key parsing or
            // signing throws.
            raw.fill(0)
            encryptedKey.fill(0)
            iv.fill(0)
        }
    }

    private fun getOrCreatePublicKeyBase64(): String {
        val existingPublic = preferences.getString(PUBLIC_KEY, null)
        val existingPrivate = preferences.getString(PRIVATE_KEY_CIPHERTEXT, null)
        val existingIv = preferences.getString(PRIVATE_KEY_IV, null)
        // The identity is reused only when all three entries are non-blank. If any is missing, a
        // new pair is generated and overwrites the rest, which changes the public key.
        if (!existingPublic.isNullOrBlank() && !existingPrivate.isNullOrBlank() && !existingIv.isNullOrBlank()) {
            return existingPublic
        }

        val provider = BouncyCastleProvider()
        val keyPair = KeyPairGenerator.getInstance("Ed25519", provider).generateKeyPair()
        // Re-parsing the X.509 encoding yields the raw 32-byte Ed25519 key, and those raw bytes
        // are what get stored, not the SubjectPublicKeyInfo wrapper.
        val publicKey = org.bouncycastle.crypto.util.PublicKeyFactory
            .createKey(keyPair.public.encoded) as Ed25519PublicKeyParameters
        val publicBase64 = publicKey.encoded.encodeBase64()

        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // No IV is supplied, so the cipher chooses one. It is read back from cipher.iv and saved
        // for decryption.
        cipher.init(Cipher.ENCRYPT_MODE, getOrCreateWrappingKey())
        val encryptedPrivate = cipher.doFinal(keyPair.private.encoded)

        preferences.edit()
            .putString(PUBLIC_KEY, publicBase64)
            .putString(PRIVATE_KEY_CIPHERTEXT, encryptedPrivate.encodeBase64())
            .putString(PRIVATE_KEY_IV, cipher.iv.encodeBase64())
            .apply()
        return publicBase64
    }

    private fun getOrCreateWrappingKey(): SecretKey {
        // An existing key under the alias is returned as is, so the key made on first use keeps
        // decrypting the stored private key.
        val keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER).apply { load(null) }
        (keyStore.getKey(WRAPPING_KEY_ALIAS, null) as? SecretKey)?.let { return it }

        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE_PROVIDER)
        // Restricted to AES-256 in GCM mode without padding and usable without user
        // authentication, matching the "AES/GCM/NoPadding" transformation used for both wrapping
        // and unwrapping.
        val spec = KeyGenParameterSpec.Builder(
            WRAPPING_KEY_ALIAS,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .setUserAuthenticationRequired(false)
            .build()
        generator.init(spec)
        return generator.generateKey()
    }

    private fun decodePreference(key: String): ByteArray {
        val encoded = preferences.getString(key, null)
            ?: error("distributed ledger node identity is incomplete")
        return Base64.decode(encoded, Base64.NO_WRAP)
    }

    private fun batteryTelemetry(): Pair<Int?, Boolean> {
        val manager = context.getSystemService(BatteryManager::class.java)
        val percent = manager
            ?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
            ?.takeIf { it in 0..100 }
        // A null receiver only reads the last sticky battery broadcast and registers nothing. A
        // missing intent gives -1, which counts as not charging.
        val status = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            ?.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
            ?: -1
        // A full battery is treated as charging.
        val isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
            status == BatteryManager.BATTERY_STATUS_FULL
        return percent to isCharging
    }

    private fun ByteArray.encodeBase64(): String = Base64.encodeToString(this, Base64.NO_WRAP)

    private companion object {
        const val PREFERENCES_NAME = "distributed_ledger_node_identity_v1"
        const val PUBLIC_KEY = "ed25519_public_key"
        const val PRIVATE_KEY_CIPHERTEXT = "ed25519_private_key_ciphertext"
        const val PRIVATE_KEY_IV = "ed25519_private_key_iv"
        const val WRAPPING_KEY_ALIAS = "pn_distributed_ledger_wrap_v1"
        const val KEYSTORE_PROVIDER = "AndroidKeyStore"
        // 2^30 bytes, so the storage limit is counted in binary gigabytes.
        const val GIB = 1_073_741_824L
    }
}

/*
 * Declares what callers need to identify the device: an id, a fingerprint and a name. It also
 * declares admin operations: signing a payload string and exporting the admin key id, public key
 * and certificate chain as strings. The @Throws lists are Java checked-exception declarations.
 * Kotlin callers are not forced to catch them, so calls that must not crash need their own
 * handling.
 */
package com.raldenor.core.network.auth

import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.SignatureException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException

/**
 * Interface for device ID and signing functionality.
 */
interface DeviceIdProvider {
    fun getDeviceId(): String
    fun getDeviceFingerprint(): String
    fun getDeviceName(): String

    @Throws(
        IOException::class,
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class,
        SignatureException::class,
        UnrecoverableKeyException::class,
        CertificateException::class
    )
    /**
     * Declares the widest exception set, adding key, signature and unrecoverable-key failures to
     * the store and algorithm errors.
     */
    fun signAdminPayload(payload: String): String

    @Throws(
        IOException::class,
        InvalidAlgorithmParameterException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class,
        CertificateException::class
    )
    fun getAdminKeyId(): String

    @Throws(
        IOException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        CertificateException::class
    )
    /**
     * Declares only store, algorithm, I/O and certificate failures, the same set as the chain
     * export below.
     */
    fun getAdminPublicKeyBase64(): String

    @Throws(
        IOException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        CertificateException::class
    )
    fun getAdminCertificateChainBase64(): List<String>
}

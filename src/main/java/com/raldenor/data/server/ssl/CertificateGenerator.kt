/*
 * Keeps a self-signed TLS key and certificate in a PKCS12 file in the app's files directory.
 * getOrCreateKeyStore loads that file and reuses its certificate while it is within its validity
 * dates; otherwise it generates a fresh RSA key pair and SHA256withRSA certificate and overwrites
 * the file. getCertificateFingerprint reads the same file under the same alias and password.
 * deleteCertificate removes it, so the next getOrCreateKeyStore call produces a new key and a new
 * fingerprint. The companion registers the Bouncy Castle provider that the generation code looks
 * up by name.
 */
package com.raldenor.data.server.ssl

import android.content.Context
import com.raldenor.core.common.util.Logger
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.Security
import java.security.cert.X509Certificate
import java.util.Date
import javax.inject.Inject
import javax.inject.Singleton
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.asn1.x509.BasicConstraints
import org.bouncycastle.asn1.x509.Extension
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder

@Singleton
class CertificateGenerator @Inject constructor(
    @ApplicationContext private val context: Context
) {

    companion object {
        private const val KEYSTORE_FILENAME = "server.p12"
        private const val KEYSTORE_ALIAS = "raldenor_ssl"
        private const val KEYSTORE_PASSWORD = "raldenor_server"
        /**
         * 365 × 5 = 1825 days, with leap days not counted.
         */
        private const val CERT_VALIDITY_DAYS = 365L * 5 // 5 years

        /**
         * Runs when the class is first initialized, before any instance method can ask for the
         * "BC" provider; the null check keeps a second registration from being attempted.
         */
        init {
            if (Security.getProvider("BC") == null) {
                Security.addProvider(BouncyCastleProvider())
            }
        }
    }

    private val keystoreFile: File
        get() = File(context.filesDir, KEYSTORE_FILENAME)

    /**
     * Get or create the SSL keystore for the server.
     * Returns a pair of (KeyStore, password as CharArray).
     */
    fun getOrCreateKeyStore(): Pair<KeyStore, CharArray>? {
        return try {
            val keyStore = KeyStore.getInstance("PKCS12")
            val password = KEYSTORE_PASSWORD.toCharArray()

            // When no file exists, control falls through to generation.
            if (keystoreFile.exists()) {
                // Load existing keystore
                FileInputStream(keystoreFile).use { fis ->
                    keyStore.load(fis, password)
                }
                // Check if certificate is still valid
                val cert = keyStore.getCertificate(KEYSTORE_ALIAS) as? X509Certificate
                // A missing alias or a non-X509 entry also leads to regeneration. A load failure,
                // however, throws into the catch below and returns null.
                if (cert != null && isCertificateValid(cert)) {
                    Logger.d("Using existing SSL certificate, expires: ${cert.notAfter}")
                    return Pair(keyStore, password)
                }
                Logger.i("SSL certificate expired or invalid, regenerating...")
            }

            // Generate new certificate
            generateNewCertificate(keyStore, password)
            Pair(keyStore, password)
        } catch (e: Exception) {
            Logger.e("Failed to get/create SSL keystore", e)
            null
        }
    }

    /**
     * checkValidity throws for both expired and not-yet-valid certificates, and either case gives
     * false.
     */
    private fun isCertificateValid(cert: X509Certificate): Boolean {
        return try {
            cert.checkValidity()
            true
        } catch (e: Exception) {
            false
        }
    }

    private fun generateNewCertificate(keyStore: KeyStore, password: CharArray) {
        Logger.i("Generating new self-signed SSL certificate...")

        // Loading from null resets the keystore to empty, so entries read from an expired file do
        // not survive next to the new one.
        keyStore.load(null, password)

        val keyPairGenerator = KeyPairGenerator.getInstance("RSA", "BC")
        keyPairGenerator.initialize(2048, SecureRandom())
        val keyPair = keyPairGenerator.generateKeyPair()

        val now = Date()
        // The multiplication is done in Long because CERT_VALIDITY_DAYS is Long: 1825 × 86,400,000
        // = 157,680,000,000 ms, which would overflow Int.
        val validUntil = Date(now.time + CERT_VALIDITY_DAYS * 24 * 60 * 60 * 1000)

        val issuer = X500Name("CN=RaldeNor Server, O=RaldeNor, C=NL")
        val subject = issuer
        // A random non-negative serial of up to 160 bits.
        val serial = BigInteger(160, SecureRandom())

        val certBuilder = JcaX509v3CertificateBuilder(
            issuer,
            serial,
            now,
            validUntil,
            subject,
            keyPair.public
        )

        // Add basic constraints
        certBuilder.addExtension(Extension.basicConstraints, true, BasicConstraints(false))

        // Add key usage
        certBuilder.addExtension(
            Extension.keyUsage,
            true,
            org.bouncycastle.asn1.x509.KeyUsage(
                org.bouncycastle.asn1.x509.KeyUsage.digitalSignature or
                    org.bouncycastle.asn1.x509.KeyUsage.keyEncipherment
            )
        )

        val signer = JcaContentSignerBuilder("SHA256withRSA")
            .setProvider("BC")
            .build(keyPair.private)

        val certHolder = certBuilder.build(signer)
        val cert = JcaX509CertificateConverter()
            .setProvider("BC")
            .getCertificate(certHolder)

        // The key entry uses the same password as the store, so the single password returned to
        // callers unlocks both.
        keyStore.setKeyEntry(KEYSTORE_ALIAS, keyPair.private, password, arrayOf(cert))

        // Overwrites any existing file only after the new entry is in memory.
        FileOutputStream(keystoreFile).use { fos ->
            keyStore.store(fos, password)
        }

        Logger.i("SSL certificate generated, valid until: $validUntil")
    }

    /**
     * Get the SHA-256 fingerprint of the current certificate.
     */
    fun getCertificateFingerprint(): String? {
        return try {
            val keyStore = KeyStore.getInstance("PKCS12")
            // Returns null without creating a keystore, unlike getOrCreateKeyStore.
            if (!keystoreFile.exists()) return null

            FileInputStream(keystoreFile).use { fis ->
                keyStore.load(fis, KEYSTORE_PASSWORD.toCharArray())
            }

            val cert = keyStore.getCertificate(KEYSTORE_ALIAS) as? X509Certificate
                ?: return null
            val digest = MessageDigest.getInstance("SHA-256")
            val fingerprint = digest.digest(cert.encoded)
            // Each digest byte becomes two uppercase hex digits joined by colons; a 32-byte
            // SHA-256 digest gives 95 characters such as "0A:FF:…". Negative bytes format as their
            // unsigned value, so -1 becomes "FF".
            fingerprint.joinToString(":") { "%02X".format(it) }
        } catch (e: Exception) {
            Logger.e("Failed to get certificate fingerprint", e)
            null
        }
    }

    /**
     * Delete the existing certificate.
     */
    fun deleteCertificate() {
        // The result of delete is ignored, and the log line is written whether or not removal
        // succeeded.
        if (keystoreFile.exists()) {
            keystoreFile.delete()
            Logger.i("SSL certificate deleted")
        }
    }
}

package com.raldenor.data.task.proot

import android.content.Context
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import java.util.zip.GZIPInputStream
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Manages the proot rootfs lifecycle: download, extract, configure, and cleanup.
 *
 * The rootfs is downloaded once and kept until [cleanup] is called.
 */
@Singleton
class RootfsManager @Inject constructor(
    @ApplicationContext private val context: Context
) {
    companion object {
        private const val ROOTFS_DIR = "alpine-rootfs"
        private const val ROOTFS_MARKER = ".rootfs_ready"
        private const val TAG = "RootfsManager"

        // Alpine Linux minirootfs
        private const val ROOTFS_URL =
            "https://dl-cdn.alpinelinux.org/alpine/v3.19/releases/aarch64/alpine-minirootfs-3.19.1-aarch64.tar.gz"

        // SHA256 checksum for rootfs integrity verification
        private const val ROOTFS_SHA256 = "7ef5eef3a5b1d198dfb1610cde1ef5b0755ff5d838fb1e5e1b9f42b59214820f"
    }

    /**
     * This is recomputed from filesDir on every access rather than cached.
     */
    private val rootfsDir: File
        get() = File(context.filesDir, ROOTFS_DIR)

    private val markerFile: File
        get() = File(rootfsDir, ROOTFS_MARKER)

    /** Path to the rootfs directory on disk */
    fun getRootfsPath(): String = rootfsDir.absolutePath

    /** Whether the rootfs has been downloaded and extracted */
    val isInitialized: Boolean get() = markerFile.exists()

    /**
     * Download and extract the rootfs if not already present.
     *
     * @param onProgress Callback with progress (0.0 to 1.0) and status message
     */
    suspend fun initialize(onProgress: ((Float, String) -> Unit)? = null): Boolean = withContext(Dispatchers.IO) {
        // The marker is written last, so a directory without it is treated as unfinished and
        // rebuilt from scratch.
        if (isInitialized) {
            Log.d(TAG, "Rootfs already initialized at ${rootfsDir.absolutePath}")
            return@withContext true
        }

        try {
            onProgress?.invoke(0f, "Preparing rootfs directory...")
            rootfsDir.mkdirs()

            // Step 1: Download rootfs tarball
            val tarGzFile = File(context.cacheDir, "alpine-rootfs.tar.gz")
            onProgress?.invoke(0.1f, "Downloading Alpine Linux...")
            // Download progress maps 0..1 onto 0.1..0.6. For example, half downloaded reports 0.1
            // + 0.5 * 0.5 = 0.35.
            downloadFile(ROOTFS_URL, tarGzFile) { progress ->
                onProgress?.invoke(0.1f + progress * 0.5f, "Downloading Alpine Linux...")
            }

            // Step 1.5: Verify SHA256 checksum
            onProgress?.invoke(0.62f, "Verifying rootfs integrity...")
            // On a mismatch only the tarball is removed. The marker is absent, so a later call
            // downloads again.
            if (!verifySha256(tarGzFile, ROOTFS_SHA256)) {
                tarGzFile.delete()
                Log.e(TAG, "Rootfs integrity check failed")
                return@withContext false
            }

            // Step 2: Extract tarball
            onProgress?.invoke(0.65f, "Extracting rootfs...")
            extractTarGz(tarGzFile, rootfsDir)
            // The tarball is deleted only after extraction returns without throwing.
            tarGzFile.delete()

            // Step 3: Configure rootfs for proot
            onProgress?.invoke(0.8f, "Configuring Alpine Linux...")
            configureRootfs()

            // Step 4: Mark as ready
            markerFile.createNewFile()
            onProgress?.invoke(1.0f, "Alpine Linux ready")

            Log.i(TAG, "Rootfs initialized successfully at ${rootfsDir.absolutePath}")
            true
        } catch (e: CancellationException) {
            // Cancellation is rethrown instead of being reported as false, so this path skips the
            // directory cleanup below.
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "Failed to initialize rootfs", e)
            // Clean up partial initialization
            rootfsDir.deleteRecursively()
            false
        }
    }

    /**
     * Download a file with progress callback.
     */
    private fun downloadFile(url: String, target: File, onProgress: ((Float) -> Unit)? = null) {
        val connection = URL(url).openConnection()
        connection.connectTimeout = 30_000
        connection.readTimeout = 60_000

        // contentLengthLong is -1 when the length is unknown. Raising it to 1 avoids dividing by
        // zero or a negative number, but then the first chunk already reports 1.0.
        val totalSize = connection.contentLengthLong.coerceAtLeast(1)
        connection.getInputStream().use { input ->
            target.outputStream().use { output ->
                val buffer = ByteArray(8192)
                var downloaded = 0L
                var bytesRead: Int
                while (input.read(buffer).also { bytesRead = it } != -1) {
                    output.write(buffer, 0, bytesRead)
                    downloaded += bytesRead
                    // This fires once per read of up to 8192 bytes, on the IO dispatcher thread.
                    onProgress?.invoke((downloaded.toFloat() / totalSize).coerceAtMost(1f))
                }
            }
        }
    }

    /**
     * Extract a .tar.gz file to the target directory with the system tar command.
     */
    private fun extractTarGz(tarGzFile: File, targetDir: File) {
        val process = ProcessBuilder("tar", "xzf", tarGzFile.absolutePath, "-C", targetDir.absolutePath)
            .redirectErrorStream(true)
            .start()
        val exit = process.waitFor()
        // The fallback extracts into the same directory, on top of whatever the first attempt left
        // there.
        if (exit != 0) {
            // Fallback: decompress in Java, then extract the plain tar
            extractWithJava(tarGzFile, targetDir)
        }
    }

    /**
     * Decompress the gzip layer with GZIPInputStream, then extract the plain tar with tar.
     */
    private fun extractWithJava(tarGzFile: File, targetDir: File) {
        val tempTar = File(context.cacheDir, "alpine-rootfs.tar")

        // Decompress gzip first
        GZIPInputStream(tarGzFile.inputStream()).use { gzIn ->
            tempTar.outputStream().use { out ->
                gzIn.copyTo(out)
            }
        }

        // Extract tar
        val process = ProcessBuilder("tar", "xf", tempTar.absolutePath, "-C", targetDir.absolutePath)
            .redirectErrorStream(true)
            .start()
        val exit = process.waitFor()
        tempTar.delete()
        check(exit == 0) { "tar extraction failed with exit code $exit" }
    }

    /**
     * Verify SHA256 checksum of a file.
     */
    private fun verifySha256(file: File, expectedHash: String): Boolean {
        return try {
            val digest = MessageDigest.getInstance("SHA-256")
            file.inputStream().use { input ->
                val buffer = ByteArray(8192)
                var bytesRead: Int
                while (input.read(buffer).also { bytesRead = it } != -1) {
                    digest.update(buffer, 0, bytesRead)
                }
            }
            val hashBytes = digest.digest()
            // Each byte becomes two lowercase hex digits, so 32 bytes give 64 characters. Case is
            // ignored, so an uppercase expected hash also matches.
            val actualHash = hashBytes.joinToString("") { "%02x".format(it) }
            Log.d(TAG, "Rootfs SHA256 expected=$expectedHash actual=$actualHash")
            actualHash.equals(expectedHash, ignoreCase = true)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to verify SHA256", e)
            // A read or digest error counts as a mismatch, so initialize deletes the tarball and
            // returns false.
            false
        }
    }

    /**
     * Configure the rootfs for proot usage:
     * - Set up DNS resolution
     * - Configure package repositories
     * - Create necessary directories
     */
    private fun configureRootfs() {
        // Set up DNS
        val resolvConf = File(rootfsDir, "etc/resolv.conf")
        resolvConf.parentFile?.mkdirs()
        // This overwrites any resolv.conf shipped in the tarball.
        resolvConf.writeText("nameserver 8.8.8.8\nnameserver 8.8.4.4\n")

        // Point apk at the Alpine package repositories
        val repositories = File(rootfsDir, "etc/apk/repositories")
        repositories.parentFile?.mkdirs()
        repositories.writeText(
            "https://dl-cdn.alpinelinux.org/alpine/v3.19/main\n" +
            "https://dl-cdn.alpinelinux.org/alpine/v3.19/community\n"
        )

        // Create /root/app directory
        File(rootfsDir, "root/app").mkdirs()

        // Create /tmp and /dev for proot
        File(rootfsDir, "tmp").mkdirs()
        // Entries are plain empty files, not device nodes. Names that already exist are left
        // untouched.
        createSafeDevNodes()
        // The /proc contents are fixed text, independent of the device. MemTotal 262144 kB is 256
        // MB.
        createMockProc()
        File(rootfsDir, "sys").mkdirs()

        Log.d(TAG, "Rootfs configured: resolv.conf, repositories, app dir, mock /proc, safe /dev")
    }

    /**
     * Create placeholder device nodes in the rootfs /dev directory.
     */
    private fun createSafeDevNodes() {
        val devDir = File(rootfsDir, "dev")
        devDir.mkdirs()

        // Create device node markers as empty files
        val safeDevices = listOf("null", "zero", "urandom", "random", "stdin", "stdout", "stderr")
        safeDevices.forEach { device ->
            val devFile = File(devDir, device)
            if (!devFile.exists()) {
                devFile.createNewFile()
            }
        }

        // Create /dev/pts directory
        File(devDir, "pts").mkdirs()

        // Create /dev/shm for shared memory
        File(devDir, "shm").mkdirs()
    }

    /**
     * Generate a mock /proc filesystem for the proot environment.
     */
    private fun createMockProc() {
        val procDir = File(rootfsDir, "proc")
        procDir.mkdirs()

        // /proc/version
        File(procDir, "version").writeText(
            "Linux 5.15.0-raldenor (proot) #1 SMP PREEMPT aarch64\n"
        )

        // /proc/cpuinfo
        File(procDir, "cpuinfo").writeText(
            "processor\t: 0\nmodel name\t: RaldeNor Virtual CPU\nFeatures\t: fp asimd\n"
        )

        // /proc/meminfo
        File(procDir, "meminfo").writeText(
            "MemTotal:       262144 kB\nMemFree:        131072 kB\nMemAvailable:   196608 kB\n" +
            "Buffers:         8192 kB\nCached:         32768 kB\n"
        )

        // /proc/self directory
        val selfDir = File(procDir, "self")
        selfDir.mkdirs()
        File(selfDir, "status").writeText("Name:\traldenor\nVmRSS:\t0 kB\n")
    }

    /**
     * Delete the rootfs and all data.
     */
    fun cleanup() {
        if (rootfsDir.exists()) {
            // This also removes the marker, so isInitialized becomes false until initialize runs
            // again.
            rootfsDir.deleteRecursively()
            Log.i(TAG, "Rootfs cleaned up")
        }
    }

    /**
     * Get rootfs size in bytes.
     */
    fun getRootfsSize(): Long {
        // walkTopDown also visits directories, and it adds their length() values, which depend on
        // the platform.
        return rootfsDir.walkTopDown().map { it.length() }.sum()
    }
}

package com.dordetor.data.local

import android.content.Context
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import java.io.File
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Keys for data at rest.
 *
 * The database opens through Room's default framework factory: SQLCipher's native library does
 * not load on the JVM hosts this app is built and tested on (see README).
 *
 * Secrets kept in the settings (tokens, JWT, PIN, profile fields) are encrypted with AES-256-GCM
 * under one key kept in the app's no-backup storage (the Android Keystore is not available on
 * those hosts). Encrypted text is "enc1:" + Base64(IV + ciphertext).
 */
object DatabaseKeyManager {
    private const val PREFIX = "enc1:"
    private const val IV_BYTES = 12
    private const val TAG_BITS = 128

    @Volatile private var keyFile: File? = null
    private var key: SecretKey? = null

    /** Keeps the key under [context]'s app-private storage; the first call wins. */
    fun init(context: Context) {
        if (keyFile == null) keyFile = File(context.applicationContext.noBackupFilesDir, "dordetor_secrets.key")
    }

    fun createSupportFactory(context: Context): SupportSQLiteOpenHelper.Factory {
        init(context)
        return FrameworkSQLiteOpenHelperFactory()
    }

    /** "" stays "", so an unset secret reads back as unset. */
    fun encryptString(plain: String): String {
        if (plain.isEmpty()) return ""
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, secretKey())
        val sealed = cipher.iv + cipher.doFinal(plain.toByteArray(Charsets.UTF_8))
        return PREFIX + Base64.getEncoder().encodeToString(sealed)
    }

    /**
     * Text without the prefix ("" and values stored before encryption) is returned as it is; a
     * value that no longer decrypts (key lost) reads as "".
     */
    fun decryptString(stored: String): String {
        if (!stored.startsWith(PREFIX)) return stored
        return runCatching {
            val sealed = Base64.getDecoder().decode(stored.removePrefix(PREFIX))
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.DECRYPT_MODE, secretKey(), GCMParameterSpec(TAG_BITS, sealed, 0, IV_BYTES))
            String(cipher.doFinal(sealed, IV_BYTES, sealed.size - IV_BYTES), Charsets.UTF_8)
        }.getOrDefault("")
    }

    @Synchronized
    private fun secretKey(): SecretKey {
        val file = keyFile
        val current = key
            ?: file?.takeIf { it.length() == 32L }?.let { SecretKeySpec(it.readBytes(), "AES") }
            ?: KeyGenerator.getInstance("AES").apply { init(256, SecureRandom()) }.generateKey()
        key = current
        if (file != null && file.length() != 32L) {
            file.parentFile?.mkdirs()
            file.writeBytes(current.encoded)
        }
        return current
    }
}

/*
 * Encrypts and decrypts strings with a key derived from a password, producing and reading Base64
 * text. The public encrypt and decrypt hash the password into a key with generateKey, then pass
 * the bytes to a private overload that runs AES in CBC mode with the shared IV_BYTES. UTF-8
 * encoding errors are rewrapped as GeneralSecurityException, so callers catch one type.
 */
package com.velvilio.emuldecks.utils

import android.util.Base64

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.GeneralSecurityException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AesCryptUtil {
    private const val HASH_ALGORITHM: String = "SHA-256"
    private const val CIPHER: String = "AES"
    private const val CHARSET: String = "UTF-8"
    private const val AES_MODE: String = "AES/CBC/PKCS7Padding"
    /**
     * Fixed 16-byte IV, one AES block long; decrypt reuses it, which lets it undo encrypt without
     * the IV being stored in the output.
     */
    private val IV_BYTES = ByteArray(16)

    // AES key is the SHA-256 digest of the UTF-8 password
    @Throws(NoSuchAlgorithmException::class, UnsupportedEncodingException::class)
    fun generateKey(password: String): SecretKeySpec {
        // SHA-256 always returns 32 bytes, so any password length maps to a 256-bit AES key.
        val digest = MessageDigest.getInstance(HASH_ALGORITHM)
        val bytes = password.toByteArray(charset(CHARSET))
        digest.update(bytes, 0, bytes.size)
        val key = digest.digest()
        return SecretKeySpec(key, "AES")
    }

    @Throws(GeneralSecurityException::class)
    fun encrypt(password: String, message: String): String {
        try {
            val key: SecretKeySpec = generateKey(password)
            // With PKCS7 padding the ciphertext rounds up to the next 16-byte block: a 5-byte
            // message gives 16 bytes, which NO_WRAP encodes as one 24-character line.
            return Base64.encodeToString(
                encrypt(
                    key,
                    IV_BYTES,
                    message.toByteArray(charset(CHARSET))
                ),
                Base64.NO_WRAP
            )
        } catch (e: UnsupportedEncodingException) {
            throw GeneralSecurityException(e)
        }
    }

    @Throws(GeneralSecurityException::class)
    private fun encrypt(key: SecretKeySpec, iv: ByteArray, message: ByteArray): ByteArray {
        val cipher = Cipher.getInstance(AES_MODE)
        val ivSpec = IvParameterSpec(iv)
        cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec)
        return cipher.doFinal(message)
    }

    @Throws(GeneralSecurityException::class)
    fun decrypt(password: String, base64EncodedCipherText: String): String {
        return try {
            val key: SecretKeySpec =
                generateKey(password)
            // Must match the NO_WRAP encoding used by encrypt; malformed Base64 throws
            // IllegalArgumentException, which is not caught here.
            val decodedCipherText = Base64.decode(base64EncodedCipherText, Base64.NO_WRAP)
            val decryptedBytes: ByteArray =
                decrypt(key, IV_BYTES, decodedCipherText)
            String(decryptedBytes, charset(CHARSET))
        } catch (e: UnsupportedEncodingException) {
            throw GeneralSecurityException(e)
        }
    }

    @Throws(GeneralSecurityException::class)
    private fun decrypt(
        key: SecretKeySpec,
        iv: ByteArray,
        decodedCipherText: ByteArray
    ): ByteArray {
        val cipher = Cipher.getInstance(AES_MODE)
        val ivSpec = IvParameterSpec(iv)
        cipher.init(Cipher.DECRYPT_MODE, key, ivSpec)
        return cipher.doFinal(decodedCipherText)
    }
}

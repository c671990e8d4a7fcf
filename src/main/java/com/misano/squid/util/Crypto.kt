/*
 * Encrypts and decrypts strings with AES in CBC mode under a key derived from a password by
 * PBKDF2. encrypt draws a random IV, prepends it to the ciphertext and Base64-encodes the result;
 * decrypt expects exactly that layout and takes the first cipher block as the IV. Both derive the
 * key from the constant salt, so the same password always yields the same key.
 */
package com.misano.squid.util

import android.util.Base64
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.spec.InvalidKeySpecException
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

object Crypto {
    private const val AES_MODE = "AES/CBC/PKCS5Padding"
    private const val AES = "AES"
    /**
     * The length is in bits, so the derived key is 16 bytes and selects AES-128.
     */
    private const val KEY_LENGTH =  128
    private const val ITERATION_COUNT = 1000
    private const val SALT = "a_simple_salt"

    fun encrypt(input: String, password: String): String {
        val cipher = Cipher.getInstance(AES_MODE)
        val secretKey = SecretKeySpec(getSecretKey(password), AES)
        val iv = ByteArray(cipher.blockSize)
        SecureRandom().nextBytes(iv)
        val ivParameterSpec = IvParameterSpec(iv)
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec)
        val encryptedBytes = cipher.doFinal(input.toByteArray(charset = Charsets.UTF_8))
        // The layout is a 16-byte IV followed by the ciphertext; a 5-byte input pads to one block,
        // giving 32 bytes before Base64.
        val combinedIvAndEncryptedBytes = iv + encryptedBytes
        return Base64.encodeToString(combinedIvAndEncryptedBytes, Base64.DEFAULT)
    }

    fun decrypt(input: String, password: String): String {
        val encryptedBytes = Base64.decode(input, Base64.DEFAULT)
        val cipher = Cipher.getInstance(AES_MODE)
        val iv = encryptedBytes.sliceArray(0 until cipher.blockSize)
        val actualEncryptedBytes = encryptedBytes.sliceArray(cipher.blockSize until encryptedBytes.size)
        val secretKey = SecretKeySpec(getSecretKey(password), AES)
        val ivParameterSpec = IvParameterSpec(iv)
        cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec)
        // A wrong password or altered bytes typically throws BadPaddingException here.
        val decryptedBytes = cipher.doFinal(actualEncryptedBytes)
        return String(decryptedBytes, charset = Charsets.UTF_8)
    }

    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    private fun getSecretKey(password: String): ByteArray {
        val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
        val keySpec = PBEKeySpec(password.toCharArray(), SALT.toByteArray(), ITERATION_COUNT, KEY_LENGTH)
        return factory.generateSecret(keySpec).encoded
    }

}

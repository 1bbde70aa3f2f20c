/*
 * Hashes a string's UTF-8 bytes with a MessageDigest algorithm (only SHA-1 is defined) and returns
 * the digest as lowercase hex.
 */
package com.drateto.function.kotlin.utility

import java.security.MessageDigest

object Hash {

    enum class AlgorithmType(val type: String) {
        SHA1("SHA-1"),
    }

    private fun hashWithAlgorithm(algorithm: String, input: String): String {
        val digest = MessageDigest.getInstance(algorithm)
        val hash = digest.digest(input.toByteArray())
        var result = ""
        for (i in hash.indices)
            // %02x keeps leading zeros, so the 20 bytes of a SHA-1 digest give 40 characters.
            result += "%02x".format(hash[i])
        return result
    }

    fun sha1(input: String): String {
        return hashWithAlgorithm(AlgorithmType.SHA1.type, input)
    }

}

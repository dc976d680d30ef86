/*
 * Signs an OkHttp request for the SDK's backend. sign reads the request's uppercased method,
 * encoded path, raw query and body as bytes. generateSignature chains HMAC-SHA256 over those bytes
 * in a fixed order, starting from a key built from the secret and the optional image secret. sign
 * then returns the final digest as Base64 text. A body that cannot be read is logged through
 * Log.error and signed as empty bytes.
 */
package com.drabeza.faster.sdk.util

import java.io.IOException
import java.util.Locale

import okhttp3.Request
import okhttp3.RequestBody

import okio.Buffer

import org.apache.commons.codec.binary.Base64
import org.apache.commons.codec.digest.HmacAlgorithms
import org.apache.commons.codec.digest.HmacUtils

internal object Authentication {

    const val REQUEST_SIGNATURE_HEADER: String = "X-fstr-signature"
    const val APPLICATION_KEY_HEADER: String = "X-fstr-application-key"

    /**
     * A missing query and a missing or unreadable body both sign as empty bytes, so a request
     * without them still gets a valid signature.
     */
    fun sign(request: Request, secret: String, imageSecret: String? = null): String {
        val method = request.method.uppercase(Locale.getDefault()).toByteArray()
        val path = request.url.encodedPath.toByteArray()
        val query = (request.url.query ?: "").toByteArray()
        val body = bodyToByteArray(request.body) ?: "".toByteArray()
        return Base64.encodeBase64(
            generateSignature(
                method,
                path,
                query,
                body,
                buildSecretWith(secret, imageSecret)
            )
        ).toString(Charsets.UTF_8)
    }

    /**
     * With an image secret, the key is the two secrets' bytes joined together, so "ab" plus "cd"
     * gives the key "abcd".
     */
    private fun buildSecretWith(secret: String, imageSecret: String?): ByteArray =
        if (imageSecret == null) {
            secret.toByteArray()
        } else {
            secret.toByteArray() + imageSecret.toByteArray()
        }

    /**
     * Writes the body into a temporary Buffer that use closes. Returns null both when there is no
     * body and on an IOException, which is logged.
     */
    private fun bodyToByteArray(request: RequestBody?): ByteArray? {
        val buffer = Buffer()
        buffer.use {
            return if (request != null) {
                try {
                    request.writeTo(it)
                    it.readByteArray()
                } catch (e: IOException) {
                    Log.error("Failed to write request body in ByteArray", e)
                    null
                }
            } else {
                null
            }
        }
    }

    // Chains HMAC-SHA256 over each part, keying every step with the previous digest.
    fun generateSignature(
        method: ByteArray,
        path: ByteArray,
        query: ByteArray,
        body: ByteArray,
        secret: ByteArray
    ): ByteArray =
        listOf(
            method,
            path,
            query,
            body,
            REQUEST_SIGNATURE_HEADER.toByteArray()
        ).fold(secret) { acc, byteArray ->
            hmac(byteArray, acc)
        }

    /**
     * Builds a new HmacUtils on each call. The key is the previous step's 32-byte digest, or the
     * secret at the first step.
     */
    private fun hmac(rawData: ByteArray, secret: ByteArray) =
        HmacUtils(HmacAlgorithms.HMAC_SHA_256, secret)
            .hmac(rawData)
}

/*
 * Turns request parameters into encrypted Base64 text and turns encrypted reply bodies back into
 * plain JSON text, using one shared key and one cipher setting. Ase serialises the map with Gson
 * before encrypting it. decrypt decodes the Base64 and decrypts it. Both rebuild the key from
 * AppConfig.AES_KEY on every call, so the two directions always agree as long as that constant
 * does not change.
 */
package com.alvatix.laiyivens.utils;

import com.alvatix.laiyivens.AppConfig;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of the API traffic. Every request sends its parameters as one "content" value and
 * every reply body comes back in the same form:
 * <ul>
 * <li>key: the 16-byte MD5 digest of the UTF-8 bytes of {@link AppConfig#AES_KEY};</li>
 * <li>cipher: AES/ECB/PKCS5Padding;</li>
 * <li>plaintext: the JSON text in UTF-8;</li>
 * <li>ciphertext: standard Base64 text without line breaks.</li>
 * </ul>
 */
public class AESUtil {

	/**
	 * Shared by both directions. Data encrypted under one setting cannot be decrypted under
	 * another.
	 */
	private static final String CIPHER = "AES/ECB/PKCS5Padding";

	/** The request parameters as JSON, encrypted, as Base64 text. */
	public static String Ase(Map<String, Object> map) {
		// By default Gson leaves out entries whose value is null, so those parameters never reach
		// the server.
		String json = new Gson().toJson(map);
		try {
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.ENCRYPT_MODE, key());
			byte[] encrypted = cipher.doFinal(json.getBytes(StandardCharsets.UTF_8));
			// getEncoder writes the basic Base64 alphabet with no line breaks.
			return Base64.getEncoder().encodeToString(encrypted);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("cannot encrypt request", e);
		}
	}

	/**
	 * The reply text of a response body (Base64 text, surrounding whitespace ignored). Throws
	 * IllegalArgumentException when the body is not such a text.
	 */
	public static String decrypt(byte[] body) {
		try {
			// trim() removes a trailing newline or spaces from the body. The basic decoder would
			// reject them with IllegalArgumentException, which the catch below also wraps.
			byte[] encrypted = Base64.getDecoder().decode(new String(body, StandardCharsets.UTF_8).trim());
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.DECRYPT_MODE, key());
			return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | RuntimeException e) {
			// Catches bad Base64, a wrong key and corrupt padding (BadPaddingException), and gives
			// callers one exception type for all of them.
			throw new IllegalArgumentException("cannot decrypt reply", e);
		}
	}

	private static SecretKeySpec key() throws GeneralSecurityException {
		// An MD5 digest is always 16 bytes, so the key is an AES-128 key.
		byte[] digest = MessageDigest.getInstance("MD5").digest(AppConfig.AES_KEY.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(digest, "AES");
	}
}

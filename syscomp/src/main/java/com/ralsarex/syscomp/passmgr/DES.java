/*
 * Encrypts and decrypts strings with DES, using a key kept as hexadecimal text in a file.
 * CreateKey generates a key and writes it as uppercase hex followed by a newline. Encryptor and
 * Decryptor both go through cipher, which rereads that file on every call and builds a cipher in
 * the requested mode. Plaintext is encoded as UTF-8, and ciphertext travels as uppercase hex
 * through toHex and fromHex. The same key file has to serve both directions.
 */
package com.ralsarex.syscomp.passmgr;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES 加解密，密钥以十六进制文本保存在密钥文件中，密文为十六进制字符串
 */
public class DES {

	/**
	 * The same name goes to Cipher.getInstance and to the key spec, so the provider's default mode
	 * and padding for plain DES apply.
	 */
	private static final String ALGORITHM = "DES";

	/**
	 * 生成新的密钥并写入密钥文件
	 * @param keyFilePath 密钥文件路径
	 */
	public void CreateKey(String keyFilePath) {
		try {
			byte[] key = KeyGenerator.getInstance(ALGORITHM).generateKey().getEncoded();
			// A DES key encodes to 8 bytes, so the file holds 16 hex digits and a newline, which
			// cipher trims away.
			Files.write(new File(keyFilePath).toPath(), (toHex(key) + "\n").getBytes(StandardCharsets.US_ASCII));
		} catch (Exception e) {
			// Any failure, such as an unwritable path, is rethrown unchecked with the path in the
			// message.
			throw new RuntimeException("生成密钥失败:" + keyFilePath, e);
		}
	}

	/**
	 * 加密
	 * @param dataStr 明文
	 * @param keyFilePath 密钥文件路径
	 * @return 十六进制密文
	 */
	public String Encryptor(String dataStr, String keyFilePath) {
		try {
			// Padding makes the output a multiple of 8 bytes; for example, a 5-byte string gives 8
			// bytes, which is 16 hex digits.
			return toHex(cipher(Cipher.ENCRYPT_MODE, keyFilePath).doFinal(dataStr.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new RuntimeException("加密失败", e);
		}
	}

	/**
	 * 解密
	 * @param dataStr 十六进制密文
	 * @param keyFilePath 密钥文件路径
	 * @return 明文
	 */
	public String Decryptor(String dataStr, String keyFilePath) {
		try {
			// Any exception on the way, such as NumberFormatException from text that is not hex,
			// comes out as the same unchecked error.
			return new String(cipher(Cipher.DECRYPT_MODE, keyFilePath).doFinal(fromHex(dataStr)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new RuntimeException("解密失败", e);
		}
	}

	private Cipher cipher(int mode, String keyFilePath) throws Exception {
		// The key is read on every call, so replacing the file takes effect at once; trim drops
		// the newline that CreateKey appends.
		String key = new String(Files.readAllBytes(new File(keyFilePath).toPath()), StandardCharsets.US_ASCII).trim();
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(mode, new SecretKeySpec(fromHex(key), ALGORITHM));
		return cipher;
	}

	private static String toHex(byte[] bytes) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// Masking gives a value from 0 to 255, written as two uppercase digits; for example,
			// byte -1 becomes FF and 10 becomes 0A.
			sb.append(String.format("%02X", bytes[i] & 0xff));
		}
		return sb.toString();
	}

	private static byte[] fromHex(String hex) {
		// The length is halved with rounding down, so an odd-length string loses its last digit;
		// for example, "ABC" gives one byte.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// Each pair of digits is read in base 16 in either letter case; the cast wraps values
			// from 128 to 255 to negative, so "FF" gives -1.
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}

/*
 * Decrypts Base64 text or raw bytes with AES in CBC mode with PKCS5 padding, taking both the key
 * and the IV from one 22-character Base64 key string. decryptString decodes the input, passes the
 * bytes to decryptBytes and reads the plaintext as UTF-8 through the shared charset.
 */
package app.crypto;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCodec
{
	public static Charset charset = Charset.forName("utf-8");

	public static byte[] decryptBytes(byte[] data, String key) throws Exception
	{

		if (key == null || key.length() != 22)
			throw new Exception("秘钥长度必须为22个字符。");

		// Appending "==" makes 24 Base64 characters, which decode to 16 bytes, so the key is
		// AES-128 and the same 16 bytes serve as IV.
		byte[] keyByte = Base64.decode((key + "==").getBytes(), Base64.DEFAULT);

		// 获得密钥
		SecretKeySpec secretKey = new SecretKeySpec(keyByte, "AES");
		// 取密钥的前16字节作为 iv
		IvParameterSpec ivSpec = new IvParameterSpec(keyByte, 0, 16);

		// 得到 Cipher 对象
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// 初始化为解密模式
		cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);

		return (cipher.doFinal(data));
	}

	public static String decryptString(String data, String password)
			throws Exception
	{
		final byte[] dataBytes = Base64.decode(data.getBytes(), Base64.DEFAULT);

		final byte[] decryptedBytes = decryptBytes(dataBytes, password);
		return new String(decryptedBytes, charset);
	}
}

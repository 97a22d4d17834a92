/*
 * AES-ECB helpers with PKCS5 padding for passwords. encrypt makes a random 16-character hex key,
 * encrypts under its UTF-8 bytes and prefixes the key to the Base64 result; encryptWithKey uses a
 * caller key and returns only the Base64 text. Both pass through encryptAes,
 * encryptWithTransformation, toAesKey and doCipher, and turn any exception into an empty string.
 */
package app.util;

import android.util.Base64;

import java.security.Key;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

    /**
     * 加密用户口令<p>
     * <li>产生一个16位的随机字符串作为key，使用基于AES的加密算法以key对用户口令进行加密
     * <li>加密后的值做base64编码<p>
     * <li>将key和base64编码的值拼接就是最终值<p>
     */
    public static String encrypt(String enPassword) {
    	
    	if(enPassword == null)
        	return null;
    	
    	// A whitespace-only password yields "", but a non-blank one is encrypted untrimmed.
    	if(enPassword.trim().length() == 0)
        	return "";
    	
    	try{
	        StringBuffer keyString = new StringBuffer();
	        Random random = new SecureRandom();
	
	        int num = HEX_CHARS.length;
	        // Sixteen hex characters encode to 16 UTF-8 bytes, an AES-128 key.
	        for (int i = 0; i < 16; i++) {
	        	keyString.append(HEX_CHARS[random.nextInt(num)]);
	        }
	        
	        String key = keyString.toString();
        	
	        byte[] encryptedThemeBytes = encryptAes(enPassword.getBytes(UTF_8_CHARSET), key.getBytes(UTF_8_CHARSET));
	        // NO_WRAP keeps the Base64 text on one line, so the concatenated value has no line
	        // breaks.
	        byte[] dencodeBase64 = Base64.encode(encryptedThemeBytes, Base64.NO_WRAP);
    	
	        // A receiver splits at character 16: a password of 1 to 15 bytes pads to one 16-byte
	        // block, 24 Base64 characters, so the result is 40 characters long.
	        return key + new String(dencodeBase64, UTF_8_CHARSET);
    	}catch(Exception e)
    	{
    		return "";
    	}
	    }
    
    public static String encryptWithKey(String enPassword, String key) {
    	
    	if(enPassword == null)
        	return null;
    	
    	if(enPassword.trim().length() == 0)
        	return "";
    	
    	try{
	        StringBuffer keyString = new StringBuffer();
	        Random random = new Random();
	
	        int num = HEX_CHARS.length;
	        for (int i = 0; i < 16; i++) {
	        	keyString.append(HEX_CHARS[random.nextInt(num)]);
	        }
	        
	        // The key's UTF-8 bytes must be 16, 24 or 32 long; any other length makes cipher init
	        // throw, so "" is returned.
	        byte[] encryptedThemeBytes = encryptAes(enPassword.getBytes(UTF_8_CHARSET), key.getBytes(UTF_8_CHARSET));
	        byte[] dencodeBase64 = Base64.encode(encryptedThemeBytes, Base64.NO_WRAP);
    	
	        return new String(dencodeBase64, UTF_8_CHARSET);
    	}catch(Exception e)
    	{
    		return "";
    	}
	    }
    

    /**
     * UTF-8字符集.
     **/
    private static final String UTF_8_CHARSET = "utf-8";

    /**
     * Hex特殊字符数组.
     */
    public static final char[] HEX_CHARS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * 执行指定算法的加密.
     *
     * @param content   需要加密的内容
     * @param key       加密密钥
     * @param algorithm 算法
     * @return 加密后的字节数组
     * @throws Exception 可能发生的异常
     */
    public static byte[] doCipher(byte[] content, Key key, String algorithm) throws Exception {
        Cipher cipher = Cipher.getInstance(algorithm);
        // No IV is passed, which the ECB transformation used by encryptAes does not need.
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(content);
    }

    /**
     * 执行AES加密算法.
     *
     * @param content   需要加密的内容.
     * @param keyBytes  加密密钥
     * @return 加密后的内容.
     * @throws Exception 可能的异常
     */
    public static byte[] encryptAes(byte[] content, byte[] keyBytes) throws Exception {
        return encryptWithTransformation(content, keyBytes, "AES/ECB/PKCS5Padding");
    }

    /**
     * 按指定的算法执行加密.
     *
     * @param content        需要加密的内容.
     * @param keyBytes       加密密钥.
     * @param transformation 算法
     * @return 加密后的内容.
     * @throws Exception 可能的异常
     */
    public static byte[] encryptWithTransformation(byte[] content, byte[] keyBytes, String transformation) throws Exception {
        return doCipher(content, toAesKey(keyBytes), transformation);
    }

    /**
     * 字节数组转换为Key.
     * 
     * @param keyBytes 字节数组内容.
     * @return 转换结果Key.
     */
    public static Key toAesKey(byte[] keyBytes) {
        // SecretKeySpec does not check AES key length; a wrong length surfaces only at
        // Cipher.init.
        return new SecretKeySpec(keyBytes, "AES");
    }

}

package com.obmerex.echain.ext;

/**
 * 默认的加解密实现（encryptclass）：不加密，意见内容按原文存储和读出。
 * 需要加密存储时，实现EncryptIF并在配置项encryptclass中指定该类。
 */
public class EncryptClass implements EncryptIF {

	public String convertToCipher(String plainness) {
		return plainness;
	}

	public String convertToPlainness(String cipher) {
		return cipher;
	}
}

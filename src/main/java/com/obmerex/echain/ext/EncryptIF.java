package com.obmerex.echain.ext;

/**
 * 意见内容加解密接口：写入数据库前转为密文，读出后转回明文。
 * 实现类由配置项encryptclass指定，以反射创建，需有公有无参构造函数。
 */
public interface EncryptIF {

	/** 明文转为存储用的密文 */
	public String convertToCipher(String plainness);

	/** 存储的密文转回明文 */
	public String convertToPlainness(String cipher);
}

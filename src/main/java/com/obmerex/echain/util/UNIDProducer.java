/*
 * Builds a random UUID without dashes, in uppercase hexadecimal.
 */
package com.obmerex.echain.util;

import java.util.UUID;

/**
 * 产生唯一标识（实例号、记录主键）：32位十六进制字符串。
 */
public class UNIDProducer {

	public String getUNID() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}
}

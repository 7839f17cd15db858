/*
 * Stands in for an outside business framework (the CMIS base library whose constants EMPIF reads),
 * which can't be had. Only the constants the engine reads.
 */
package com.yucheng.cmis.base;

public class CMISConstance {
	/** Forms class whose form models give the table model (biz) of a flow's main form. */
	public static final String ATTR_ECHAINFORMS = "com.obmerex.echain.forms.FormIPM";

	/** Name of the table-model DAO service in a context. */
	public static final String ATTR_TABLEMODELDAO = "tableModelDAO";
}

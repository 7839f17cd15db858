/*
 * Serializable bean for one form field: id, name, owning form and size, plus a public map that
 * pairs each stored value with the text shown for it.
 */
package com.obmerex.echain.forms.model;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 表单字段模型
 *
 */
public class FormFieldModel implements Serializable
{
	private static final long serialVersionUID = 0;
	private String id;//字段ID
	private String name;//字段名称
	private String formid;//所属表单ID
	private String size;//字段长度
	/**
	 * LinkedHashMap keeps entries in the order they were put, so anything built by iterating this
	 * map lists the options in that order.
	 */
	public Map valueMap=new LinkedHashMap();//字段的property，key为取值，value为显示值

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id=id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name=name;
	}

	public void setFormid(String formid)
	{
		this.formid=formid;
	}

	public void setSize(String size)
	{
		this.size=size;
	}
}

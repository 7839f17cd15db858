/*
 * Serializable bean for one form button: its id, name, url, action and owning form id. Only id and
 * name have getters here, so url, action and formid can be set but not read back through this
 * class.
 */
package com.obmerex.echain.forms.model;

import java.io.Serializable;

/**
 * 表单操作按钮模型
 *
 */
public class FormActionModel implements Serializable
{
	private static final long serialVersionUID = 0;
	private String id;//按钮ID
	private String name;//按钮名称
	private String url;//按钮地址
	private String action;//按钮动作
	private String formid;//所属表单ID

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

	public void setUrl(String url)
	{
		this.url=url;
	}

	public void setAction(String action)
	{
		this.action=action;
	}

	public void setFormid(String formid)
	{
		this.formid=formid;
	}
}

/*
 * Serializable bean for a form: id, name, url, submit action and the name of its business class.
 * Two lists hold its FormFieldModel and FormActionModel entries, which are filled through the
 * getters.
 */
package com.obmerex.echain.forms.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 表单模型：表单的属性、字段列表和操作按钮列表
 *
 */
public class FormModel implements Serializable
{
	private static final long serialVersionUID = 0;
	private String id;//表单ID
	private String name;//表单名称
	private String url;//表单地址
	private String action;//表单提交地址
	private String biz;//表单使用的业务处理类
	/**
	 * Both lists are created with the bean and have no setters, so callers add to the list each
	 * getter returns rather than replacing it.
	 */
	private List fromField=new ArrayList();//表单字段FormFieldModel列表
	private List formAction=new ArrayList();//操作按钮FormActionModel列表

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

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url=url;
	}

	public void setAction(String action)
	{
		this.action=action;
	}

	public String getBiz()
	{
		return biz;
	}

	public void setBiz(String biz)
	{
		this.biz=biz;
	}

	/**
	 * 表单字段列表，元素为FormFieldModel，对象是ArrayList
	 */
	public List getFromField()
	{
		// Returns this form's own list, so adding an element through it changes the form.
		return fromField;
	}

	/**
	 * 操作按钮列表，元素为FormActionModel，对象是ArrayList
	 */
	public List getFormAction()
	{
		return formAction;
	}
}

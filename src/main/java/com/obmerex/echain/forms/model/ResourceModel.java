/*
 * Serializable bean for an application node: id, name and parent id, plus the FormModel list that
 * addForm appends to; nodes link to their parent only by id.
 */
package com.obmerex.echain.forms.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 资源模型：应用及其下的表单
 *
 */
public class ResourceModel implements Serializable
{
	private static final long serialVersionUID = 0;
	private String id;//应用ID
	private String name;//应用名称
	private String parentId;//上级应用ID，顶级应用为空
	/**
	 * Starts empty, and getFormModel returns this same list, so additions made through it and
	 * through addForm go to one place.
	 */
	private List formModel=new ArrayList();//应用下的表单FormModel列表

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

	public String getParentId()
	{
		return parentId;
	}

	public void setParentId(String parentId)
	{
		this.parentId=parentId;
	}

	public List getFormModel()
	{
		return formModel;
	}

	public void addForm(FormModel fm)
	{
		formModel.add(fm);
	}
}

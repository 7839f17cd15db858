package com.obmerex.echain.forms;

import com.obmerex.echain.forms.model.FormFieldModel;
import com.obmerex.echain.forms.model.FormModel;

import java.util.List;
import java.util.Map;

/**
 * 表单配置管理的接口
 *
 */
public interface FormIF
{
	/**
    * 获取全部资源模型
    * @param orgid 组织id
    * @return 返回资源模型Map，内含资源模型ResourceModel
    */
	public Map getAllResourceModel(String orgid);
	
	/**
    * 获取顶级资源模型，顶级的意思是没有上级应用的
    * @return 返回资源模型列表
    */
	public Map getTopResourceModel(String orgid);
	
	/**
    * 获取指定应用下的所有资源模型
    * @param appid 上级应用id
    * @return 返回资源模型列表
    */
	public Map getSubResourceModel(String orgid,String appid);
	
	/**
	* 根据应用ID，获取应用下的所有表单模型列表
	* @param appid 应用id
	* @return 返回表单模型的列表
	*/
	public List getFormModelByApp(String appid);
	
	/**
	* 根据表单ID，获取所有表单字段列表
	* @param formid 表单ID
	* @return 返回表单字段列表
	*/
	public List getFormWithField(String formid);
	
	/**
	* 根据表单ID，获取所有操作按钮列表
	* @param formid 表单ID
	* @return 返回表单操作按钮列表
	*/
	public List getFormWithAction(String formid);
	
	/**
	* 根据formid，应用formcache缓存，获取表单模型FormModel
	* @param formid
	* @return 返回表单模型FormModel
	*/
	public FormModel getFormModel(String formid);
	
	/**
	* 根据表单ID，获取某个表单字段对象
	* @param formid 表单ID
	* @return 返回表单字段对象
	*/
	public FormFieldModel getFormFieldModel(String formid,String fieldid);
	
	/**
	* 加载、重载formcache
	*/
	public void loadFormCache();
}

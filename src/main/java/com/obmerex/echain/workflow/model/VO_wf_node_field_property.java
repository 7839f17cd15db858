package com.obmerex.echain.workflow.model;

import java.io.Serializable;

/**
 * It stores the field and action rights of a node ( wf_node_field_property ) into object.
 * It nests to VO_wf_node_property (hmNodeFieldProperty, hmNodeActionProperty).
 *
 */
public class VO_wf_node_field_property implements Serializable {

	private static final long serialVersionUID = 1L;

	public String NodeFieldID;//p.	节点字段ID（字段为节点ID_字段ID，动作为动作ID）
	public String NodeID;//p.	节点ID
	public String WFID;//p.	流程定义表ID
	public String FieldID;//p.	字段（动作）ID
	public String FieldName;//p.	字段（动作）名称
	public String FieldCode;//p.	字段（动作）代码
	public String FieldControlType;//p.	控制类型（F:按表单控制）
	public String FieldControl;//p.	控制方式（0:隐藏 1:可编辑 2:只读）
}

package com.obmerex.echain.ext;

import com.obmerex.echain.workflow.engine.EVO;

import java.util.Map;

/**
 * 流程应用扩展接口：流程引擎在各项操作前后调用。实现类由配置项appextclass或流程定义中的
 * appextclass指定，以反射创建，需有公有无参构造函数。
 * hm为操作相关的附加信息（如提交后的CurrentNodeUser、AllProcessor），可为null。
 */
public interface AppExtIF {

	/** 流程启动前 */
	public EVO beforeInit(EVO vo, Map hm) throws Exception;

	/** 流程启动后 */
	public EVO afterInit(EVO vo, Map hm) throws Exception;

	/** 提交前 */
	public EVO beforeSubmit(EVO vo, Map hm) throws Exception;

	/** 提交后 */
	public EVO afterSubmit(EVO vo, Map hm) throws Exception;

	/** 保存后 */
	public EVO afterSave(EVO vo, Map hm) throws Exception;

	/** 删除实例后 */
	public EVO afterDelete(EVO vo, Map hm) throws Exception;

	/** 流程结束后 */
	public EVO afterEnd(EVO vo, Map hm) throws Exception;

	/** 跳转后 */
	public EVO afterJump(EVO vo, Map hm) throws Exception;

	/** 签收后 */
	public EVO afterSignIn(EVO vo, Map hm) throws Exception;

	/** 撤销签收后 */
	public EVO afterSignOff(EVO vo, Map hm) throws Exception;

	/** 退回后 */
	public EVO afterReturnBack(EVO vo, Map hm) throws Exception;

	/** 打回后 */
	public EVO afterCallBack(EVO vo, Map hm) throws Exception;

	/** 拿回后 */
	public EVO afterTakeBack(EVO vo, Map hm) throws Exception;

	/** 转办后 */
	public EVO afterChange(EVO vo, Map hm) throws Exception;

	/** 撤办后 */
	public EVO afterCancel(EVO vo, Map hm) throws Exception;

	/** 挂起后 */
	public EVO afterHang(EVO vo, Map hm) throws Exception;

	/** 唤醒后 */
	public EVO afterWake(EVO vo, Map hm) throws Exception;

	/** 获取实例相关属性后 */
	public EVO getInstanceInfo(EVO vo, Map hm) throws Exception;
}

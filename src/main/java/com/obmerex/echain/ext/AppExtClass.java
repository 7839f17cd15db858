package com.obmerex.echain.ext;

import com.obmerex.echain.workflow.engine.EVO;

import java.util.Map;

/**
 * 默认的流程应用扩展（appextclass）：不做任何扩展处理，原样返回vo。
 * 应用需要扩展时，实现AppExtIF并在配置项或流程定义中指定该类。
 */
public class AppExtClass implements AppExtIF {

	public EVO beforeInit(EVO vo, Map hm) throws Exception {
		return vo;
	}

	public EVO afterInit(EVO vo, Map hm) throws Exception {
		return vo;
	}

	public EVO beforeSubmit(EVO vo, Map hm) throws Exception {
		return vo;
	}

	public EVO afterSubmit(EVO vo, Map hm) throws Exception {
		return vo;
	}

	public EVO afterSave(EVO vo, Map hm) throws Exception {
		return vo;
	}

	public EVO afterDelete(EVO vo, Map hm) throws Exception {
		return vo;
	}

	public EVO afterEnd(EVO vo, Map hm) throws Exception {
		return vo;
	}

	public EVO afterJump(EVO vo, Map hm) throws Exception {
		return vo;
	}

	public EVO afterSignIn(EVO vo, Map hm) throws Exception {
		return vo;
	}

	public EVO afterSignOff(EVO vo, Map hm) throws Exception {
		return vo;
	}

	public EVO afterReturnBack(EVO vo, Map hm) throws Exception {
		return vo;
	}

	public EVO afterCallBack(EVO vo, Map hm) throws Exception {
		return vo;
	}

	public EVO afterTakeBack(EVO vo, Map hm) throws Exception {
		return vo;
	}

	public EVO afterChange(EVO vo, Map hm) throws Exception {
		return vo;
	}

	public EVO afterCancel(EVO vo, Map hm) throws Exception {
		return vo;
	}

	public EVO afterHang(EVO vo, Map hm) throws Exception {
		return vo;
	}

	public EVO afterWake(EVO vo, Map hm) throws Exception {
		return vo;
	}

	public EVO getInstanceInfo(EVO vo, Map hm) throws Exception {
		return vo;
	}
}

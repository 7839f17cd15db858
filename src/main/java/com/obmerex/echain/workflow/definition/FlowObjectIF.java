package com.obmerex.echain.workflow.definition;

import com.obmerex.echain.workflow.engine.EVO;

import java.io.InputStream;
import java.util.List;

/**
 * 流程定义（设计器端）操作接口。FlowObjectFactory 按配置项 flowobjectclass 创建其实现类，
 * 缺省为 FlowObject。
 */
public interface FlowObjectIF {

    /**
     * 取流程列表：依次为本人编辑中、已签入、已发布的流程（EVO）列表
     */
    public List getWFNameList(String sysid, String orgid, String userid,
                              String wfsort, String wffolder, String scondition);

    /**
     * 取流程目录列表（EVO，AppID为目录ID，AppName为目录名称）
     */
    public List getWFFolderList(String sysid, String orgid, String userid, String wfsort);

    /**
     * 读取流程设计文件
     */
    public String ReadStudio(String wfid);

    /**
     * 读取流程模板文件
     */
    public String ReadModel(String wfid);

    /**
     * 保存流程设计文件
     */
    public boolean saveStudio(String wfid, InputStream in);

    /**
     * 保存为流程模板
     */
    public boolean saveAsModel(String wfid, InputStream in);

    /**
     * 新建流程目录
     */
    public EVO doNewFolder(EVO vo);

    /**
     * 新建流程
     */
    public EVO doNewWF(EVO vo);

    /**
     * 编辑流程，返回编辑的流程ID
     */
    public String doEditWF(String wfid, String userid, String overWriteFlag);

    /**
     * 删除流程
     */
    public boolean doDeleteWF(String wfid);

    /**
     * 签入流程
     */
    public boolean doCheckINWF(String wfid, String userid);

    /**
     * 签出流程
     */
    public boolean doCheckOutWF(String wfid, String userid);

    /**
     * 发布流程
     */
    public boolean doIssueWF(String wfid, Object obj);

    /**
     * 版本同步迁移
     */
    public boolean Assimilation(String wfid);

    /**
     * 取流程版本
     */
    public String getWFVer(String wfid);

    /**
     * 取流程模板列表
     */
    public List getWFModelList();

    /**
     * 修改流程所在目录
     */
    public boolean doChangeFolder(String wfid, String userid, String wffolder);
}

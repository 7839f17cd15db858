/*
 * Supplies one shared OrgIF implementation whose class name comes from the orgclass setting of
 * WfPropertyManager. getInstance builds the factory once under a class lock and loads that class
 * by reflection into the static orgif. getOrgClass returns the cached object, or retries the load
 * while it is still null.
 */
package com.obmerex.echain.org;

import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.WfPropertyManager;

public class OrgFactory {

    /**
     * 创建OrgIF实现 类的对象
     */
    public OrgIF getOrgClass() {
        // A failed load is only logged at level 4, so orgif can stay null and is returned as null.
        if(orgif!=null)
            return orgif;
        try {
            WfLog.log(0,"构建Org实现对象，类名："+classname);
            orgif = (OrgIF)Class.forName(classname).newInstance();
        }
        catch (Exception e) {
            WfLog.log(4, "无法创建Org实现类："+classname+",该类必须实现com.ecc.echain.org.OrgIF接口，请检查您的设置是否正确！");
        }
        return orgif;
    }

    private OrgFactory(){}

    private static OrgFactory instance=null;

    /**
     * Static, so every caller of getOrgClass shares this one implementation object.
     */
    static OrgIF orgif = null;
    private String classname;

    public synchronized static OrgFactory getInstance(){
        if(instance==null){
            instance = new OrgFactory();
            instance.classname = WfPropertyManager.getInstance().orgclass;
            try {
                WfLog.log(0,"构建Org实现对象，类名："+instance.classname);
                orgif = (OrgIF)Class.forName(instance.classname).newInstance();
            }
            catch (Exception e) {
                WfLog.log(4, "无法创建Org实现类："+instance.classname+",该类必须实现com.ecc.echain.org.OrgIF接口，请检查您的设置是否正确！");
            }
        }
        return instance;
    }
}

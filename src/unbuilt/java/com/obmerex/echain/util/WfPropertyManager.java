/*
 * Holds the workflow engine's settings in one lazily created object whose public fields start at
 * built-in defaults and are then overwritten by values read through Config.getSystemInfo.
 * getInstance creates the object and loads it once. After reload(), or after setReLoad() followed
 * by getInstance, the same object is filled again, so callers that kept a reference see the new
 * values. loadWFAdmin fills the admin map from a separate properties file, and getAllProperties
 * lists every declared field by reflection. getInstance and reload both lock the class monitor, so
 * loading and reloading do not interleave.
 */
package com.obmerex.echain.util;

import com.obmerex.echain.workflow.engine.worklist.WorkListFilterIF;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 属性信息管理类
 */
public class WfPropertyManager {
	

	  /**
	   * The single shared object; it stays null until the first getInstance call.
	   */
	  private static WfPropertyManager instance = null; 
	    
	  /**
	   * Once setReLoad sets this flag, nothing in this class sets it back to false, so every later
	   * getInstance call runs loadData again.
	   */
	  private static boolean reload = false; 
    private WfPropertyManager() {} 
    /**
     * Static synchronized, so it locks the same class monitor that reload() uses. The first call
     * constructs the object and loads it; later calls return that same object.
     */
    public static synchronized WfPropertyManager getInstance() 
    { 
        if (instance == null) { 
        	System.out.println("================创建WfPropertyManager实例=======================");
            instance = new WfPropertyManager();      
            instance.loadData();
        } else if(reload) {
        	instance.loadData();
        }
        return instance; 
    } 
	/**
	 * 是否缓存机构数据
	 */
	public boolean isOUCache 	         = false;               
	/**
	 * Defaults apply only when loadData finds no configured value for the matching key.
	 */
	public String appservertype 	 	 = "jboss";              
	public String Context_INITIAL_CONTEXT_FACTORY = "org.jnp.interfaces.NamingContextFactory";  
	public String Context_PROVIDER_URL   = "jnp://127.0.0.1:1099";   	               
	
	public String DataSource_JNDIName  	 = "java:/WFDataSource";  
	/**
	 * When the wfdatasource4end key is missing, loadData copies the value just loaded for
	 * DataSource_JNDIName rather than keeping this default.
	 */
	public String DataSource_JNDIName_End  	 = "java:/WFDataSource";              
	
	public String DataBaseVersion 		 = "derby";			
	public String connecttype            = "jndi";

	public String WF_DB_IP                      = "127.0.0.1";             	//数据库主机名IP，如果不是IP 可以写主机名
	public String WF_DB_Name                    = "echain"; 			  	//数据库名称
	public String WF_DB_UserName                = "sa";				  	//数据库用户名
	public String WF_DB_PassWord                = "sa"; 				    	//数据库密码
	
	/**
	 * Minutes since midnight, computed by loadData from an H:MM or HH:MM value; the default of 60
	 * corresponds to 1:00.
	 */
	public int    ClearTrashTime	 			= 60;			//清数据时间	
	/**
	 * Milliseconds; the configured value is in minutes and is multiplied by 60000, so the default
	 * 3600000 equals 60 minutes.
	 */
	public int    timerrepeat             		= 3600000;				//timer间隔时间
	public String WorkingDay 					="12345";				//一周工作的日子
	public String WorkTimeStart  				= "9:00";				//一天工作的开始的时间
	public String WorkTimeEnd  	 				= "18:00";				//一天工作的结束的时间
	
	public String orgclass 						= "com.obmerex.echain.workflow.definition.Organise";//机构接口实现
	
	public String formclass 					= "com.obmerex.echain.workflow.definition.DForm";
	
	public String msgclass 						= "com.obmerex.echain.message.MsgClass";
	
	public String worklistclass 				= "com.obmerex.echain.workflow.engine.worklist.WorkListIPM_Default";
	
	public String formatclass="com.obmerex.echain.util.Format";
	
	public String calendarclass="com.obmerex.echain.util.CalendarUtils";
	
	public String taskstrategyclass="com.obmerex.echain.util.TaskStrategy";
	
	public String flowmanageextclass="com.obmerex.echain.workflow.definition.FlowManageExtIMP";
	
	public String jciclass="com.obmerex.echain.jci.JCIClass";
	
	public String wfmodelclass="com.obmerex.echain.workflow.model.WfModelIMP_XML";
	
	public String appextclass="com.obmerex.echain.ext.AppExtClass";
	
	public String invokeRuleEngineClass="com.obmerex.echain.ext.InvokeRuleEngineClass";

	public String fillclass = "com.obmerex.echain.ext.FillClass";

	public String encryptclass = "com.obmerex.echain.ext.EncryptClass";

	public String fromaddr;
	public String smtp ;
	public String username ;
	public String password ;
	/**
	 * The %name% tokens are kept as literal text in these templates.
	 */
	public String mailtitle = "来自%sender%的办理邮件通知";
	public String mailtodo  = "流程<%WFName%>在环节[%PreNodeName%]已经办理完毕，请您及时办理[%NodeName%]环节，任务标题：%WFJobName%。";
	public String mailurge = "流程<%WFName%>在环节[%NodeName%]的办理期限已经过期，请您尽快办理！";
	
	
	//示范包工作列表排序
	public String worklistorderby = " order by NodeStartTime DESC";
	
	//示范包对echain各类接口传入参数绑定时的编码转换处理参数
	public boolean parammapiso2gb = false;
	
	//要进行entity封装前的转码
	public boolean iso2gb = false;
	
	//自动处理数据库设置为autocommit
	//如果为false，即用户自行管理jdbc连接
	public boolean autocommit = true;
	
	//是否以userid作为echain内部使用的username
	public boolean userid2username=false;
	
	//echain studio 物理路径
	public String echainstudiopath = "E:\\echain\\server\\default\\deploy\\echain.war\\echain\\studio\\";
	
	//是否是单机运行方式
	public boolean standalone = true;

	//用以设置xml的encoding属性
	public String xmlencoding="gb2312";
	
	//获取实例信息的接口方法列表，多个以;分隔
	public String getinstanceinfoif="getNodeFormData;getNextNodeList;getNodeControlFormField;getNodeControlFormAction;getAllComments";

	
	/**
	 * Built by reflection from the worklistfilter key; it stays null when that key is missing or
	 * the class cannot be instantiated.
	 */
	public WorkListFilterIF wlFilter=null;  //工作列表查询条件接口
  
  //是否自动单点登录
  public boolean autoSignIn = false;
  
  //工作流中的admin列表，由WFAdmin属性配置，多个以;分隔
  public Map mapWFAdmin = new HashMap();
  
  /**
   * Replaced only by a non-empty logImplClass value, unlike the plain null check used for most
   * keys.
   */
  public String logImplClass = "com.obmerex.echain.log.WfLog4jLog";
  public String logSettingFile = "WEB-INF/classes/logging.xml";
  public String authWFType="";
  
  public boolean wfcachedbinit=false;
 	
	/**
	 * 从系统配置中加载所有属性，未配置的保持原值
	 */
	private void loadData(){
		try	{
			// Any present value other than the exact string "false", including an empty string,
			// turns caching on.
			this.isOUCache                = Config.getSystemInfo("isoucache") == null ? this.isOUCache : Config.getSystemInfo("isoucache").equals("false") ? false : true;
			// Most keys follow this rule: a missing key keeps the current value, while a present
			// key replaces it even when it is empty.
			this.appservertype 			  = Config.getSystemInfo("appservertype") == null ? this.appservertype : Config.getSystemInfo("appservertype"); 
			
			this.Context_INITIAL_CONTEXT_FACTORY = Config.getSystemInfo("wffactory") == null ? this.Context_INITIAL_CONTEXT_FACTORY : Config.getSystemInfo("wffactory"); //这是取的属性信息值，不是缓存的
			this.Context_PROVIDER_URL 	  = Config.getSystemInfo("wfurl") == null ? this.Context_PROVIDER_URL : Config.getSystemInfo("wfurl");
			
			this.DataSource_JNDIName   	  = Config.getSystemInfo("wfdatasource") == null ? this.DataSource_JNDIName : Config.getSystemInfo("wfdatasource");
			// The fallback is DataSource_JNDIName, which was assigned on the previous line, so
			// both names agree unless wfdatasource4end is set.
			this.DataSource_JNDIName_End   	  = Config.getSystemInfo("wfdatasource4end") == null ? this.DataSource_JNDIName : Config.getSystemInfo("wfdatasource4end");
			
			
			this.DataBaseVersion		  = Config.getSystemInfo("dbtype") == null ? this.DataBaseVersion : Config.getSystemInfo("dbtype");
			// connecttype and the class-name keys below use a stricter rule, where an empty string
			// is ignored as well as null.
			if(Config.getSystemInfo("connecttype") != null && !Config.getSystemInfo("connecttype").equals(""))
				this.connecttype = Config.getSystemInfo("connecttype");
	
			this.WF_DB_IP		 	 	  = Config.getSystemInfo("dataip") == null ? this.WF_DB_IP : Config.getSystemInfo("dataip");
			this.WF_DB_Name 			  = Config.getSystemInfo("wfdataname") == null ? this.WF_DB_Name : Config.getSystemInfo("wfdataname");
			this.WF_DB_UserName	 	 	  = Config.getSystemInfo("wfuser") == null ? this.WF_DB_UserName : Config.getSystemInfo("wfuser");
			this.WF_DB_PassWord			  = Config.getSystemInfo("wfpassword") == null ? this.WF_DB_PassWord : Config.getSystemInfo("wfpassword");					
			
		
			this.orgclass 				  = Config.getSystemInfo("orgclass") == null ? this.orgclass : Config.getSystemInfo("orgclass");
			
			this.formclass 	  			  = Config.getSystemInfo("formclass") == null ? this.formclass : Config.getSystemInfo("formclass");
			
			this.msgclass 				  = Config.getSystemInfo("msgclass") == null ? this.msgclass : Config.getSystemInfo("msgclass");		
				
			this.worklistclass 			  = Config.getSystemInfo("worklistclass") == null ? this.worklistclass : Config.getSystemInfo("worklistclass");

			if(Config.getSystemInfo("formatclass") !=null && !Config.getSystemInfo("formatclass").equals(""))
				this.formatclass 	= Config.getSystemInfo("formatclass");
			
			if(Config.getSystemInfo("calendarclass") !=null && !Config.getSystemInfo("calendarclass").equals(""))
				this.calendarclass   = Config.getSystemInfo("calendarclass");
			
			if(Config.getSystemInfo("taskstrategyclass") !=null && !Config.getSystemInfo("taskstrategyclass").equals(""))
				this.taskstrategyclass 	= Config.getSystemInfo("taskstrategyclass");
			
			if(Config.getSystemInfo("flowmanageextclass") !=null && !Config.getSystemInfo("flowmanageextclass").equals(""))
				this.flowmanageextclass = Config.getSystemInfo("flowmanageextclass");
			
			if(Config.getSystemInfo("jciclass") !=null && !Config.getSystemInfo("jciclass").equals(""))
				this.jciclass   =       Config.getSystemInfo("jciclass");
			
			if(Config.getSystemInfo("wfmodelclass") !=null && !Config.getSystemInfo("wfmodelclass").equals(""))
				this.wfmodelclass   =       Config.getSystemInfo("wfmodelclass");
			
			if(Config.getSystemInfo("appextclass") !=null && !Config.getSystemInfo("appextclass").equals(""))
				this.appextclass   = Config.getSystemInfo("appextclass");
			
			if(Config.getSystemInfo("invokeRuleEngineClass") !=null && !Config.getSystemInfo("invokeRuleEngineClass").equals(""))
				this.invokeRuleEngineClass   = Config.getSystemInfo("invokeRuleEngineClass");				

			if(Config.getSystemInfo("fillclass") !=null && !Config.getSystemInfo("fillclass").equals(""))
				this.fillclass   = Config.getSystemInfo("fillclass");

			if(Config.getSystemInfo("encryptclass") !=null && !Config.getSystemInfo("encryptclass").equals(""))
				this.encryptclass   = Config.getSystemInfo("encryptclass");

			this.fromaddr 				  = Config.getSystemInfo("fromaddr")  == null ? this.fromaddr : Config.getSystemInfo("fromaddr");
			
			this.smtp 					  = Config.getSystemInfo("smtp")== null ? this.smtp : Config.getSystemInfo("smtp");
			
			this.username 				  = Config.getSystemInfo("username")== null ? this.username : Config.getSystemInfo("username");	 //这是取的属性信息值，不是缓存的		
					
			this.password 				  = Config.getSystemInfo("password") == null ? this.password : Config.getSystemInfo("password");
			// The three mail templates are passed through StringUtils.convertToChinese only when
			// configured; the built-in defaults are used as they are.
			this.mailtitle 				  = Config.getSystemInfo("mailtitle")== null ? this.mailtitle : StringUtils.convertToChinese(Config.getSystemInfo("mailtitle"));
			this.mailtodo 				  = Config.getSystemInfo("mailtodo") == null ? this.mailtodo : StringUtils.convertToChinese(Config.getSystemInfo("mailtodo"));
			this.mailurge 				  = Config.getSystemInfo("mailurge") == null ? this.mailurge : StringUtils.convertToChinese(Config.getSystemInfo("mailurge"));		
					
			
			this.WorkingDay               = Config.getSystemInfo("workingday")== null ? this.WorkingDay : Config.getSystemInfo("workingday");
			this.WorkTimeStart            = Config.getSystemInfo("worktimestart")== null ? this.WorkTimeStart : Config.getSystemInfo("worktimestart");
			this.WorkTimeEnd              = Config.getSystemInfo("worktimeend")== null ? this.WorkTimeEnd : Config.getSystemInfo("worktimeend");
			// For example, a value of "30" gives 30*60*1000 = 1800000 ms. A non-numeric value
			// throws, which ends the rest of loadData.
			this.timerrepeat =Config.getSystemInfo("timerrepeat")== null ? this.timerrepeat : (Integer.parseInt(Config.getSystemInfo("timerrepeat"))*60*1000);
			
			
		    // Splits on position, not on the colon. For "02:30", the hours are the characters
		    // before the last three ("02" = 2) and the minutes are the last two ("30"), giving
		    // 2*60+30 = 150. "2:30" gives the same result.
		    String ctt = Config.getSystemInfo("cleartrashtime");
			if(ctt!=null&&!ctt.equals("")){
				int ctt_h = Integer.parseInt(ctt.substring(0,ctt.length()-3));
				int ctt_m = Integer.parseInt(ctt.substring(ctt.length()-2,ctt.length()));
				this.ClearTrashTime = ctt_h*60 + ctt_m;
			}
			
			// The literal text "null" clears the clause. Any other value gets a leading space, so
			// "order by X" becomes " order by X".
			this.worklistorderby   = Config.getSystemInfo("worklistorderby") == null ? this.worklistorderby : Config.getSystemInfo("worklistorderby").equals("null")? "" : " "+Config.getSystemInfo("worklistorderby");
			
			// A missing key resets this flag to false instead of keeping the previous value, so a
			// reload can turn it off.
			this.parammapiso2gb = Config.getSystemInfo("parammapiso2gb") == null ? false : Config.getSystemInfo("parammapiso2gb").equals("true");
			
			this.iso2gb = Config.getSystemInfo("iso2gb") == null ? false : Config.getSystemInfo("iso2gb").equals("true");
			
			// Only the exact string "false" disables autocommit; a missing key or any other value
			// gives true.
			this.autocommit=Config.getSystemInfo("autocommit") == null ? true : Config.getSystemInfo("autocommit").equals("false")? false : true;
			
			// A missing key yields true here, even though the field's declared default is false.
			this.userid2username=Config.getSystemInfo("userid2username") == null ? true : Config.getSystemInfo("userid2username").equals("false")? false : true;
			
			if(Config.getSystemInfo("echainstudiopath") !=null && !Config.getSystemInfo("echainstudiopath").equals(""))
				this.echainstudiopath   = Config.getSystemInfo("echainstudiopath");
			
			// Only "true" enables this flag; a missing key yields false, although the declared
			// default is true.
			this.standalone=Config.getSystemInfo("standalone") == null ? false : Config.getSystemInfo("standalone").equals("true")? true : false;
			
			if(Config.getSystemInfo("xmlencoding") !=null && !Config.getSystemInfo("xmlencoding").equals(""))
				this.xmlencoding   = Config.getSystemInfo("xmlencoding");
			
			if(Config.getSystemInfo("getinstanceinfoif") !=null && !Config.getSystemInfo("getinstanceinfoif").equals(""))
				this.getinstanceinfoif   = Config.getSystemInfo("getinstanceinfoif");
			
			// If the key is missing on a reload, the filter created by an earlier load stays in
			// place.
			if(Config.getSystemInfo("worklistfilter") !=null && !Config.getSystemInfo("worklistfilter").equals(""))
				try
				{
					// Needs a public no-argument constructor and a class that implements
					// WorkListFilterIF; otherwise the cast or construction fails and the catch
					// below handles it.
					this.wlFilter = (WorkListFilterIF)Class.forName(Config.getSystemInfo("worklistfilter")).newInstance();
				}
				catch(Exception e)
				{
					// Any failure clears the filter, including one created by an earlier load, and
					// the error is reported on standard output.
					this.wlFilter=null;
					System.out.println("无法创建工作列表条件查询接口实现类："+Config.getSystemInfo("worklistfilter")+",该类必须实现com.ecc.echain.workflow.engine.worklist.WorkListFilterIF接口，请检查您的设置是否正确！");
				}
			this.autoSignIn = Config.getSystemInfo("autosignin") == null ? false : Config.getSystemInfo("autosignin").equals("true");
	
			if(Config.getSystemInfo("logImplClass") !=null && !Config.getSystemInfo("logImplClass").equals(""))
				this.logImplClass   = Config.getSystemInfo("logImplClass");
		  if(Config.getSystemInfo("logSettingFile") !=null && !Config.getSystemInfo("logSettingFile").equals(""))
		  	this.logSettingFile   = Config.getSystemInfo("logSettingFile");
		  this.authWFType= Config.getSystemInfo("authWFType") == null ? this.authWFType : Config.getSystemInfo("authWFType");
		  this.wfcachedbinit= Config.getSystemInfo("wfcachedbinit") == null ? false : Config.getSystemInfo("wfcachedbinit").equals("true");
		}
		catch(Exception e){
			// A failure here skips every assignment after the failing one. Fields set before it
			// keep their new values, and the rest keep their old ones.
			System.err.println("获取属性信息异常");
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads a properties file from a file-system path and records each name from the
	 * semicolon-separated WFAdmin entry. Entries are added without clearing the map, so names from
	 * earlier calls remain.
	 */
	public void loadWFAdmin(String studiopath)
	{
		InputStream is = null;
		try
		{
			is = new FileInputStream(studiopath);
			Properties  props = new Properties();  
			props.load(is);
			String wfadmin=props.getProperty("WFAdmin");
			if(wfadmin!=null&&wfadmin.length()>0)
			{
				// For example, "a;b" yields the keys a and b. "a;;b" also adds an empty-string
				// key.
				String[] wfadmins=wfadmin.split(";");
				for(int i=0;i<wfadmins.length;i++)
				{
					// The map works as a set: the value is always "1", and a repeated name
					// collapses into one entry.
					mapWFAdmin.put(wfadmins[i], "1");
				}
			}
		}
		catch(Exception e)	{
			e.printStackTrace();
		}
		finally
		{
			// Closes the stream in every case, including when the open or the load fails; an error
			// on close is ignored.
			try { if (is != null) is.close(); } catch (Exception e) {}
		}
	}
	/**
	 * Returns one map per declared field, including private and static ones such as instance and
	 * reload, with the keys modifier, type, name and value.
	 */
	public List getAllProperties()
	{
		List al = new ArrayList();
		// Reads from the shared instance rather than this object. Because the caller is this
		// class, Field.get can read private fields without setAccessible.
		java.lang.reflect.Field[] fields = instance.getClass().getDeclaredFields();
		for(int i = 0; i < fields.length; i++)
		{
			try
    {
       Map hm = new HashMap();
       hm.put("modifier",Modifier.toString(fields[i].getModifiers()));
       hm.put("type",fields[i].getType().getName());
       hm.put("name",fields[i].getName());
       // For static fields the instance argument is ignored and the class-level value is returned.
       hm.put("value",fields[i].get(instance));
       al.add(hm);
    }
    catch (Exception e)
    {
     // 无法读取的字段直接跳过
    }
  }
		return al;
  }
	/**
	 * Reloads at once, unlike setReLoad, which defers loading to later getInstance calls.
	 */
	public void reload()
	{
		// Locking the class monitor keeps this from running alongside getInstance.
		synchronized (WfPropertyManager.class) {
			Config.reload();
			loadData();
		}
	}
	/**
	 * Not synchronized. Config is refreshed immediately, but this object's fields change only on
	 * the next getInstance call, and then again on every call after that.
	 */
	public void setReLoad() {
		Config.reload();
		reload = true;
	}
}

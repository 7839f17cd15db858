/*
 * Serves form and app (resource) models out of the shared FormCache, which loadFormCache fills
 * from XML: a main eChainForms.xml plus one-form-per-file XML files in an eChainForms directory.
 * loadFormCache must run before any getter, since the cache maps are null until then; FormFactory
 * calls it when it creates this class. The getters read the cached maps directly, either filtering
 * apps by parent id or scanning a form's fields by id.
 */
package com.obmerex.echain.forms;

import com.obmerex.echain.forms.model.FormActionModel;
import com.obmerex.echain.forms.model.FormFieldModel;
import com.obmerex.echain.forms.model.FormModel;
import com.obmerex.echain.forms.model.ResourceModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * 表单配置管理的实现类，目前根据xml配置文件来处理
 *
 */
public class FormIPM implements FormIF
{
	/**
    * 获取全部资源模型
    * @param orgid
    * @return 返回资源模型列表Map
    */
	public Map getAllResourceModel(String orgid)
	{
		// orgid is not used; every call returns the same map object held by the cache rather than
		// a per-org view.
		FormCache formcache=FormCache.getInstance();
		return formcache.hmResourceCache;
	}
	
	/**
    * 获取顶级资源模型，顶级的意思是没有上级应用的
    * @param orgid 组织id
    * @return 返回资源模型列表
    */
	public Map getTopResourceModel(String orgid)
	{
	    // Top level means supid is missing or empty; an app whose supid names a nonexistent app is
	    // still excluded. LinkedHashMap keeps the apps in file order.
	    Map hm=new LinkedHashMap();
	    Map hmall=getAllResourceModel(orgid);
	    Iterator it=hmall.keySet().iterator();
	    while(it.hasNext()){
	        String rmid=(String)it.next();
	        ResourceModel rm=(ResourceModel)hmall.get(rmid);
	        //添加顶级资源模型到hm
	        if(rm.getParentId()==null||rm.getParentId().equals("")){
	            hm.put(rmid,rm);
	        }
	    }	    
	    return hm;
	}
	
	/**
    * 获取指定应用下的所有资源模型
    * @param appid 上级应用id
    * @return 返回资源模型列表
    */
	public Map getSubResourceModel(String orgid,String appid)
	{
		// supid must equal appid exactly, so only direct children are returned, not deeper
		// descendants; a null appid matches nothing.
		Map hm=new LinkedHashMap();
	    Map hmall=getAllResourceModel(orgid);
	    Iterator it=hmall.keySet().iterator();
	    while(it.hasNext()){
	        String rmid=(String)it.next();
	        ResourceModel rm=(ResourceModel)hmall.get(rmid);
	        //添加指定应用下的所有资源模型到hm
	        if(rm.getParentId()!=null&&rm.getParentId().equals(appid)){
	            hm.put(rmid,rm);
	        }
	    }	    
	    return hm;
	}
	
	/**
	* 根据应用ID，获取应用下的所有表单模型列表
	* @param appid 应用id
	* @return 返回表单模型的列表
	*/
	public List getFormModelByApp(String appid)
	{
	    // Looks the app up by the id it was keyed under during loading; its forms were attached
	    // there only when their id matched a loaded form.
	    ResourceModel rm=(ResourceModel)FormCache.getInstance().hmResourceCache.get(appid);
	    return rm.getFormModel();
	}
	
	/**
	* 根据表单ID，获取所有操作按钮列表
	* @param formid
	* @return 返回表单操作按钮列表
	*/
	public List getFormWithAction(String formid)
	{
	    List al=null;
	    // A null or empty id yields a new empty list without touching the cache; any other id must
	    // name a loaded form.
	    if(formid!=null&&!formid.equals("")){
	        FormModel fm=(FormModel)FormCache.getInstance().hmFormCache.get(formid);
	        al=fm.getFormAction();
	    }else{
	        al=new ArrayList();
	    }
	    return al;
	}
	
	/**
	* 根据表单ID，获取所有表单字段列表
	* @param formid
	* @return 返回表单字段列表
	*/
	public List getFormWithField(String formid)
	{
	    List al=null;
	    // Same guard as getFormWithAction: blank ids get a fresh empty list instead of a cache
	    // lookup.
	    if(formid!=null&&!formid.equals("")){
	        FormModel fm=(FormModel)FormCache.getInstance().hmFormCache.get(formid);
	        al=fm.getFromField();
	    }else{
	        al=new ArrayList();
	    }
	    return al;
	}
	
	/**
	* 根据formid，应用formcache缓存，获取表单模型FormModel
	* @param formid
	* @return 返回表单模型FormModel
	*/
	public FormModel getFormModel(String formid)
	{
	    // Returns null for an id that no loaded form declares.
	    return(FormModel)FormCache.getInstance().hmFormCache.get(formid);
	}
	
	/**
	* 根据表单ID、字段ID，获取表单某个字段对象
	* @param formid 表单ID
	* @return 返回表单字段对象
	*/
	public FormFieldModel getFormFieldModel(String formid,String fieldid)
	{
	    FormFieldModel ffm=null;
	    // Both ids must be non-empty; fields are scanned in file order, and the first whose id
	    // equals fieldid is returned.
	    if(formid!=null&&fieldid!=null&&!formid.equals("")&&!fieldid.equals("")){
	        FormModel fm=getFormModel(formid);
	        List al=fm.getFromField();
	        for(int i=0;i<al.size();i++){
	            ffm=(FormFieldModel)al.get(i);
	            if(ffm.getId().equals(fieldid))
	                return ffm;
	        }	        
	    }
	    // Misses and blank ids return a new empty FormFieldModel, so this method never hands back
	    // null.
	    return new FormFieldModel();
	}
	
	/**
	* 加载、重载formcache
	*/
	public void loadFormCache()
	{
	    // Collecting garbage first and sampling free memory lets the final message estimate how
	    // much the load added; the figure is approximate because the collector may run during
	    // loading.
	    Runtime.getRuntime().gc();
	    long currMemory=Runtime.getRuntime().freeMemory();
	    InputStream is=null;//表单文件输入流
	    
	    // Both maps are replaced before parsing, so a reload drops every previously cached form
	    // and app, and a source that yields nothing leaves them empty.
	    FormCache formcache=FormCache.getInstance();
	    //初始化缓存对象
	    formcache.hmResourceCache=new LinkedHashMap();//保存应用与表单关联关系
	    formcache.hmFormCache=new LinkedHashMap();//保存form模型对象,用于当前使用
	    
	    //加载表单配置文件
	    try{
	        File f=null;
	        //从当前目录加载
	        try{
	            // Tries eChainForms.xml in the working directory first; if it cannot be opened,
	            // the catch switches to the classpath root. The per-form directory is then looked
	            // for beside whichever source was chosen.
	            is=new FileInputStream("eChainForms.xml");
	            
	            try{
	            	f=new File("eChainForms");
	            }catch(Exception eex){
	                f=null;
	            }
	            System.out.println("===eChainForms.xml文件位于应用服务器bin目录下===");
	        }catch(Exception e1){
	            // getResourceAsStream returns null when the file is absent; the is!=null check
	            // below then skips all parsing and leaves the cache empty.
	            is=getClass().getResourceAsStream("/eChainForms.xml");
	            //当文件位于web应用的classes目录下
	            try{
	                // Derives the directory from the classpath root, appending WEB-INF/classes/
	                // unless the root already ends with it: root /x/WEB-INF/classes becomes
	                // /x/WEB-INF/classes/eChainForms, while root /x/ becomes
	                // /x/WEB-INF/classes/eChainForms.
	                String path=getClass().getResource("/").getPath();	                
	                if(!path.endsWith("/"))
	                    path+="/";
	                if(!path.endsWith("WEB-INF/classes/"))
	                    path+="WEB-INF/classes/";
	                System.out.println("eChainForms path="+path+"eChainForms");
	                f=new File(path+"eChainForms");
	            }catch(Exception eex){
	                f=null;
	            }
	            
	            System.out.println("===eChainForms.xml文件位于web应用的classes目录下===");
	        }	        
	        
	        if(is!=null){
	            //解析模型xml文件
	        	SAXBuilder builder=new SAXBuilder();
				// Each form child of the root becomes a FormModel keyed by its id; a later form
				// with a repeated id in this file replaces the earlier one.
				Document doc=builder.build(is);
				List list=doc.getRootElement().getChildren("form");//form列表        
		        for(int i=0;i<list.size();i++){
		            Element form=(Element)list.get(i);//表单
		            FormModel fm=new FormModel();
		            //form的attribute
		            String formid=form.getAttributeValue("id");
		            fm.setId(formid);
		            fm.setName(form.getAttributeValue("name"));
		            fm.setUrl(form.getAttributeValue("url"));
		            fm.setAction(form.getAttributeValue("action"));
		            // When bz is absent, setBiz is not called at all.
		            String bz=form.getAttributeValue("bz");//表单使用的处理类
		            if(bz!=null)
		                fm.setBiz(bz);//设置form使用的业务处理类
		            
		            //处理field
		            List list2=form.getChildren("field");
		            if(list2!=null&&list2.size()>0){
			            for(int j=0;j<list2.size();j++){
			                Element field=(Element)list2.get(j);//字段
			                FormFieldModel ffm=new FormFieldModel();
			                ffm.setFormid(formid);
			                ffm.setId(field.getAttributeValue("id"));
			                ffm.setName(field.getAttributeValue("name"));
			                // length is applied only when present and non-empty; otherwise setSize
			                // is never called for the field.
			                if(field.getAttributeValue("length")!=null&&field.getAttributeValue("length").length()>0)
			                    ffm.setSize(field.getAttributeValue("length"));	
			                //处理property
			                List list3=field.getChildren("property");
			                if(list3!=null&&list3.size()>0){
			                    for(int k=0;k<list3.size();k++){
			                        Element property=(Element)list3.get(k);//Property
			                        ffm.valueMap.put(property.getAttributeValue("key"),
			                                			property.getAttributeValue("value"));
			                    }
			                }
			                fm.getFromField().add(ffm);
			            }
		            }
		            
		            //处理action
		            list2=form.getChildren("action");
		            // Actions are appended in document order, each carrying the owning form id
		            // like the fields do.
		            if(list2!=null&&list2.size()>0){
		            	for(int j=0;j<list2.size();j++){
		            		Element action=(Element)list2.get(j);//操作按钮
		            		FormActionModel fam=new FormActionModel();
		                fam.setId(action.getAttributeValue("id"));
		                fam.setName(action.getAttributeValue("name"));
		                fam.setUrl(action.getAttributeValue("url"));
		                fam.setAction(action.getAttributeValue("action"));
		                fam.setFormid(formid);
		                fm.getFormAction().add(fam);
		            	}		            	
		            }
		            
		            //缓存
		            formcache.hmFormCache.put(formid,fm);
		            System.out.println("【Adding Form】formid="+formid+";formname="+fm.getName());
		        }
		        
	            // Read only when the path exists as a directory; each .xml file there holds a
	            // single form as its root element, and other files are skipped. File.listFiles
	            // gives no guaranteed order, so when two files share an id, which one is kept is
	            // not fixed.
	            if(f!=null&&f.isDirectory()){
	            	System.out.println("【eChainForms path】===="+f.getAbsolutePath());
	            	File fl[]=f.listFiles();
	            	InputStream isForm=null;
	                for(int i=0;i<fl.length;i++){
	                	if(!fl[i].getName().endsWith(".xml"))
	                		continue;
	                	isForm=new FileInputStream(fl[i]);
	                	Document doc2;
	                	// The file is closed even when parsing fails; the parse error still
	                	// propagates and aborts the whole load.
	                	try{
	                		doc2=builder.build(isForm);
	                	}finally{
	                		isForm.close();
	                	}
	                	Element form=doc2.getRootElement();
	    	            //form的attribute
	    	            String formid=form.getAttributeValue("id");
	    	            if(formcache.hmFormCache.containsKey(formid))
	    	            	continue;//如果缓存中已经有这个form的配置了，那么就不去用目录下的定义
	    	            FormModel fm=new FormModel();
	    	            fm.setId(formid);
	    	            fm.setName(form.getAttributeValue("name"));
	    	            fm.setUrl(form.getAttributeValue("url"));
	    	            fm.setAction(form.getAttributeValue("action"));
	    	            String bz=form.getAttributeValue("bz");//表单业务处理类的配置
	    	            if(bz!=null)
	    	            	fm.setBiz(bz);//设置form使用的业务处理类
	    	            
	    	            //处理field
	    	            List list2=form.getChildren("field");
	    	            if(list2!=null&&list2.size()>0){
	    		            for(int j=0;j<list2.size();j++){
	    		                Element field=(Element)list2.get(j);//字段
	    		                FormFieldModel ffm=new FormFieldModel();
	    		                ffm.setFormid(formid);
	    		                ffm.setId(field.getAttributeValue("id"));
	    		                ffm.setName(field.getAttributeValue("name"));
	    		                if(field.getAttributeValue("length")!=null&&field.getAttributeValue("length").length()>0)
	    		                    ffm.setSize(field.getAttributeValue("length"));	
	    		                //处理Property
	    		                List list3=field.getChildren("property");
	    		                if(list3!=null&&list3.size()>0){
	    		                    for(int k=0;k<list3.size();k++){
	    		                        Element property=(Element)list3.get(k);//Property
	    		                        ffm.valueMap.put(property.getAttributeValue("key"),
	    		                                			property.getAttributeValue("value"));
	    		                    }
	    		                }
	    		                fm.getFromField().add(ffm);
	    		            }
	    	            }
	    	            
	    	            //处理action
	    	            list2=form.getChildren("action");
	    	            if(list2!=null&&list2.size()>0){
	    	            	for(int j=0;j<list2.size();j++){
	    	            		Element action=(Element)list2.get(j);//操作按钮
	    	            		FormActionModel fam=new FormActionModel();
	    	                fam.setId(action.getAttributeValue("id"));
	    	                fam.setName(action.getAttributeValue("name"));
	    	                fam.setUrl(action.getAttributeValue("url"));
	    	                fam.setAction(action.getAttributeValue("action"));
	    	                fam.setFormid(formid);
	    	                fm.getFormAction().add(fam);
	    	            	}		            	
	    	            }
	    	            
	    	            //缓存
	    	            formcache.hmFormCache.put(formid,fm);
	    	            System.out.println("【Adding Form】formid="+formid+";formname="+fm.getName());
	                }
	            }
	            
		        // Apps are read only after both form sources, so an app may list a form defined
		        // only in the directory; listed ids with no loaded form are dropped without
		        // notice.
		        list=doc.getRootElement().getChildren("app");//app列表        
		        for(int i=0;i<list.size();i++){
		            Element app=(Element)list.get(i);//应用
		            // Each app becomes a ResourceModel keyed by its id; a repeated app id replaces
		            // the earlier entry in the resource cache.
		            ResourceModel rm=new ResourceModel();
		            //app的attribute
		            rm.setId(app.getAttributeValue("id"));
		            rm.setName(app.getAttributeValue("name"));
		            // JDOM returns null for a missing supid, which the two parent filters treat as
		            // top level.
		            rm.setParentId(app.getAttributeValue("supid"));
		            
		            //form
		            List list2=app.getChildren("form");
		            for(int j=0;j<list2.size();j++){
		                Element form=(Element)list2.get(j);//表单
		                String formid=form.getAttributeValue("id");
		                FormModel fm=(FormModel)formcache.hmFormCache.get(formid);
		                if(fm!=null)
		                    rm.addForm(fm);
		            }
		            //缓存
		            formcache.hmResourceCache.put(rm.getId(),rm);
		            System.out.println("【Adding app】appid:"+app.getAttributeValue("id")
		                    +";appname:"+app.getAttributeValue("name"));
		        }
	        }
	    }catch(Exception e){
	        e.printStackTrace();
	        // A form file that cannot be read or parsed fails the load: FormFactory then keeps no
	        // instance and loads again on its next call.
	        throw new RuntimeException(e);
	    }finally{
	        // Closes the main stream on every exit path, including the rethrow; a close failure is
	        // only printed, so it cannot replace the load's own outcome.
	        if(is!=null){
	            try{
	                is.close();
	            }catch(Exception ex){
	                ex.printStackTrace();
	            }
	        }
	    }
	    // Prints the drop in free memory since the sample taken after collection, divided by 1024:
	    // if free memory fell by 3145728 bytes, this prints 3072K.
	    System.out.println("加载表单模型缓存占用内存空间大约："
	            +(currMemory-Runtime.getRuntime().freeMemory())/1024+"K");
	}
}

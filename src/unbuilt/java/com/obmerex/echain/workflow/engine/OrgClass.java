/*
 * Turns workflow handler expressions into user lists and maps IDs to display names. An expression
 * is a ";"-separated list of tokens, each starting with a type letter and then an ID from its
 * third character on. The letters are U (user), D, O, G and R (expanded through the org interface
 * from OrgFactory), A (relation codes resolved by getUserByRelational), T (kept as is) and X (a
 * node user list extension). The mode-taking convertPersonsList_str routes to a union, an
 * intersection (convertPersonsList_strJ) or a per-type intersection (convertPersonsList_strJ2).
 * Lookup errors are logged and skipped, so a result may be partial.
 */
package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.ext.NodeUserListExtFactory;
import com.obmerex.echain.ext.TaskPool;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.org.OrgFactory;
import com.obmerex.echain.org.OrgIF;
import com.obmerex.echain.org.model.DepModel;
import com.obmerex.echain.org.model.GroupModel;
import com.obmerex.echain.org.model.OrgModel;
import com.obmerex.echain.org.model.RoleModel;
import com.obmerex.echain.org.model.UserModel;
import com.obmerex.echain.util.StringUtils;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <p>Title: 工作流引擎</p>
 * <p>Description: 机构及人员信息读取类</p>
 */
public class OrgClass {

	/**
	 * Built eagerly and shared by every caller; the class has no fields that change per call, so
	 * one instance serves all threads.
	 */
	private static OrgClass _instance = new OrgClass();

	/**
	 * Private so that getInstance is the only way to reach the shared instance.
	 */
	private OrgClass() {
	}

	public static OrgClass getInstance() {
		return _instance;
	}


	/**
	 * 将当前办理人该列表转换为实际的办理人员名单
	 * 如将部门标识符转换为相应部门的所有人员，以分号分隔，并可加在当前办理人名单后
	 * @param originUserList 原始办理人名单
	 * @return String 以";"分隔的字符串
	 */
	public String convertPersonsList_str(String orgid, String originUserList, Connection cn){
		// Produces bare user IDs with no type prefix; only U, D, G, R and O tokens count, and any
		// other letter (A, T, X) falls to the default case and is dropped.
		String strResult="";
		String strTemp="";
		if(originUserList!=null&&!originUserList.equals("")){
			// StringTokenizer never returns empty tokens, so "U.a;;U.b" yields two tokens and
			// charAt(0) always has a character to read.
			StringTokenizer st=new StringTokenizer(originUserList,";");
			while(st.hasMoreElements()){
				strTemp=(String)st.nextElement();
				switch(strTemp.charAt(0)){
				case 'U'://人员
					// Each ID is added with a leading ";", which the substring at the end strips
					// once, so the string never ends with a separator.
					strResult+=";"+strTemp.substring(2);
					break;
				case 'D'://部门
					// A failed department lookup is logged and the loop goes on, so the remaining
					// tokens still add their users.
					try{
						List list=OrgFactory.getInstance().getOrgClass().getAllUsersByDep(orgid,strTemp.substring(2),cn);
						for(int i=0;i<list.size();i++){
							UserModel um=(UserModel)list.get(i);
							strResult+=";"+um.getUserid();
						}
					}catch(Exception e){
						WfLog.log(4, "读取部门信息时发生异常");
						e.printStackTrace();
					}
					break;
				case 'G':
					try{
						List list=OrgFactory.getInstance().getOrgClass().getUsersByGroup(orgid,strTemp.substring(2),cn);
						for(int i=0;i<list.size();i++){
							UserModel um=(UserModel)list.get(i);
							strResult+=";"+um.getUserid();
						}
					}catch(Exception e){
						WfLog.log(4, "读取群组信息时发生异常");
						e.printStackTrace();
					}
					break;
					
 				case 'R'://角色
					try{
						List list=OrgFactory.getInstance().getOrgClass().getUsersByRole(orgid,strTemp.substring(2),cn);
						for(int i=0;i<list.size();i++){
							UserModel um=(UserModel)list.get(i);
							strResult+=";"+um.getUserid();
						}
					}catch(Exception e){
						WfLog.log(4, "读取角色信息时发生异常");
						e.printStackTrace();
					}
					break;				
				case 'O':
					try{
						// Organisation tokens are expanded without orgid; the token's own ID is
						// the only scope passed.
						List list=OrgFactory.getInstance().getOrgClass().getAllUsersByOrg(strTemp.substring(2),cn);
						for(int i=0;i<list.size();i++){
							UserModel um=(UserModel)list.get(i);
							strResult+=";"+um.getUserid();
						}
					}catch(Exception e){
						WfLog.log(4, "读取机构信息时发生异常");
						e.printStackTrace();
					}
					break;
				default:
				}
			}
			// Example: "U.a;D.d1" where d1 holds a and b builds ";a;a;b"; dropping the first
			// character gives "a;a;b", and delSameElement removes the repeated ID.
			if(!strResult.equals("")){
				strResult=strResult.substring(1,strResult.length());
				strResult=StringUtils.delSameElement(strResult,";");
			}

			return strResult;
		}
		else return "";
	}
	/**
	 * 将当前办理人该列表转换为实际的办理人员名单
	 * @param vo 流程参数
	 * @param originUserList 原始办理人名单
	 * @param mode 处理模式 1:交集处理;2：组间交集处理;3：直接返回原始名单;其他：并集处理
	 * @return String 以";"分隔的字符串
	 */
	public String convertPersonsList_str(EVO vo ,String originUserList,String mode ,Connection cn){
		// The orgid, instance, current user and paramMap taken from vo feed the D/G/R and A
		// lookups below.
		String orgid = vo.getOrgid();
		String InstanceID=vo.getInstanceID();
		String NodeID=vo.getNextNodeID();
		if (NodeID==null || NodeID.equals("")){
			NodeID=vo.getNodeID();
		}
		String CurrentUserID=vo.getCurrentUserID();
		// paramMap is read from the EVO field rather than passed in; it reaches
		// getUserByRelational for form-field lookups.
		Map paramMap = vo.paramMap;
		
		StringBuffer strResult = new StringBuffer();
		String str="" ,strTemp="";
		if(originUserList!=null&&!originUserList.equals("")){
			// "${alluser}" is returned unchanged before the mode is checked, so it passes through
			// the intersection modes as well.
			if (originUserList.equals("${alluser}")){
				return originUserList;
			}else if (mode!=null && mode.equals("3")){
				return originUserList;//直接返回
			}else if (mode!=null && mode.equals("1") ){
				return convertPersonsList_strJ(vo,originUserList,paramMap,cn);
			}else if(mode !=null && mode.equals("2")){
				return convertPersonsList_strJ2(vo,originUserList,paramMap,cn);
			}else{
				WfLog.log(0, "当前办理人并集计算表达式：" + originUserList);
				// Unlike the orgid-only overload, this result keeps the type prefixes: container
				// tokens stay in the list and their members are added as "U.<id>".
				StringTokenizer st=new StringTokenizer(originUserList,";");
				while(st.hasMoreElements()){
					strTemp=(String)st.nextElement();
					if(strTemp==null || strTemp.equals(""))
						continue;
					char s = strTemp.charAt(0);
					switch(s){
					case 'U'://人员
						strResult.append(strTemp+ ";");
						break;
						
					case 'D'://部门
						// The department token itself is kept before its members, so a caller
						// still sees which department contributed them.
						strResult.append(strTemp+ ";");
						try{
							List list=OrgFactory.getInstance().getOrgClass().getAllUsersByDep(orgid,strTemp.substring(2),cn);
							for(int i=0;i<list.size();i++){
								UserModel um=(UserModel)list.get(i);
								strResult.append("U."+um.getUserid()+ ";");
							}
						}catch(Exception e){
							WfLog.log(4, "读取部门信息时发生异常");
							e.printStackTrace();
						}
						break;
					
						
					case 'O':
						strResult.append(strTemp+ ";");
						try{
							List list=OrgFactory.getInstance().getOrgClass().getAllUsersByOrg(strTemp.substring(2),cn);
							for(int i=0;i<list.size();i++){
								UserModel um=(UserModel)list.get(i);
								strResult.append("U."+um.getUserid()+ ";");
							}
						}catch(Exception e){
							WfLog.log(4, "读取机构信息时发生异常");
							e.printStackTrace();
						}
						break;
						
					case 'G':
						strResult.append(strTemp+ ";");	
						try{
							List list=OrgFactory.getInstance().getOrgClass().getUsersByGroup(orgid,strTemp.substring(2),cn);
							for(int i=0;i<list.size();i++){
								UserModel um=(UserModel)list.get(i);
								strResult.append("U."+um.getUserid()+ ";");
							}
						}catch(Exception e){
							WfLog.log(4, "读取角色信息时发生异常");
							e.printStackTrace();
						}
						break;
					case 'R':
						strResult.append(strTemp+ ";");	
						try{
							List list=OrgFactory.getInstance().getOrgClass().getUsersByRole(orgid,strTemp.substring(2),cn);
							for(int i=0;i<list.size();i++){
								UserModel um=(UserModel)list.get(i);
								strResult.append("U."+um.getUserid()+ ";");
							}
						}catch(Exception e){
							WfLog.log(4, "读取角色信息时发生异常");
							e.printStackTrace();
						}
						break;
					// No try block here: getUserByRelational catches its own exceptions and
					// returns whatever it had gathered, possibly an empty vector.
					case 'A':
						String aType = strTemp.substring(2);
						Vector vect = new Vector();
						vect = getUserByRelational(orgid,aType,InstanceID,CurrentUserID,paramMap,cn);
						for(int i=0;i<vect.size();i++){
							strResult.append("U."+(String)vect.elementAt(i)+ ";");
						}
						break;	
					case 'T':
						// Task pool tokens are kept as is and never expanded into users.
						strResult.append(strTemp + ";");					
						break;	
					case 'X':
						// The extension reads everything from vo, so the caller's connection is
						// stored on vo when it has none; this changes the caller's EVO.
						if(vo.getConnection() == null){
							vo.setConnection(cn) ;
						}
						try {
							// The text after the two-character prefix names the extension
							// implementation; its list is taken as plain user IDs and given a "U."
							// prefix here.
							List list = NodeUserListExtFactory.getInstance().getIMPClass(strTemp.substring(2)).getNodeUserList(vo);
							if (list != null && list.size()  > 0) {
								for (int i = 0; i < list.size(); i++) {
									strResult.append("U."+(String) list.get(i) + ";");
								}
							}
						} catch (Exception e) {
							WfLog.log(4, "读取节点办理人列表应用扩展时发生异常");
							e.printStackTrace();
						}
						break;
					}
				}
				// Example: "D.d1;U.a" with d1 holding a and b builds "D.d1;U.a;U.b;U.a;"; the
				// trailing ";" is cut and the repeated "U.a" is removed.
				if (!strResult.toString().equals("")){
					str = strResult.toString();
					str =str.substring(0,str.length()-1);//去掉";"号
					str=StringUtils.delSameElement(str,";");//去掉重复人员信息
				}
				return str; 
			}
		}
		else  return "";
	}
	
	
	/**
	 * 集合办理人
	 */
	public String convertPersonsList_strJ(EVO vo ,String originUserList ,Map paramMap ,Connection cn){
		// Each token becomes its own set, and the sets are intersected in order; task pool tokens
		// are also collected apart and put back in front of the result.
		WfLog.log(0, "当前办理人员交集计算表达式：" + originUserList);
		String orgid = vo.getOrgid();
		String InstanceID=vo.getInstanceID();
		String CurrentUserID=vo.getCurrentUserID();
		StringBuffer strResult = new StringBuffer();
		String str="" ,strTemp="" ,strTP="";
		StringTokenizer st=new StringTokenizer(originUserList,";");
		
		// Holds one deduplicated ";"-joined set per token, in token order.
		List ltmp = new ArrayList();
		
		while(st.hasMoreElements()){
			strTemp=(String)st.nextElement();
			if(strTemp==null || strTemp.equals(""))
				continue;
			// Reset for every token so each set holds only that token's own expansion.
			strResult = new StringBuffer() ;
			char s = strTemp.charAt(0);
			switch(s){
			case 'U'://人员
				strResult.append(strTemp+ ";");
				break;
				
			case 'D'://部门
				// The container token is part of its own set, as in the union; since other sets
				// hold only U entries it normally drops out of the intersection.
				strResult.append(strTemp+ ";");
				try{
					List list=OrgFactory.getInstance().getOrgClass().getAllUsersByDep(orgid,strTemp.substring(2),cn);
					for(int i=0;i<list.size();i++){
						UserModel um=(UserModel)list.get(i);
						strResult.append("U."+um.getUserid()+ ";");
					}
				}catch(Exception e){
					WfLog.log(4, "读取部门信息时发生异常");
					e.printStackTrace();
				}
				break;
			case 'O':
				strResult.append(strTemp+ ";");
				try{
					List list=OrgFactory.getInstance().getOrgClass().getAllUsersByOrg(strTemp.substring(2),cn);
					for(int i=0;i<list.size();i++){
						UserModel um=(UserModel)list.get(i);
						strResult.append("U."+um.getUserid()+ ";");
					}
				}catch(Exception e){
					WfLog.log(4, "读取部门信息时发生异常");
					e.printStackTrace();
				}
				break;
			case 'G':
				strResult.append(strTemp+ ";");	
				try{
					List list=OrgFactory.getInstance().getOrgClass().getUsersByGroup(orgid,strTemp.substring(2),cn);
					for(int i=0;i<list.size();i++){
						UserModel um=(UserModel)list.get(i);
						strResult.append("U."+um.getUserid()+ ";");
					}
				}catch(Exception e){
					WfLog.log(4, "读取角色信息时发生异常");
					e.printStackTrace();
				}
				break;
			case 'R':
				System.currentTimeMillis();
				strResult.append(strTemp+ ";");	
				try{
					List list=OrgFactory.getInstance().getOrgClass().getUsersByRole(orgid,strTemp.substring(2),cn);
					for(int i=0;i<list.size();i++){
						UserModel um=(UserModel)list.get(i);
						strResult.append("U."+um.getUserid()+ ";");
					}
				}catch(Exception e){
					WfLog.log(4, "读取角色信息时发生异常");
					e.printStackTrace();
				}
				break;
			case 'A':
				String aType = strTemp.substring(2);
				System.currentTimeMillis();
				Vector vect = new Vector();
				vect = getUserByRelational(orgid,aType,InstanceID,CurrentUserID,paramMap,cn);
				for(int i=0;i<vect.size();i++){
					strResult.append("U."+(String)vect.elementAt(i)+ ";");
				}
				break;	
			case 'T':
				// strTP gathers every task pool token with a trailing ";" so they can be put back
				// in front after the intersection.
				strTP +=strTemp+ ";" ;
				strResult.append(strTemp + ";");					
				break;
			case 'X':
				if(vo.getConnection() == null){
					vo.setConnection(cn) ;
				}
				try {
					List list = NodeUserListExtFactory.getInstance().getIMPClass(strTemp.substring(2)).getNodeUserList(vo);
					if (list != null && list.size()  > 0) {
						for (int i = 0; i < list.size(); i++) {
							strResult.append("U."+(String) list.get(i) + ";");
						}
					}
				} catch (Exception e) {
					WfLog.log(4, "读取节点办理人列表应用扩展时发生异常");
					e.printStackTrace();
				}
				break;
			}
			System.currentTimeMillis();
			// Only A and X tokens can yield an empty set, because every other case appends the
			// token itself; an empty set ends the scan, so later tokens are not read and only the
			// sets gathered so far are intersected.
			if (strResult.toString().equals("")){
				break ;
			}
			str = strResult.toString();
			str =str.substring(0,str.length()-1);//去掉";"号
			str=StringUtils.delSameElement(str,";");//去掉重复人员信息				
			ltmp.add(str);
		}
		if(ltmp.isEmpty()){
			return "" ;
		}
		// With a single set nothing is intersected; it is returned whole, container token
		// included, e.g. "D.d1;U.a;U.b".
		if(ltmp.size() == 1){
			return ltmp.get(0)+"" ;
		}
		
		System.currentTimeMillis();
		String sourString = ltmp.get(0)+"" ;
		// Left fold: example sets "U.a", "D.d1;U.a;U.b" and "R.r1;U.a;U.c" reduce to "U.a" after
		// the first step and stay "U.a" after the second.
		for(int i=1 ;i< ltmp.size();i++){
			sourString = StringUtils.getSameElement(sourString ,ltmp.get(i)+"" ,";") ;
		}
		
		// strTP already ends in ";", so "T.p;" plus "U.a" gives "T.p;U.a"; an empty intersection
		// leaves "T.p;" with its trailing separator.
		if(strTP.length()>1){
			sourString = strTP+sourString ;
		}

		return sourString ;
	}
	
	/**
	 * 组间交集
	 */
	public String convertPersonsList_strJ2(EVO vo ,String originUserList ,Map paramMap ,Connection cn){
		// Tokens of the same type are unioned, and the different types present are intersected
		// with one another, e.g. "R.r1;R.r2;D.d1" gives the users in (r1 or r2) and d1.
		WfLog.log(0, "当前办理人员组间交集计算表达式：" + originUserList);
		String orgid = vo.getOrgid();
		String InstanceID=vo.getInstanceID();
		String CurrentUserID=vo.getCurrentUserID();
		// strResult gathers everything seen (container tokens and expanded users) as the start set
		// that each per-type set then narrows.
		StringBuffer strResult = new StringBuffer();
		String strTemp="";
		StringTokenizer st=new StringTokenizer(originUserList,";");
		// One accumulator per type letter: su keeps the U tokens themselves, and the others keep
		// the "U.<id>" members their tokens expand to.
		StringBuffer su = new StringBuffer() ;
		StringBuffer sr = new StringBuffer() ;
		StringBuffer sg = new StringBuffer() ;
		StringBuffer sd = new StringBuffer() ;
		StringBuffer so = new StringBuffer() ;
		StringBuffer sa = new StringBuffer() ;
		StringBuffer sx = new StringBuffer() ;
		StringBuffer stp = new StringBuffer() ;
		
		// Used only as a set of the type letters that appeared; the values are never read.
		Map<String,String> zuTypeMap = new HashMap<String,String>();
		
		while(st.hasMoreElements()){
			strTemp=(String)st.nextElement();
			if(strTemp==null || strTemp.equals(""))
				continue;
			char s = strTemp.charAt(0);
			switch(s){
			case 'U'://人员
				strResult.append(strTemp+ ";");
				su.append(strTemp+";");
				zuTypeMap.put("U", "U");
				break;
				
			case 'D'://部门
				strResult.append(strTemp+ ";");
				zuTypeMap.put("D", "D");
				try{
					List list=OrgFactory.getInstance().getOrgClass().getAllUsersByDep(orgid,strTemp.substring(2),cn);
					for(int i=0;i<list.size();i++){
						UserModel um=(UserModel)list.get(i);
						strResult.append("U."+um.getUserid()+ ";");
						sd.append("U."+um.getUserid()+ ";");
					}
				}catch(Exception e){
					WfLog.log(4, "读取部门信息时发生异常");
					e.printStackTrace();
				}
				break;
			case 'O':
				strResult.append(strTemp+ ";");
				zuTypeMap.put("O", "O");
				try{
					List list=OrgFactory.getInstance().getOrgClass().getAllUsersByOrg(strTemp.substring(2),cn);
					for(int i=0;i<list.size();i++){
						UserModel um=(UserModel)list.get(i);
						strResult.append("U."+um.getUserid()+ ";");
						so.append("U."+um.getUserid()+ ";");
					}
				}catch(Exception e){
					WfLog.log(4, "读取部门信息时发生异常");
					e.printStackTrace();
				}
				break;
			case 'G':
				strResult.append(strTemp+ ";");	
				zuTypeMap.put("G", "G");
				try{
					List list=OrgFactory.getInstance().getOrgClass().getUsersByGroup(orgid,strTemp.substring(2),cn);
					for(int i=0;i<list.size();i++){
						UserModel um=(UserModel)list.get(i);
						strResult.append("U."+um.getUserid()+ ";");
						sg.append("U."+um.getUserid()+ ";");
					}
				}catch(Exception e){
					WfLog.log(4, "读取角色信息时发生异常");
					e.printStackTrace();
				}
				break;
			case 'R'://角色
				strResult.append(strTemp+ ";");	
				zuTypeMap.put("R", "R");
				try{
					List list=OrgFactory.getInstance().getOrgClass().getUsersByRole(orgid,strTemp.substring(2),cn);
					for(int i=0;i<list.size();i++){
						UserModel um=(UserModel)list.get(i);
						strResult.append("U."+um.getUserid()+ ";");
						sr.append("U."+um.getUserid()+ ";");
					}
				}catch(Exception e){
					WfLog.log(4, "读取角色信息时发生异常");
					e.printStackTrace();
				}
				break;
			case 'A':
				String aType = strTemp.substring(2);
				zuTypeMap.put("A", "A");
				Vector vect = new Vector();
				vect = getUserByRelational(orgid,aType,InstanceID,CurrentUserID,paramMap,cn);
				for(int i=0;i<vect.size();i++){
					strResult.append("U."+(String)vect.elementAt(i)+ ";");
					sa.append("U."+(String)vect.elementAt(i)+ ";");
				}
				break;	
			case 'T':
				// Task pools go only into stp and not into strResult, so a list of T tokens alone
				// leaves strResult empty and returns "" at the check below.
				stp.append(strTemp + ";");
				zuTypeMap.put("T", "T");
				break;
			case 'X':
				zuTypeMap.put("X", "X");
				if(vo.getConnection() == null){
					vo.setConnection(cn) ;
				}
				try {
					List list = NodeUserListExtFactory.getInstance().getIMPClass(strTemp.substring(2)).getNodeUserList(vo);
					if (list != null && list.size()  > 0) {
						for (int i = 0; i < list.size(); i++) {
							strResult.append("U."+(String) list.get(i) + ";");
							sx.append("U."+(String) list.get(i) + ";") ;
						}
					}
				} catch (Exception e) {
					WfLog.log(4, "读取节点办理人列表应用扩展时发生异常");
					e.printStackTrace();
				}
				break;
			}
		}
		// Reached when no token added anything to strResult, e.g. only T tokens, or only A/X
		// tokens that found nobody.
		if (strResult.toString().equals("")){
			return "" ;
		}
		String str = strResult.toString();
		str =str.substring(0,str.length()-1);
		str=StringUtils.delSameElement(str,";");
		
		// Each type present narrows str in turn. Example: R members a,b plus c and D members a,c,e
		// leave str as U.a;U.c after the R and D steps, and the container tokens "R.r1" and "D.d1"
		// drop out because no accumulator holds them.
		if(zuTypeMap.containsKey("U")){
			String strSu = su.toString() ;
			// The trailing ";" is cut only when the accumulator is non-empty; a type that appeared
			// but found nobody is intersected against an empty list.
			if(strSu.length()>0){
				strSu = strSu.substring(0,strSu.length()-1) ;
			}
			str = StringUtils.getSameElement(str ,strSu ,";") ;
		}
		if(zuTypeMap.containsKey("R")){
			String strSr = sr.toString() ;
			if(strSr.length()>0){
				strSr = strSr.substring(0,strSr.length()-1) ;
			}
			str = StringUtils.getSameElement(str ,strSr ,";") ;
		}
		if(zuTypeMap.containsKey("G")){
			String strSg = sg.toString() ;
			if(strSg.length()>0){
				strSg = strSg.substring(0,strSg.length()-1) ;
			}
			str = StringUtils.getSameElement(str ,strSg ,";") ;
		}
		if(zuTypeMap.containsKey("D")){
			String strSd = sd.toString() ;
			if(strSd.length()>0){
				strSd = strSd.substring(0,strSd.length()-1) ;
			}
			str = StringUtils.getSameElement(str ,strSd ,";") ;
		}
		if(zuTypeMap.containsKey("O")){
			String strSo = so.toString() ;
			if(strSo.length()>0){
				strSo = strSo.substring(0,strSo.length()-1) ;
			}
			str = StringUtils.getSameElement(str ,strSo ,";") ;
		}
		if(zuTypeMap.containsKey("A")){
			String strSa = sa.toString() ;
			if(strSa.length()>0){
				strSa = strSa.substring(0,strSa.length()-1) ;
			}
			str = StringUtils.getSameElement(str ,strSa ,";") ;
		}
		if(zuTypeMap.containsKey("X")){
			String strSx = sx.toString() ;
			if(strSx.length()>0){
				strSx = strSx.substring(0,strSx.length()-1) ;
			}
			str = StringUtils.getSameElement(str ,strSx ,";") ;
		}
		// Task pools take no part in any intersection; they are appended after a ";" even when str
		// has become empty.
		if(zuTypeMap.containsKey("T")){
			String strStp = stp.toString() ;
			if(strStp.length()>0){
				strStp = strStp.substring(0,strStp.length()-1) ;
			}
			str += ";"+strStp ;
		}
		return str ;
	}
	
	
	
	
	
	
	/**
	 * 将当前办理人该列表转换为信息以;为分隔的编号列表
	 * @param originUserList 原始办理人名单
	 * @return String 以";"分隔的字符串
	 */
	public String convertPersonsList_str_ids(EVO vo ,String originUserList,Map paramMap ,Connection cn){
		// Same token handling as the orgid-only overload, but it also expands A and X tokens, and
		// it takes paramMap as an argument rather than from vo.
		String orgid = vo.getOrgid();
		String InstanceID=vo.getInstanceID();
		String CurrentUserID=vo.getCurrentUserID();
		
		String strResult="";
		String strTemp="";
		if(originUserList!=null&&!originUserList.equals("")){
			StringTokenizer st=new StringTokenizer(originUserList,";");
			while(st.hasMoreElements()){
				strTemp=(String)st.nextElement();
				switch(strTemp.charAt(0)){
				case 'U'://人员
					// IDs are written with a trailing ";"; the final one is cut after the loop,
					// which is the opposite of the leading-separator style used elsewhere.
					strResult+=strTemp.substring(2)+ ";";
					break;
				case 'D'://部门
					try{
						List list=OrgFactory.getInstance().getOrgClass().getAllUsersByDep(orgid,strTemp.substring(2),cn);
						for(int i=0;i<list.size();i++){
							UserModel um=(UserModel)list.get(i);
							strResult+=um.getUserid()+ ";";
						}
					}catch(Exception e){
						WfLog.log(4, "读取部门信息时发生异常");
						e.printStackTrace();
					}
					break;
				case 'G':
					try{
						List list=OrgFactory.getInstance().getOrgClass().getUsersByGroup(orgid,strTemp.substring(2),cn);
						for(int i=0;i<list.size();i++){
							UserModel um=(UserModel)list.get(i);
							strResult+=um.getUserid()+ ";";
						}
					}catch(Exception e){
						WfLog.log(4, "读取角色信息时发生异常");
						e.printStackTrace();
					}
					break;
					
 				case 'R'://角色
					try{
						List list=OrgFactory.getInstance().getOrgClass().getUsersByRole(orgid,strTemp.substring(2),cn);
						for(int i=0;i<list.size();i++){
							UserModel um=(UserModel)list.get(i);
							strResult+=um.getUserid()+ ";";
						}
					}catch(Exception e){
						WfLog.log(4, "读取角色信息时发生异常");
						e.printStackTrace();
					}
					break;				
				case 'O':
					try{
						List list=OrgFactory.getInstance().getOrgClass().getAllUsersByOrg(strTemp.substring(2),cn);
						for(int i=0;i<list.size();i++){
							UserModel um=(UserModel)list.get(i);
							strResult+=um.getUserid()+ ";";
						}
					}catch(Exception e){
						WfLog.log(4, "读取机构信息时发生异常");
						e.printStackTrace();
					}
					break;
				case 'A':
					String aType = strTemp.substring(2);
					Vector vect = new Vector();
					vect = getUserByRelational(orgid,aType,InstanceID,CurrentUserID,paramMap,cn);
					for(int i=0;i<vect.size();i++){
						strResult+=(String)vect.elementAt(i)+ ";";
					}
					break;	
				case 'X':
					if(vo.getConnection() == null){
						vo.setConnection(cn) ;
					}
					try {
						List list = NodeUserListExtFactory.getInstance().getIMPClass(strTemp.substring(2)).getNodeUserList(vo);
						if (list != null && list.size()  > 0) {
							for (int i = 0; i < list.size(); i++) {
								strResult+=(String) list.get(i) + ";";
							}
						}
					} catch (Exception e) {
						WfLog.log(4, "读取节点办理人列表应用扩展时发生异常");
						e.printStackTrace();
					}
					break;
				// T tokens and unknown letters are dropped, so task pools never appear in this ID
				// list.
				default:
				
				}
			}
			// Example: "U.a;A.01" where the instance author is b gives "a;b;" before the cut and
			// "a;b" after it.
			if(!strResult.equals("")){
				strResult=strResult.substring(0,strResult.length()-1);
				strResult=StringUtils.delSameElement(strResult,";");
			}

			return strResult;
		}
		else return "";
	}
	
	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String escapeSql(String value){
		// Doubles each single quote so the value stays inside the quotes of the SQL string literal
		// it is placed in; null comes back as null and then concatenates as the text "null".
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * 根据关系获取人员ID信息
	 */
	public Vector getUserByRelational(String orgid, String aType , String InstanceID , String userid,Map paramMap, Connection cn){
		// aType selects how the users are found: codes 01 to 09 must match exactly, while 10 and
		// above are matched by prefix and may carry a parameter after a one-character separator.
		// An unmatched code gives an empty vector.
		long start = System.currentTimeMillis();
		Vector  vecResult = new Vector();
		DbControl db = DbControl.getInstance();
		String SqlStr = "";
		String strtmp = "";
		String[] strlist ;
		try{
			// Reads the author column of the instance's first row; when the instance has no row,
			// elementAt(0) throws, the catch below logs it, and an empty vector is returned.
			if(aType.equals("01")){
				SqlStr="select author from wf_instance_whole_property where InstanceID='"+escapeSql(InstanceID)+"'";
				Vector vecData=db.performQuery(SqlStr,cn);
				Vector vecRow = (Vector) vecData.elementAt(0);
				vecResult.addElement((String)vecRow.elementAt(0));
				return vecResult;
			}else if(aType.equals("02")){
				SqlStr="select WFAdmin from wf_instance_whole_property where InstanceID='"+escapeSql(InstanceID)+"'";
				Vector vecData=db.performQuery(SqlStr,cn);
				Vector vecRow = (Vector) vecData.elementAt(0);
				strtmp =(String)vecRow.elementAt(0) ;
				// The WFAdmin column can hold several ";"-separated IDs, and each becomes its own
				// entry.
				strlist = StringUtils.split(strtmp,";");
				for(int i = 0 ;i<strlist.length;i++){
					vecResult.addElement(strlist[i]);
				}
				return vecResult;
			} else if(aType.equals("03")){
				// No single-row limit: PreProcessorList is read from every node property row of
				// the instance, so IDs can repeat across rows and are not deduplicated here.
				SqlStr="select PreProcessorList from wf_instance_node_property where InstanceID='"+escapeSql(InstanceID)+"'";
				Vector vecData=db.performQuery(SqlStr,cn);
				for(int k=0;k<vecData.size();k++){
					Vector vecRow =(Vector)vecData.elementAt(k);
					strtmp =(String)vecRow.elementAt(0) ;
					strlist = StringUtils.split(strtmp,";");
					for(int i = 0 ;i<strlist.length;i++){
						vecResult.addElement(strlist[i]);
					}
				}
				return vecResult;
			} else if(aType.equals("04")){//当前办理人上级领导
				// Uses the userid argument, which callers fill with the current user, to find that
				// user's superiors through the org interface.
				List list = OrgFactory.getInstance().getOrgClass().getSuperiorUsers(orgid,userid, cn);
				for(int i=0;i<list.size();i++){
					UserModel um=(UserModel)list.get(i);
					vecResult.addElement(um.getUserid());
				}	
				return vecResult;
			}else if(aType.equals("05")){
				// Same row loop as 03 but over the AllProcessor column; repeats are kept.
				SqlStr="select AllProcessor from wf_instance_node_property where InstanceID='"+escapeSql(InstanceID)+"'";
				Vector vecData=db.performQuery(SqlStr,cn);
				for(int k=0;k<vecData.size();k++){
					Vector vecRow =(Vector)vecData.elementAt(k);
					strtmp =(String)vecRow.elementAt(0) ;
					strlist =StringUtils.split(strtmp,";");
					for(int i = 0 ;i<strlist.length;i++){
						vecResult.addElement(strlist[i]);
					}
				}
				return vecResult;
			} else if(aType.equals("06")){
				List list = OrgFactory.getInstance().getOrgClass().getSameOrgUsers(orgid,userid, cn);
				for(int i=0;i<list.size();i++){
					UserModel um=(UserModel)list.get(i);
					vecResult.addElement(um.getUserid());
				}	
				return vecResult;
			} else if(aType.equals("07")){//下级人员
				List list = OrgFactory.getInstance().getOrgClass().getJuniorUsers(orgid,userid, cn);
				for(int i=0;i<list.size();i++){
					UserModel um=(UserModel)list.get(i);
					vecResult.addElement(um.getUserid());
				}		
				return vecResult;
			} else if(aType.equals("08")){//负责人
				List list = OrgFactory.getInstance().getOrgClass().getOrgLeaders(orgid, cn);
				for(int i=0;i<list.size();i++){
					UserModel um=(UserModel)list.get(i);
					vecResult.addElement(um.getUserid());
				}	
				return vecResult;	
			} else if(aType.equals("09")){
				List list = OrgFactory.getInstance().getOrgClass().getOrgDirectors(orgid, cn);
				for(int i=0;i<list.size();i++){
					UserModel um=(UserModel)list.get(i);
					vecResult.addElement(um.getUserid());
				}	
				return vecResult;	
			} else if(aType.startsWith("10")){//指定节点的当前办理人
				// The node list starts at the fourth character, e.g. "10.n1,n2" gives "n1,n2"; an
				// aType of exactly "10" makes substring(3) throw, and the catch returns an empty
				// vector.
				String ExtendeNodeID = aType.substring(3);
				if(ExtendeNodeID != null && !ExtendeNodeID.equals("") ){
					// Node record IDs are stored as WFID_nodeid, so the instance's WFID is read
					// first to build them.
					SqlStr = "select WFID from wf_main_record where InstanceID='"+ escapeSql(InstanceID)+"'";
					Vector vecData=db.performQuery(SqlStr,cn);
					Vector vecRow = (Vector) vecData.elementAt(0);
					String WFID = (String)vecRow.elementAt(0);
					String []  nodeids = ExtendeNodeID.split(",") ;
                    StringBuffer sb = new StringBuffer() ;
                    sb.append("(") ;
                    // Example: WFID w1 with nodes n1,n2 builds "('w1_n1','w1_n2'," and the comma
                    // trim plus " )" turns it into "('w1_n1','w1_n2' )".
                    for(int i= 0 ;i<nodeids.length;i++){
                    	sb.append("'"+escapeSql(WFID)+"_"+escapeSql(nodeids[i])+"',") ;
                    }
                    String inNodeId = sb.toString();
                    if(inNodeId.endsWith(",")){
                    	inNodeId = inNodeId.substring(0,inNodeId.length()-1) ;
                    }
                    inNodeId = inNodeId +" )" ;
					SqlStr = "select CurrentNodeUser from wf_node_record where InstanceID='"+escapeSql(InstanceID)+"' and NodeID in "+inNodeId ;
					vecData = db.performQuery(SqlStr, cn) ;
					Iterator iterator = vecData.iterator();
					while(iterator.hasNext()){
						vecRow = (Vector)iterator.next() ;
						// Each node row's CurrentNodeUser may list several users joined by ";",
						// and every one is added.
						String slist[] = ((String)vecRow.elementAt(0)).split(";") ;
						for(int k= 0 ;k<slist.length ;k++){
							vecResult.addElement(slist[k]);
						}
					}
					return vecResult;
				}
				return vecResult;
		}else if(aType.startsWith("11")){//表单字段
			// The field name follows the same one-character separator, e.g. "11.approver" reads
			// the field approver.
			String FieldName = aType.substring(3);
			if(FieldName != null && !FieldName.equals("") ){
				boolean isFind = false ;
				// The values in paramMap come first; the stored formdata column is read only when
				// the map has no non-empty value for the field.
				if(paramMap != null && !paramMap.isEmpty()){
					if(paramMap.get(FieldName) !=null && !paramMap.get(FieldName).toString().equals("")){
						strlist =(paramMap.get(FieldName) +"").split(";") ;
						for(int k= 0 ;k<strlist.length ;k++){
							vecResult.addElement(strlist[k]);
						}
						isFind = true ;
					}
				}
				if(!isFind){
					SqlStr="select formdata from wf_instance_whole_property where InstanceID='"+escapeSql(InstanceID)+"'";
					Vector vecData=db.performQuery(SqlStr,cn);
					if(vecData != null && vecData.size()>0){
						Vector vecRow = (Vector) vecData.elementAt(0);
						String formdata = (String)vecRow.elementAt(0);
						// The formdata text is parsed into a map by
						// StringUtils.convertStrToHashMap, and the field's value is split on ";"
						// into user IDs.
						HashMap hm = StringUtils.convertStrToHashMap(formdata);
						formdata = (String)hm.get(FieldName);
						if(formdata != null && !formdata.equals("")){
							strlist = formdata.split(";");
							for(int k = 0 ;k<strlist.length ;k++){
								vecResult.addElement(strlist[k]);
							}
							return vecResult;
						}else 
							return vecResult;
					}
				}
				return vecResult;
			}
			return vecResult;
		} else if(aType.startsWith("12")){
			// The instance's own orgid is read only to decide whether to go on; the lookup itself
			// is scoped by the orgid argument.
			String baseOrgid = null ;
			//查询流程实例所属机构
			SqlStr = "select orgid from wf_instance_whole_property where InstanceID='"+escapeSql(InstanceID)+"'" ;
			Vector vecData=db.performQuery(SqlStr,cn);
			if(vecData != null && vecData.size() >0){
				Vector vecRow = (Vector) vecData.elementAt(0);
				baseOrgid = (String)vecRow.elementAt(0);
			}
			if(baseOrgid != null && baseOrgid.length()>0){
	   			List list = OrgFactory.getInstance().getOrgClass().getSameOrgLineUsers(orgid , cn) ;
				for(int i=0;i<list.size();i++){
					UserModel um=(UserModel)list.get(i);
					vecResult.addElement(um.getUserid());
				}	
				return vecResult;
			}
			return vecResult;
		} else if(aType.startsWith("13")){
			// Codes 13 to 18 each call one org interface method with orgid alone; the current user
			// plays no part.
			List list = OrgFactory.getInstance().getOrgClass().getUpDownOrgUsers(orgid, cn) ;
			for(int i=0;i<list.size();i++){
				UserModel um=(UserModel)list.get(i);
				vecResult.addElement(um.getUserid());
			}	
			return vecResult;
		} else if(aType.startsWith("14")){
			List list = OrgFactory.getInstance().getOrgClass().getUpUpOrgDownOrgUsers(orgid, cn) ;
			for(int i=0;i<list.size();i++){
				UserModel um=(UserModel)list.get(i);
				vecResult.addElement(um.getUserid());
			}	
			return vecResult;
		} else if(aType.startsWith("15")){
			List list = OrgFactory.getInstance().getOrgClass().getUpUpOrgUsers(orgid, cn) ;
			for(int i=0;i<list.size();i++){
				UserModel um=(UserModel)list.get(i);
				vecResult.addElement(um.getUserid());
			}	
			return vecResult;
		} else if(aType.startsWith("16")){
			List list = OrgFactory.getInstance().getOrgClass().getUpAndUpUpOrgUsers(orgid, cn) ;
			for(int i=0;i<list.size();i++){
				UserModel um=(UserModel)list.get(i);
				vecResult.addElement(um.getUserid());
			}	
			return vecResult;
		} else if(aType.startsWith("17")){
			List list = OrgFactory.getInstance().getOrgClass().getSampeAndUpOrgUsers(orgid, cn) ;
			for(int i=0;i<list.size();i++){
				UserModel um=(UserModel)list.get(i);
				vecResult.addElement(um.getUserid());
			}	
			return vecResult;
		}else if(aType.startsWith("18")){
			List list = OrgFactory.getInstance().getOrgClass().getSampeOrgOrDeptUsers(orgid, cn) ;
			for(int i=0;i<list.size();i++){
				UserModel um=(UserModel)list.get(i);
				vecResult.addElement(um.getUserid());
			}	
			return vecResult;
		} else{
			return vecResult;					
		}
	}catch(Exception e){
		WfLog.log(4, "按关系读取人员信息时发生异常");
		e.printStackTrace();
		return vecResult;
	}
	}
	
	/**
	 * 获取人员的列表信息
	 * @param originUserList 人员列表:包括流程注册人员信息
	 */
	public Vector getPersonsList(String orgid , String originUserList,String InstanceID , String UserName ,Map paramMap ,Connection cn){
		// Returns a two-element vector: first "1" if any D, G, R or O token appeared, else "0",
		// and second the deduplicated ";"-joined list; null or empty input returns an empty
		// vector, so callers must check its size.
		Vector vecResult=new Vector();
		String strResult="";
		String strTemp="";
		if(originUserList!=null&&!originUserList.equals("")){
			// The flag is set by the container letters even when their lookup fails or finds
			// nobody.
			int sign=0;	// 标记取D、G、O、R
			StringTokenizer st=new StringTokenizer(originUserList,";");
			while(st.hasMoreElements()){
				strTemp=(String)st.nextElement();
				switch(strTemp.charAt(0)){
				case 'U':
					strResult+=";"+strTemp.substring(2);
					break;
				case 'D':
					sign=1;
					try{
						List list=OrgFactory.getInstance().getOrgClass().getAllUsersByDep(orgid, strTemp.substring(2),cn);
						for(int i=0;i<list.size();i++){
							UserModel um=(UserModel)list.get(i);
							strResult+=";"+um.getUserid();
						}
					}catch(Exception e){
						WfLog.log(4, "读取部门信息时发生异常");
						e.printStackTrace();
					}
					break;
				case 'G':
					sign=1;
					try{
						List list=OrgFactory.getInstance().getOrgClass().getUsersByGroup(orgid,strTemp.substring(2),cn);
						for(int i=0;i<list.size();i++){
							UserModel um=(UserModel)list.get(i);
							strResult+=";"+um.getUserid();
						}
					}catch(Exception e){
						WfLog.log(4, "读取群组信息时发生异常");
						e.printStackTrace();
					}
					break;
				case 'R':
					sign=1;
					try{
						List list=OrgFactory.getInstance().getOrgClass().getUsersByRole(orgid,strTemp.substring(2),cn);
						for(int i=0;i<list.size();i++){
							UserModel um=(UserModel)list.get(i);
							strResult+=";"+um.getUserid();
						}
					}catch(Exception e){
						WfLog.log(4, "读取角色信息时发生异常");
						e.printStackTrace();
					}
					break;
				case 'O':
					sign=1;
					try{
						List list=OrgFactory.getInstance().getOrgClass().getAllUsersByOrg(strTemp.substring(2),cn);
						for(int i=0;i<list.size();i++){
							UserModel um=(UserModel)list.get(i);
							strResult+=";"+um.getUserid();
						}
					}catch(Exception e){
						WfLog.log(4, "读取机构信息时发生异常");
						e.printStackTrace();
					}
					break;
				case 'A':
					String aType = strTemp.substring(2);
					Vector vect = new Vector();
					// UserName is passed as the user ID for relation lookups such as superiors or
					// juniors.
					vect = getUserByRelational(orgid,aType,InstanceID,UserName,paramMap ,cn);
					for(int i=0;i<vect.size();i++){
						strResult+=";"+(String)vect.elementAt(i);
					}
					break;	
				case 'T':
					// Task pool tokens keep their "T." prefix while every other entry is a bare
					// ID, so the list mixes both forms.
					strResult+=";"+strTemp;
				break;	
				// X tokens and unknown letters fall here and add nothing.
				default:
				}
			}
			if(!strResult.equals("")){
				strResult=strResult.substring(1,strResult.length());
				strResult=StringUtils.delSameElement(strResult,";");
			}
			// Example: "U.a;R.r1" with r1 holding b gives ["1", "a;b"]; "U.a" alone gives ["0",
			// "a"].
			if(sign==1)vecResult.addElement("1");
			else vecResult.addElement("0");
			
			vecResult.addElement(strResult);
			return vecResult;
		}
		else return vecResult;		
	}
	
	/**
	 * 根据编号读取名称
	 */
	public String getNameByID(String orgid,String id, Connection cn){
		OrgIF oubo=OrgFactory.getInstance().getOrgClass();
		// "-" stands for no value; anything shorter than three characters cannot hold a prefix
		// plus an ID, so it also maps to "-".
		if(id==null||id.equals("")||id.equals("-")|| id.length() < 3) return "-";
		String sid=id.substring(2);
		switch(id.charAt(0)){
			case 'U':
				// Looks the user up in the given organisation first, then falls back to the lookup
				// without orgid when no user or no name is found.
				UserModel um=oubo.getUserModel(orgid,sid,cn);
				if(um==null||um.getUsername()==null){
					um=oubo.getUserModel(sid,cn);
				}
				if(um==null){
					WfLog.log(0, "【不存在的用户】,sid=" + sid);
					sid = "【不存在的用户】";
				}else{
					sid=um.getUsername();
				}
				break;
			case 'D':
				DepModel dm=oubo.getDepModel(orgid,sid,cn);
				if(dm==null){
					WfLog.log(0, "【不存在的部门】,sid=" + sid);
					sid = "【不存在的部门】";
				}else{
					// Departments, organisations and groups get a bracketed type suffix, while
					// users and roles return the bare name.
					sid = dm.getDepname()+ "【部门】";
				}
				break;
			case 'O':
				OrgModel om=oubo.getOrgModel(sid,cn);
				if(om==null){
					WfLog.log(0, "【不存在的机构】,sid=" + sid);
					sid = "【不存在的机构】";
				}else{
					sid = om.getOrgname()+ "【机构】";
				}
				break;
				
			case 'R':
				RoleModel rm=oubo.getRoleModel(orgid,sid,cn);
				if(rm==null){
					WfLog.log(0, "【不明确的角色】,sid=" + sid);
					sid = "【不明确的角色】";
				}else{
					sid  = rm.getRolename();
				}
				break;
			case 'G':
				GroupModel gm = oubo.getGroupModel(orgid, sid, cn);
				if(gm==null){
					WfLog.log(0, "【不存在的群组】,sid=" + sid);
					sid = "【不存在的群组】";
				}else{
					sid = gm.getGroupname()+ "【群组】";
				}
				break;
			case 'T':
				// A letter not listed here leaves sid as the ID without its prefix.
				sid = new TaskPool().getTaskPoolName(sid,cn);

		}
		return sid;
	}
	/**
	 * 读取人员姓名
	 */
	public String getUserNameByUserID(String UserID,Connection cn) {
		String UserName="";
		UserModel um=new UserModel();
		String strtmp = "";
		
		// Takes one ID or several joined by ";", with or without "U." prefixes, and returns their
		// names joined the same way.
		if(UserID==null || UserID.equals("")||UserID.equals("-")){
			return "-";
		}

		//获取任务池名称
		if(UserID.startsWith("T.")){
			return new TaskPool().getTaskPoolName(UserID,cn);
		}
		
		try{
			StringTokenizer st=new StringTokenizer(UserID.trim(),";");
			// More than ten IDs are returned trimmed but untranslated, so no user lookups are made
			// for long lists.
			if(st.countTokens()>10)
					return UserID.trim();
			while(st.hasMoreElements()){
					strtmp = (String)st.nextElement() ;
					try {
						// "@" marks are stripped before the lookup, e.g. "U.a@" is looked up as
						// "a".
						if(strtmp.contains("@")){
							strtmp=strtmp.replaceAll("@", "");
						}
						if (strtmp.startsWith("U.")){
							strtmp = strtmp.substring(2);
						}
						um = OrgFactory.getInstance().getOrgClass().getUserModel(strtmp, cn);
						
					} catch (Exception e) {
						um = null;
					}
					// An ID that fails to resolve, or whose name is blank, is kept as the ID
					// itself, so the output has one entry per input token.
					if(um == null || um.getUsername() == null || um.getUsername().equals("") ){
						UserName +=strtmp+";";
					}else{
						UserName +=um.getUsername()+";";
					}
			}
			// Input such as ";" yields no tokens, so UserName is still empty here; substring(0,-1)
			// throws, the catch logs it, and "" is returned.
			UserName = UserName.substring(0,UserName.length()-1);	//去掉;号。
		}catch(Exception e){
			WfLog.log(4,"【Error】取得办理人异常，方法：getUserNameByUserID()" );
		}
		return UserName;
	}
	
	/**
	 * 读取E-Mail
	 */
	public String getUserEmail(String orgid,String userid,Connection cn){
		// Null or empty userid returns "" without a lookup; otherwise the org interface answers,
		// scoped by orgid.
		if(userid!=null&&!userid.equals("")){
			return OrgFactory.getInstance().getOrgClass().getUserEmail(orgid,userid,cn);
		}else return "";
	}
	
	
}

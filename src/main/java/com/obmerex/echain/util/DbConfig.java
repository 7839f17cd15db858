package com.obmerex.echain.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Class DbConfig.
 */
public class DbConfig {

    /** The props. */
    private static Properties props = null;

    /** The reloadflag. */
    private static boolean reloadflag = false;

    /** The dbpropertiesfile. */
    private static String dbpropertiesfile = "database.properties";

    
    /**
     * Gets the system info.
     *
     * @param sKey
     *            the s key
     * @return the system info
     * @throws Exception
     *             the exception
     */
    public static synchronized String getSystemInfo(String sKey) throws Exception {
        if (reloadflag || props == null) {
            DbConfig dbcf = new DbConfig();
            dbcf.loadProperty();
            reloadflag = false;
        }
        return fetchParamStr(props.getProperty(sKey));
    }

    /**
     * Load property.
     *
     * @throws Exception
     *             the exception
     */
    private void loadProperty() throws Exception {
        Properties p = new Properties();
        
    	WfPropertyManager wpm = WfPropertyManager.getInstance();
    	setDatabasePropetiesFile(wpm.WF_DB_databasepropertiesfile);        
    	
        InputStream is = null;
        try {
            is = new FileInputStream(dbpropertiesfile);
        } catch (Exception e) {
            is = getClass().getResourceAsStream("/" + dbpropertiesfile);
        }

        if (is != null) {
            try {
                p.load(is);
            } finally {
                is.close();
            }
            props = p;
        } else {
            System.out.println("未找到" + dbpropertiesfile + "文件，该文件必须位于bin或者classes目录之下！");
            throw new FileNotFoundException();
        }
    }

    
    public static void reload() {
        reloadflag = true;
    }
    
    
    /**
     * Sets the database properties file.
     * 
     * @param databasepropertiesfile
     *            the databasepropertiesfile to set
     */
    private void setDatabasePropetiesFile(String databasepropertiesfile) {
        DbConfig.dbpropertiesfile = databasepropertiesfile;
    }

    
    /**
     * 系统参数配置，路径支持参数及系统属性
     * 
     * @param refValue
     *            the ref value
     * @return the string
     * @throws Exception
     *             the exception
     */
    static String fetchParamStr(String refValue) throws Exception {
        if (refValue == null || refValue.trim().length() == 0)
            return refValue;
        // 针对参数进行转化
        Pattern pattern1 = Pattern.compile("\\$[\\s]*\\{[\\s]*[\\w]+(?:[\\.]+[\\w]+)*[\\s]*}");
        Matcher matcher1 = pattern1.matcher(refValue);

        while (matcher1.find()) {
            String key = matcher1.group();
            String value = key.substring(key.indexOf("{") + 1, key.lastIndexOf("}")).trim();

            // 处理路径相关系统参数取值
            value = System.getProperty(value);
            if (value != null) {
                refValue = refValue.replace(key, value);
            }

        }

        return refValue;
    }

}

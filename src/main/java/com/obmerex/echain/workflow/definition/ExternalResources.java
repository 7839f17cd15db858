/*
 * Keeps each external resource as a properties file in one directory, named after the resource's
 * name entry, and reads the files back as maps. getERs loads every .properties file in that
 * directory in file-name order. addER writes a file, overwriting any earlier one, and delER
 * removes one. Both go through getERFile, which keeps the file inside the directory. getFileList
 * lists the plain files of any path it is given and never uses the stored directory.
 */
package com.obmerex.echain.workflow.definition;

import com.obmerex.echain.log.WfLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 外部资源（JavaLib、COM、WebService、SQL、Mail、EMPBiz、同步服务器等）的登记。
 * 每个外部资源是一个Map（至少含name、type），在资源目录下存为一个文件：资源名称.properties。
 */
public class ExternalResources {

    private String urlpath; //资源目录

    /**
     * @param urlpath 资源目录，只取文件列表时可为null
     */
    public ExternalResources(String urlpath) {
        this.urlpath = urlpath;
    }

    /**
     * 取全部外部资源，按资源名称排序
     * @return List 每个元素为一个外部资源的HashMap
     */
    public List getERs() {
        List al = new ArrayList();
        File d = new File(urlpath);
        // A missing path, or one that is not a directory, gives an empty list rather than an
        // error.
        if (!d.exists() || !d.isDirectory()) return al;
        File[] fl = d.listFiles();
        Arrays.sort(fl);
        for (int i = 0; i < fl.length; i++) {
            // Subdirectories and files without the .properties suffix are skipped.
            if (!fl[i].isFile() || !fl[i].getName().endsWith(".properties")) continue;
            try {
                Properties props = new Properties();
                InputStream in = new FileInputStream(fl[i]);
                try {
                    props.load(in);
                } finally {
                    in.close();
                }
                // Values come back as strings, whatever type they had when stored.
                al.add(new HashMap(props));
            } catch (Exception e) {
                // A file that cannot be read is logged and left out, and the remaining files still
                // load.
                WfLog.log(4, "读取外部资源文件异常：" + fl[i].getName() + "；" + e.toString());
            }
        }
        return al;
    }

    /**
     * 登记一个外部资源，同名资源被替换
     * @param hm 外部资源（name为资源名称）
     */
    public void addER(Map hm) throws IOException {
        File d = new File(urlpath);
        // The directory is created on the first write, along with any missing parents.
        if (!d.exists()) d.mkdirs();
        Properties props = new Properties();
        Iterator it = hm.keySet().iterator();
        while (it.hasNext()) {
            Object key = it.next();
            Object value = hm.get(key);
            // Null values are stored as empty strings.
            props.setProperty(String.valueOf(key), value == null ? "" : String.valueOf(value));
        }
        OutputStream out = new FileOutputStream(getERFile((String) hm.get("name")));
        try {
            props.store(out, null);
        } finally {
            out.close();
        }
    }

    /**
     * 删除一个外部资源
     * @param hm 外部资源（name为资源名称）
     */
    public void delER(Map hm) throws IOException {
        File file = getERFile((String) hm.get("name"));
        // Deleting a resource that has no file does nothing.
        if (file.exists() && file.isFile()) file.delete();
    }

    /**
     * 取指定目录下的文件名列表（不含子目录），按名称排序
     * @param path 目录
     * @return List 文件名
     */
    public List getFileList(String path) {
        List al = new ArrayList();
        File d = new File(path);
        if (d.exists() && d.isDirectory()) {
            File[] fl = d.listFiles();
            Arrays.sort(fl);
            for (int i = 0; i < fl.length; i++) {
                // Hidden files are also left out.
                if (fl[i].isFile() && !fl[i].isHidden()) al.add(fl[i].getName());
            }
        }
        return al;
    }

    /**
     * The resource name comes from the client, so a name that resolves outside the resource
     * directory, such as one holding "..", is refused with IOException.
     */
    private File getERFile(String name) throws IOException {
        File file = new File(urlpath, name + ".properties");
        String base = new File(urlpath).getCanonicalPath();
        // Canonical paths resolve "..", so "a/../b" passes but "../b" fails. The appended
        // separator also rejects a sibling directory whose name only begins with the base name.
        if (name == null || name.length() == 0
                || !file.getCanonicalPath().startsWith(base + File.separator)) {
            throw new IOException("Invalid external resource name: " + name);
        }
        return file;
    }
}

package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.workflow.exception.WFException;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Creates one Derby database for the engine tests from the shipped schema (echain-derby.sql) under
 * target/derby-engine-test, which becomes derby.system.home, so the engine's own connection
 * (database.properties: jdbc:derby:echaindb) opens it. Also holds the small helpers the tests share.
 */
public final class EngineTestSupport {

	static final String ORGID = "1000";
	static final String SYSID = "echain";
	static final String WFSIGN = "leave";
	static final String APPLY = "1_2";
	static final String APPROVE = "1_3";

	private static boolean created = false;

	private EngineTestSupport() {
	}

	public static synchronized void createDatabase() throws Exception {
		if (created) {
			return;
		}
		File home = new File("target/derby-engine-test").getAbsoluteFile();
		deleteTree(home);
		home.mkdirs();
		System.setProperty("derby.system.home", home.getPath());
		try (Connection cn = DriverManager.getConnection("jdbc:derby:echaindb;create=true")) {
			runScript(cn, "/echain-derby.sql");
		}
		created = true;
	}

	private static void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteTree(c);
			}
		}
		f.delete();
	}

	/** Runs a script whose statements each end with ";" at the end of a line; "--" lines are comments. */
	private static void runScript(Connection cn, String resource) throws Exception {
		InputStream in = EngineTestSupport.class.getResourceAsStream(resource);
		if (in == null) {
			throw new IllegalStateException(resource + " is not on the classpath");
		}
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
				Statement st = cn.createStatement()) {
			StringBuilder sql = new StringBuilder();
			String line;
			while ((line = r.readLine()) != null) {
				String t = line.trim();
				if (t.isEmpty() || t.startsWith("--")) {
					continue;
				}
				sql.append(line).append('\n');
				if (t.endsWith(";")) {
					String s = sql.toString().trim();
					st.execute(s.substring(0, s.length() - 1));
					sql.setLength(0);
				}
			}
		}
	}

	static Connection connect() throws SQLException {
		return DriverManager.getConnection("jdbc:derby:echaindb");
	}

	/** First column of the first row, or null when there is no row. */
	static String queryString(String sql, String... params) throws SQLException {
		try (Connection cn = connect(); PreparedStatement ps = cn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	static int update(String sql, String... params) throws SQLException {
		try (Connection cn = connect(); PreparedStatement ps = cn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			return ps.executeUpdate();
		}
	}

	static EVO vo(String user, String instanceId, String nodeId) {
		EVO vo = new EVO();
		vo.setCurrentUserID(user);
		vo.setOrgid(ORGID);
		vo.setSysid(SYSID);
		vo.setInstanceID(instanceId);
		vo.setNodeID(nodeId);
		return vo;
	}

	/** Starts the leave flow as user with the given number of days; returns the instance id. */
	static String start(String user, String days) throws WFException {
		EVO vo = vo(user, null, null);
		vo.setWFSign(WFSIGN);
		vo.setJobName(user + " leave " + days);
		vo.paramMap.put("days", days);
		EVO r = WorkFlowClient.getInstance().initializeWFWholeDocUNID(vo);
		if (r.getSign() != 0) {
			throw new IllegalStateException("start failed: " + r.getTip());
		}
		return r.getInstanceID();
	}

	/** Starts a leave of more than three days and submits it to the manager's approval node. */
	static String startAndSubmit(String user, String days) throws WFException {
		String instanceId = start(user, days);
		EVO r = WorkFlowClient.getInstance().wfCompleteJob(vo(user, instanceId, APPLY));
		if (r.getSign() != 0) {
			throw new IllegalStateException("submit failed: " + r.getTip());
		}
		return instanceId;
	}

	/** True when one of the EVOs in the list belongs to the instance. */
	static boolean containsInstance(java.util.Vector list, String instanceId) {
		for (Object o : list) {
			if (instanceId.equals(((EVO) o).getInstanceID())) {
				return true;
			}
		}
		return false;
	}

	/** A window of the Studio, its fields unset, that draws nothing (the tests run headless). */
	public static <T> T blank(Class<T> type) throws Exception {
		Class unsafeClass = Class.forName("sun.misc.Unsafe");
		Field f = unsafeClass.getDeclaredField("theUnsafe");
		f.setAccessible(true);
		return type.cast(unsafeClass.getMethod("allocateInstance", Class.class).invoke(f.get(null), type));
	}

	public static void set(Object target, Class declaring, String field, Object value) throws Exception {
		Field f = declaring.getDeclaredField(field);
		f.setAccessible(true);
		f.set(target, value);
	}
}

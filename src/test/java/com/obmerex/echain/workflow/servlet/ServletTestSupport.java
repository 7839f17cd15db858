package com.obmerex.echain.workflow.servlet;

import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.engine.EngineTestSupport;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Runs the web application (src/main/webapp: its web.xml, listener, servlets and JSPs) in an
 * embedded Jetty 9.4 on the engine test database, with the studio folder copied to target so that the
 * tests write nothing into the sources. The helpers call the servlets over HTTP as the Studio (Java
 * serialization) and a browser (GBK forms, session cookie) do.
 */
final class ServletTestSupport {

	static String base;
	private static Server server;
	private static String studioPath;

	private ServletTestSupport() {
	}

	static void start() throws Exception {
		EngineTestSupport.createDatabase();
		File studio = new File("target/studio-servlet-test").getAbsoluteFile();
		copy(new File("src/main/webapp/echain/studio"), studio);
		studioPath = WfPropertyManager.getInstance().echainstudiopath;
		WfPropertyManager.getInstance().echainstudiopath = studio.getPath() + "/";
		// the engine's timer reloads the flow cache at every tick near the clean-up time (1:00); keep
		// that out of the tests, whatever the hour they run at
		WfPropertyManager.getInstance().ClearTrashTime = -1000;
		// as the jetty plugin is set up: the servlets decode form input themselves
		System.setProperty("org.eclipse.jetty.util.UrlEncoding.charset", "ISO-8859-1");
		server = new Server(0);
		WebAppContext w = new WebAppContext("src/main/webapp", "/echain");
		w.setParentLoaderPriority(true);
		w.setAttribute("org.eclipse.jetty.containerInitializers",
				Arrays.asList(new ContainerInitializer(new JettyJasperInitializer(), null)));
		w.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
		w.addBean(new ServletContainerInitializersStarter(w), true);
		server.setHandler(w);
		server.start();
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/echain";
	}

	static void stop() throws Exception {
		server.stop();
		WfPropertyManager.getInstance().echainstudiopath = studioPath;
	}

	static void copy(File from, File to) throws Exception {
		if (from.isDirectory()) {
			to.mkdirs();
			for (File f : from.listFiles()) {
				copy(f, new File(to, f.getName()));
			}
		} else {
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/**
	 * Calls servlet?query (GET, or POST of the body: serialized, or as it is when raw); returns the object
	 * answered, or the raw bytes when raw.
	 */
	static Object call(String servlet, String query, Object body, boolean raw) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(base + "/" + servlet + "?" + query).openConnection();
		if (body != null) {
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/octet-stream");
			if (raw) {
				con.getOutputStream().write((byte[]) body);
			} else {
				try (ObjectOutputStream oos = new ObjectOutputStream(con.getOutputStream())) {
					oos.writeObject(body);
				}
			}
		}
		byte[] answer = con.getInputStream().readAllBytes();
		if (raw) {
			return answer;
		}
		try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(answer))) {
			return ois.readObject();
		} catch (EOFException e) {
			return null;
		}
	}

	static Object call(String servlet, String query) throws Exception {
		return call(servlet, query, null, false);
	}

	/**
	 * Posts a form (name, value, name, value, ...) in GBK as the pages send it to the EChainCommonServlet,
	 * keeping the session cookie in session[0]; returns the page answered.
	 */
	static String page(String[] session, String... form) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < form.length; i += 2) {
			sb.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "GBK"));
		}
		HttpURLConnection con = (HttpURLConnection) new URL(base + "/echaincommonservlet").openConnection();
		con.setDoOutput(true);
		con.setInstanceFollowRedirects(false);
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		if (session[0] != null) {
			con.setRequestProperty("Cookie", session[0]);
		}
		con.getOutputStream().write(sb.toString().getBytes("ISO-8859-1"));
		String cookie = con.getHeaderField("Set-Cookie");
		if (cookie != null) {
			session[0] = cookie.substring(0, cookie.indexOf(';'));
		}
		return new String(con.getInputStream().readAllBytes(), "GBK");
	}

	/** Logs the user in to the demo (password "1") and returns the session. */
	static String[] login(String userid) throws Exception {
		String[] session = new String[1];
		page(session, "method", "echainflowdemo", "actionType", "login", "orgid", "1000", "userid", userid,
				"password", "1", "sysid", "echain");
		return session;
	}
}

/*
 * Stand-in for the exam service (the real one can't be had): one HTTP server on 127.0.0.1:80 that
 * answers every host name of stubs/hosts. pz.asmx/NAME calls are form POSTs answered as ASMX
 * <string> XML (an answer that is XML itself goes as it is); the other paths serve downloads and
 * pages. It works from its data in stubs/data.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

public class ExamServer {
	public static final File DATA = new File("stubs/data");
	private static HttpServer server;

	/** The version check's data; a test may change it. */
	public static Properties version = load("version.properties");

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		// Listens where the hosts file points the app's host names (127.0.0.1).
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("exam.example"), 80), 0);
		server.createContext("/", ExamServer::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("server stand-in on 127.0.0.1:80");
	}

	static Properties load(String name) {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(new File(DATA, name))) {
			p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return p;
	}

	/** The lines of a data file split on "|", comments and blank lines left out. */
	static List<String[]> rows(String name) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(new File(DATA, name).toPath(), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && !line.isBlank()) {
				rows.add(line.split("\\|", -1));
			}
		}
		return rows;
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = params(ex);
			if (path.startsWith("/pz.asmx/")) {
				String answer = asmx(path.substring(9), p);
				if (answer == null) {
					send(ex, 404, "text/plain", new byte[0]);
				} else {
					send(ex, 200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
							+ (answer.startsWith("<") ? answer
									: "<string xmlns=\"http://tempuri.org/\">" + escape(answer) + "</string>"))
							.getBytes(StandardCharsets.UTF_8));
				}
			} else if (path.startsWith("/main/")) {
				byte[] zip = Courses.zip(path);
				send(ex, zip == null ? 404 : 200, "application/zip", zip == null ? new byte[0] : zip);
			} else if (path.startsWith("/apk/")) {
				Online.apk(ex, path);
			} else if (path.equals("/u/bijim.aspx")) {
				Online.bijim(ex, p);
			} else if (path.equals("/u/cuoti2.aspx")) {
				Online.cuoti2(ex, p);
			} else if (path.equals("/soft/hq.aspx")) {
				Online.hq(ex, p);
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The answer of pz.asmx/name, or null where there is no such call. */
	static String asmx(String name, Map<String, String> p) throws Exception {
		switch (name) {
		case "shoujigengxin":
			return shoujigengxin(Integer.parseInt(p.getOrDefault("banben", "0")));
		case "denglu6":
			return Accounts.denglu6(p);
		case "denglu7":
			return Accounts.denglu7(p);
		case "ResetPwd":
			return Accounts.resetPwd(p);
		case "kecheng":
			return Courses.kecheng(p);
		case "shijuanliebiao20":
			return Courses.shijuanliebiao20(p);
		case "cuotigengxin":
			return Online.cuotigengxin(p);
		case "shangchuan":
			return Online.shangchuan(p);
		case "xiazai":
			return Online.xiazai(p);
		case "shoujijihuo2":
			return Activation.shoujijihuo2(p);
		case "shoujiyanzheng2":
			return Activation.shoujiyanzheng2(p);
		case "buchongxinxi":
			return Activation.buchongxinxi(p);
		default:
			return null;
		}
	}

	/** "1|apk|message" below the oldest version, "0|apk|message" below the newest, else empty. */
	static String shoujigengxin(int banben) {
		String tail = "|" + version.getProperty("apk") + "|" + version.getProperty("message");
		if (banben < Integer.parseInt(version.getProperty("oldest"))) {
			return "1" + tail;
		}
		if (banben < Integer.parseInt(version.getProperty("newest"))) {
			return "0" + tail;
		}
		return "";
	}

	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String form : new String[] { query, body }) {
			if (form == null || form.isEmpty()) {
				continue;
			}
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return p;
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}

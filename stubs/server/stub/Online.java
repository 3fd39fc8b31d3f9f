/*
 * The server stand-in's online parts: the app update file (apk/NAME, stubs/data/NAME), a question's
 * notes page (u/bijim.aspx, from stubs/data/notes.txt: notes written on the site; the app keeps its
 * own notes on the device), the error report form (u/cuoti2.aspx; a sent report is taken at once as
 * the question's correction, where the real site's editors would check it first), a question's
 * current fields (soft/hq.aspx, encrypted as BSQLiteHelper.jM reads them), the questions corrected
 * after a time (pz.asmx/cuotigengxin) and the practice records, kept per user and course
 * (pz.asmx/shangchuan uploads, pz.asmx/xiazai pages those uploaded after a time).
 */
package stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class Online {
	/** Corrections by "course|question": {time, question, answer, explanation}. */
	static final Map<String, String[]> corrections = new ConcurrentHashMap<>();
	/** Practice records by "user|course": the header, and by question id {time, record}. */
	static final Map<String, String> headers = new ConcurrentHashMap<>();
	static final Map<String, TreeMap<Integer, String[]>> records = new ConcurrentHashMap<>();

	/** The time of a change, to the millisecond, so a change is after a time taken the same second. */
	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
	}

	static void apk(HttpExchange ex, String path) throws IOException {
		File file = new File(ExamServer.DATA, new File(path).getName());
		ExamServer.send(ex, file.isFile() ? 200 : 404, "application/vnd.android.package-archive",
				file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
	}

	static void page(HttpExchange ex, String title, String body) throws IOException {
		ExamServer.send(ex, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + title
				+ "</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	/** The notes of question id in course kcid. */
	static void bijim(HttpExchange ex, Map<String, String> p) throws IOException {
		StringBuilder sb = new StringBuilder("<h3>试题笔记</h3><ul>");
		int n = 0;
		for (String[] r : ExamServer.rows("notes.txt")) {
			if (r[0].equals(p.get("kcid")) && r[1].equals(p.get("id"))) {
				sb.append("<li>").append(ExamServer.escape(r[2] + " " + r[3] + ": " + r[4])).append("</li>");
				n++;
			}
		}
		page(ex, "笔记", sb.append("</ul>").append(n == 0 ? "<p>暂无笔记</p>" : "").toString());
	}

	/** The question's current row of the course data (its correction applied), or null. */
	static String[] question(Courses.Course c, String id) {
		for (String[] q : c == null ? List.<String[]>of() : c.questions) {
			if (q[1].equals(id)) {
				String[] fix = corrections.get(c.row[0] + "|" + id);
				q = q.clone();
				if (fix != null) {
					q[9] = fix[1];
					q[6] = fix[2];
					q[10] = fix[3];
				}
				return q;
			}
		}
		return null;
	}

	/** The report form of question id, or with tijiao the report taken as its correction. */
	static void cuoti2(HttpExchange ex, Map<String, String> p) throws IOException {
		String kid = p.getOrDefault("kcid", "");
		String[] q = question(Courses.Course.of(kid), p.getOrDefault("id", ""));
		if (q == null) {
			page(ex, "我要纠错", "<p>没有这道题</p>");
		} else if (p.containsKey("tijiao")) {
			corrections.put(kid + "|" + q[1], new String[] { now(), p.getOrDefault("timu", q[9]),
					p.getOrDefault("daan", q[6]), p.getOrDefault("dayi", q[10]) });
			page(ex, "我要纠错", "<p>纠错已提交，谢谢！</p><a href=\"http://www.exam-home.example/\">返回首页</a>");
		} else {
			page(ex, "我要纠错", "<form method=\"post\">题目<textarea name=\"timu\">" + ExamServer.escape(q[9].replace("{kid}", kid))
					+ "</textarea>答案<input name=\"daan\" value=\"" + q[6] + "\">答疑<textarea name=\"dayi\">"
					+ ExamServer.escape(q[10].replace("{kid}", kid)) + "</textarea><input type=\"hidden\" name=\"tijiao\" value=\"1\">"
					+ "<input type=\"submit\" value=\"提交\"></form>");
		}
	}

	/** ShiYong|TiMu|DaYi|DaAn|FenZhi|DaAnLeiXingId|DaAnLeiXing|TiFenLeiId|TiFenLei|fenlei2id|fenlei2|fenlei3id|fenlei3. */
	static void hq(HttpExchange ex, Map<String, String> p) throws Exception {
		Courses.Course c = Courses.Course.of(p.getOrDefault("kechengid", ""));
		String[] q = question(c, p.getOrDefault("id", ""));
		StringBuilder sb = new StringBuilder();
		if (q != null) {
			int shiYong = Integer.parseInt(q[8]);
			sb.append(shiYong).append('|').append(c.encrypt(shiYong, q[9])).append('|').append(c.encrypt(shiYong, q[10]))
					.append('|').append(q[6]).append('|').append(q[7]).append('|').append(q[4]).append('|').append(q[5]);
			for (String[] ch : c.ancestors(q[3])) {
				sb.append('|').append(ch[1]).append('|').append(ch[2]);
			}
		}
		ExamServer.send(ex, 200, "text/plain; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The course's questions corrected after shijian, the latest first, as <Table> rows. */
	static String cuotigengxin(Map<String, String> p) throws IOException {
		String kid = p.getOrDefault("kechengid", "");
		Courses.Course c = Courses.Course.of(kid);
		List<String[]> changed = new ArrayList<>();
		corrections.forEach((key, fix) -> {
			if (key.startsWith(kid + "|") && fix[0].compareTo(p.getOrDefault("shijian", "")) > 0) {
				changed.add(new String[] { fix[0], key.substring(kid.length() + 1) });
			}
		});
		changed.sort((a, b) -> b[0].compareTo(a[0]));
		StringBuilder sb = new StringBuilder("<NewDataSet>");
		for (String[] change : changed) {
			String[] q = question(c, change[1]);
			List<String[]> ch = c.ancestors(q[3]);
			String[][] fields = { { "id", q[1] }, { "TiMu", q[9] }, { "DaAn", q[6] }, { "FenZhi", q[7] },
					{ "DaAnLeiXingId", q[4] }, { "DaAnLeiXing", q[5] }, { "TiFenLeiId", ch.get(0)[1] },
					{ "TiFenLei", ch.get(0)[2] }, { "FenLei2id", ch.get(1)[1] }, { "FenLei3id", ch.get(2)[1] },
					{ "ShiJian", change[0] }, { "KeChengId", kid }, { "DaYi", q[10] } };
			sb.append("<Table>");
			for (String[] f : fields) {
				sb.append('<').append(f[0]).append('>').append(ExamServer.escape(f[1].replace("{kid}", kid)))
						.append("</").append(f[0]).append('>');
			}
			sb.append("</Table>");
		}
		return sb.append("</NewDataSet>").toString();
	}

	/** Keeps the uploaded records (header@record@…, the question id first) of user and course. */
	static String shangchuan(Map<String, String> p) {
		String user = p.getOrDefault("username", "");
		String[] log = p.getOrDefault("zuotilog", "").split("@");
		if (user.isEmpty() || log.length < 2) {
			return "false";
		}
		String key = user + "|" + p.get("kechengid");
		headers.put(key, log[0]);
		TreeMap<Integer, String[]> kept = records.computeIfAbsent(key, k -> new TreeMap<>());
		String time = now();
		for (int i = 1; i < log.length; i++) {
			kept.put(Integer.valueOf(log[i].split("~")[0]), new String[] { time, log[i] });
		}
		return "true";
	}

	/** Page index (from 1, count a page) of the records of user and course uploaded after shijian. */
	static String xiazai(Map<String, String> p) {
		String key = p.getOrDefault("username", "") + "|" + p.get("kechengid");
		List<String> after = new ArrayList<>();
		for (String[] r : records.getOrDefault(key, new TreeMap<>()).values()) {
			if (r[0].compareTo(p.getOrDefault("shijian", "")) > 0) {
				after.add(r[1]);
			}
		}
		int count = Integer.parseInt(p.getOrDefault("count", "30"));
		int from = (Integer.parseInt(p.getOrDefault("index", "1")) - 1) * count;
		if (from >= after.size()) {
			return "";
		}
		return headers.get(key) + "@" + String.join("@", after.subList(from, Math.min(from + count, after.size()))) + "@";
	}
}

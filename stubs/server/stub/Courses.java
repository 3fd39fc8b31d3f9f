/*
 * The server stand-in's courses: the catalogue (pz.asmx/kecheng), the course zip built on request
 * (main/{kid}/sk/k.zip, an SQLite d/data.dat), the papers a course lacks (pz.asmx/shijuanliebiao20)
 * and the paper zips (main/{kid}/j/{id}/l/{s|z}{id}.zip). It works from stubs/data/catalogue.txt
 * and the course data files that names; question text is encrypted as BSQLiteHelper.jM reads it.
 */
package stub;

import com.callezo.exam.db.KeCheng;
import com.callezo.exam.db.ShiJuan;
import com.callezo.exam.db.TiKu;
import com.callezo.exam.util.DESCryptoServiceProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Courses {
	/** The K_TiKu columns a paper database holds and insertShiJuanDatatoKeCheng copies. */
	static final String TIKU = "id,TiMu,DaAn,DaYi,FenZhi,DaAnLeiXingId,DaAnLeiXing,DaAnLeiXing2,ShiJuanTiHao,"
			+ "ShiJuanId,ShiJuan,ShiJuanFenLeiId,ShiJuanFenLei,TiFenLeiId,TiFenLei,FenLei2Id,FenLei2,FenLei3Id,"
			+ "FenLei3,Sheng,ShiYong,GuiDang,ZhuanXiang,YuanTiId";
	static final String SHIJUAN = "id,name,ShiJuanFenLeiId,ShiJuanFenLei,ShiJian,ZongFen,PaiXu,Sheng,ShiYong,GuiDang,ZhuanXiang";
	static final Pattern ZIP = Pattern.compile("/main/([^/]+)/(?:sk/k|j/(\\d+)/l/([sz])(\\d+))\\.zip");
	static final Pattern PICTURE = Pattern.compile("/u/([\\w.-]+)");

	/** The catalogue entries under daleiid (level 2) or xiaoleiid (level 3), or the top ones. */
	static String kecheng(Map<String, String> p) throws IOException {
		String x = p.getOrDefault("xiaoleiid", "0");
		String parent = x.equals("0") ? p.getOrDefault("daleiid", "0") : x;
		StringBuilder sb = new StringBuilder("<NewDataSet>");
		for (String[] r : ExamServer.rows("catalogue.txt")) {
			if (r[1].equals(parent)) {
				sb.append("<Table><id>").append(r[0]).append("</id><name>").append(ExamServer.escape(r[2]))
						.append("</name></Table>");
			}
		}
		return sb.append("</NewDataSet>").toString();
	}

	/** "count|f┆id|…" for the course's papers not in shijuanlist ("12|13|"), f 1 for a trial paper. */
	static String shijuanliebiao20(Map<String, String> p) throws IOException {
		Course c = Course.of(p.getOrDefault("kechengid", ""));
		List<String> have = Arrays.asList(p.getOrDefault("shijuanlist", "").split("\\|"));
		StringBuilder sb = new StringBuilder();
		int n = 0;
		for (String[] paper : c == null ? List.<String[]>of() : c.papers) {
			if (!have.contains(paper[1])) {
				sb.append('|').append(paper[6]).append('┆').append(paper[1]);
				n++;
			}
		}
		return n == 0 ? "" : n + sb.toString();
	}

	/** The course or paper zip at path, or null where there is none. */
	static byte[] zip(String path) throws Exception {
		Matcher m = ZIP.matcher(path);
		Course c = m.matches() ? Course.of(m.group(1)) : null;
		if (c == null) {
			return null;
		}
		if (m.group(2) == null) {
			return c.courseZip();
		}
		for (String[] paper : c.papers) {
			if (paper[1].equals(m.group(2)) && m.group(2).equals(m.group(4))
					&& m.group(3).equals(paper[6].equals("1") ? "s" : "z")) {
				return c.paperZip(paper);
			}
		}
		return null;
	}

	/** One course: its catalogue row {id, parent, name, file, code} and its data file's records. */
	static class Course {
		String[] row, info, parent;
		Map<String, String[]> chapters = new LinkedHashMap<>();
		List<String[]> papers = new ArrayList<>(), questions = new ArrayList<>();

		static Course of(String kid) throws IOException {
			List<String[]> catalogue = ExamServer.rows("catalogue.txt");
			for (String[] r : catalogue) {
				if (r[0].equals(kid) && r.length > 3) {
					Course c = new Course();
					c.row = r;
					c.parent = catalogue.stream().filter(q -> q[0].equals(r[1])).findFirst().get();
					for (String[] d : ExamServer.rows(r[3])) {
						switch (d[0]) {
						case "course" -> c.info = d;
						case "chapter" -> c.chapters.put(d[1], d);
						case "paper" -> c.papers.add(d);
						case "question" -> c.questions.add(d);
						}
					}
					return c;
				}
			}
			return null;
		}

		/** The zip with d/data.dat: K_KeCheng, the questions of no paper, chapters, empty K_ShiJuan, KaoShiFenLei. */
		byte[] courseZip() throws Exception {
			return pack("d/data.dat", database(db -> {
				exec(db, KeCheng.createTable, TiKu.createTable, ShiJuan.createTable,
						"CREATE TABLE k_TiFenLei (id INTEGER, name TEXT)",
						"CREATE TABLE K_FenLei2 (id INTEGER, name TEXT, FenLei1Id INTEGER)",
						"CREATE TABLE K_FenLei3 (id INTEGER, name TEXT, FenLei2Id INTEGER)",
						"CREATE TABLE KaoShiFenLei (id INT, Juan TEXT, BianHao INT, jixuid TEXT, jixuhd TEXT)");
				insert(db, "K_KeCheng", "id,name,XiaoLeiId,XiaoLei,XiaoLei2,JG,ZhuCeMa,jihuoma,banben,GengXinShiJian",
						Integer.valueOf(row[0]), row[2], Integer.valueOf(parent[0]), parent[2], parent[2],
						DESCryptoServiceProvider.encrypt(info[1], "MD5KEY01", "MD5KEY02"), "", row[4], Integer.valueOf(info[2]), info[3]);
				for (String[] ch : chapters.values()) {
					int level = ancestors(ch[1]).size();
					if (level == 1) {
						insert(db, "k_TiFenLei", "id,name", Integer.valueOf(ch[1]), ch[2]);
					} else {
						insert(db, "K_FenLei" + level, "id,name,FenLei" + (level - 1) + "Id", Integer.valueOf(ch[1]), ch[2],
								Integer.valueOf(ch[3]));
					}
				}
				questions(db, "0", null);
			}), "0");
		}

		/** The zip with data.dat: K_ShiJuan with this paper and K_TiKu with its questions (less row[5]). */
		byte[] paperZip(String[] paper) throws Exception {
			return pack("data.dat", database(db -> {
				exec(db, "CREATE TABLE K_ShiJuan (" + SHIJUAN + ")", "CREATE TABLE K_TiKu (" + TIKU + ")");
				double total = questions(db, paper[1], paper);
				insert(db, "K_ShiJuan", SHIJUAN, Integer.valueOf(paper[1]), paper[2], Integer.valueOf(paper[3]), paper[4],
						Integer.valueOf(paper[5]), total, papers.indexOf(paper) + 1, "", Integer.valueOf(paper[6]), 0, 0);
				if (row.length > 5) {
					exec(db, "ALTER TABLE K_TiKu DROP COLUMN " + row[5]);
				}
			}), paper[1]);
		}

		/** Inserts the questions of paper id sj ("0": none) and returns their total score. */
		double questions(Connection db, String sj, String[] paper) throws Exception {
			double total = 0;
			int number = 0;
			for (String[] q : questions) {
				if (q[2].equals(sj)) {
					List<String[]> ch = ancestors(q[3]);
					int shiYong = Integer.parseInt(q[8]);
					total += Double.parseDouble(q[7]);
					insert(db, "K_TiKu", TIKU, Integer.valueOf(q[1]), encrypt(shiYong, q[9]), q[6], encrypt(shiYong, q[10]),
							Double.valueOf(q[7]), Integer.valueOf(q[4]), q[5], q[5], ++number, Integer.valueOf(sj),
							paper == null ? "" : paper[2], paper == null ? 0 : Integer.valueOf(paper[3]),
							paper == null ? "" : paper[4], Integer.valueOf(ch.get(0)[1]), ch.get(0)[2],
							Integer.valueOf(ch.get(1)[1]), ch.get(1)[2], Integer.valueOf(ch.get(2)[1]), ch.get(2)[2], "",
							shiYong, 0, 0, 0);
				}
			}
			return total;
		}

		/** The chapter chain from the first level down to chapter id. */
		List<String[]> ancestors(String id) {
			List<String[]> up = new ArrayList<>();
			for (String[] ch = chapters.get(id); ch != null; ch = ch.length > 3 ? chapters.get(ch[3]) : null) {
				up.add(0, ch);
			}
			return up;
		}

		/** text (with {kid} as the course id) encrypted as jM(shiYong, …) decrypts it in this course. */
		String encrypt(int shiYong, String text) {
			text = text.replace("{kid}", row[0]);
			if (shiYong == 1) {
				return DESCryptoServiceProvider.encrypt(text, "DESKEY01", "DESKEY02");
			}
			String m = DESCryptoServiceProvider.toMD5(row[0] + parent[0] + parent[2] + row[2] + info[1]).substring(3, 19);
			return DESCryptoServiceProvider.encrypt(text, m.substring(0, 8), m.substring(8));
		}

		/** A zip of the database as entry name and of the pictures the questions of paper sj show. */
		byte[] pack(String name, byte[] database, String sj) throws IOException {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
				zip.putNextEntry(new ZipEntry(name));
				zip.write(database);
				List<String> pictures = new ArrayList<>();
				for (String[] q : questions) {
					Matcher m = PICTURE.matcher(q[2].equals(sj) ? q[9] + q[10] : "");
					while (m.find()) {
						if (!pictures.contains(m.group(1))) {
							pictures.add(m.group(1));
							zip.putNextEntry(new ZipEntry("u/" + m.group(1)));
							zip.write(Files.readAllBytes(new File(ExamServer.DATA, m.group(1)).toPath()));
						}
					}
				}
			}
			return bytes.toByteArray();
		}
	}

	interface Fill {
		void into(Connection db) throws Exception;
	}

	/** The bytes of a new SQLite database filled by fill. */
	static byte[] database(Fill fill) throws Exception {
		File file = File.createTempFile("stub", ".db");
		try {
			try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + file)) {
				db.setAutoCommit(false);
				fill.into(db);
				db.commit();
			}
			return Files.readAllBytes(file.toPath());
		} finally {
			file.delete();
		}
	}

	static void exec(Connection db, String... sql) throws Exception {
		try (Statement st = db.createStatement()) {
			for (String s : sql) {
				st.execute(s);
			}
		}
	}

	static void insert(Connection db, String table, String columns, Object... values) throws Exception {
		try (PreparedStatement st = db.prepareStatement("INSERT INTO " + table + " (" + columns + ") VALUES ("
				+ "?,".repeat(values.length - 1) + "?)")) {
			for (int i = 0; i < values.length; i++) {
				st.setObject(i + 1, values[i]);
			}
			st.executeUpdate();
		}
	}
}

/*
 * The server stand-in's licence checks and account supplement: activation with a code
 * (shoujijihuo2) and the re-check of a stored code (shoujiyanzheng2) always refuse, with the
 * messages and the notice of stubs/data/activation.properties; buchongxinxi adds an e-mail address
 * to a known account.
 */
package stub;

import java.util.Map;
import java.util.Properties;

public class Activation {
	static final Properties DATA = ExamServer.load("activation.properties");

	/** "0|message": no code activates a course here. */
	static String shoujijihuo2(Map<String, String> p) {
		return "0|" + DATA.getProperty("jihuo");
	}

	/** "0|message|notice|link": the stored code is not confirmed; the notice rides along. */
	static String shoujiyanzheng2(Map<String, String> p) {
		return "0|" + DATA.getProperty("yanzheng") + "|" + DATA.getProperty("notice") + "|" + DATA.getProperty("link");
	}

	/** "99|…" when name and password match an account and the address is one; it is stored. */
	static String buchongxinxi(Map<String, String> p) {
		String[] account = Accounts.ACCOUNTS.get(p.getOrDefault("username", ""));
		if (account == null) {
			return "1|用户名不存在";
		}
		if (!account[0].equals(p.get("password"))) {
			return "2|密码错误";
		}
		String email = p.getOrDefault("email", "");
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return "3|邮箱地址不正确";
		}
		account[1] = email;
		return "99|邮箱补填成功";
	}
}

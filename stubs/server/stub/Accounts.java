/*
 * The server stand-in's accounts: sign in (denglu6), register (denglu7) and password reset
 * (ResetPwd). They start from stubs/data/accounts.txt; new ones live as long as the server.
 */
package stub;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Accounts {
	/** name → {password, e-mail, province} */
	static final Map<String, String[]> ACCOUNTS = new ConcurrentHashMap<>();

	static {
		try {
			for (String[] f : ExamServer.rows("accounts.txt")) {
				ACCOUNTS.put(f[0], new String[] { f[1], f[2], f[3] });
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** "5|..." when the name and password match an account. */
	static String denglu6(Map<String, String> p) {
		String[] account = ACCOUNTS.get(p.getOrDefault("Username", ""));
		if (account == null) {
			return "3|用户名不存在";
		}
		return account[0].equals(p.get("Password")) ? "5|登录成功" : "2|密码错误";
	}

	/** "1|..." when the account is new and stored. */
	static String denglu7(Map<String, String> p) {
		String name = p.getOrDefault("Username", "");
		if (name.isEmpty() || ACCOUNTS.putIfAbsent(name,
				new String[] { p.get("Password"), p.get("Email"), p.get("quyu") }) != null) {
			return "2|用户名已存在";
		}
		return "1|注册成功";
	}

	/** "3,e-mail" for a known name, where the new password is sent. */
	static String resetPwd(Map<String, String> p) {
		String[] account = ACCOUNTS.get(p.getOrDefault("username", ""));
		return account == null ? "0,用户名不存在" : "3," + account[1];
	}
}

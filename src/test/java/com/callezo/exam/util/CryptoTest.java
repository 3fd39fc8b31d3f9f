/*
 * Pins down the text encryption that question data relies on. DESCryptoServiceProvider must
 * round-trip text and answer null on any bad input. BSQLiteHelper.jM must choose its key by its
 * first argument. jM is run against a real SQLite file whose K_KeCheng row supplies the course
 * fields its keys come from, and each expected ciphertext is built here by the same MD5 recipe jM
 * has to follow.
 */
package com.callezo.exam.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.callezo.exam.db.BSQLiteHelper;

import java.io.File;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The question-text encoding every question job rests on. */
@RunWith(RobolectricTestRunner.class)
public class CryptoTest {
	/**
	 * The fixed key pair that jM uses for mode 1.
	 */
	private static final String K1 = "DESKEY01", K2 = "DESKEY02";

	@Test
	public void desRoundTripsAndFailsQuietly() {
		String text = "下列<b>哪项</b>正确？";
		String data = DESCryptoServiceProvider.encrypt(text, K1, K2);
		assertEquals(text, DESCryptoServiceProvider.decrypt(data, K1, K2));
		// Failure comes back as null rather than an exception, whether the input is text that
		// decrypt never produced, null, or data under a different key pair.
		assertNull(DESCryptoServiceProvider.decrypt("plain text", K1, K2));
		assertNull(DESCryptoServiceProvider.decrypt(null, K1, K2));
		assertNull(DESCryptoServiceProvider.decrypt(data, "MD5KEY01", "MD5KEY02"));
		// A hex MD5 always has 32 characters, and the fixed substring offsets used below depend on
		// that length.
		assertEquals(32, DESCryptoServiceProvider.toMD5("").length());
	}

	@Test
	public void jMDecryptsEachShiYong() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "k.dat");
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		// JG is stored encrypted under the MD5KEY01/MD5KEY02 pair, so jM has to decrypt it to 88
		// before it can build a key.
		db.execSQL("create table K_KeCheng (id int, JG text, name text, XiaoLeiId int, XiaoLei text)");
		db.execSQL("insert into K_KeCheng values (7, ?, '会计基础', 3, '会计')",
				new Object[] { DESCryptoServiceProvider.encrypt("88", "MD5KEY01", "MD5KEY02") });
		db.close();
		BSQLiteHelper helper = new BSQLiteHelper(file.getPath());
		// The key seed concatenates id, XiaoLeiId, XiaoLei, name and the decrypted JG in that
		// order: 7, 3, 会计, 会计基础 and 88.
		String mess = "73会计会计基础88";

		assertEquals("一", helper.jM(1, DESCryptoServiceProvider.encrypt("一", K1, K2)));
		String m = DESCryptoServiceProvider.toMD5(mess).substring(3, 19);
		// Mode 0 takes characters 3 to 18 of the seed's MD5, using the first 8 as one DES key and
		// the last 8 as the other.
		assertEquals("零", helper.jM(0, DESCryptoServiceProvider.encrypt("零", m.substring(0, 8), m.substring(8))));
		String s = DESCryptoServiceProvider.toMD5("@" + mess + "+#");
		// Mode 2 hashes the seed between "@" and "+#", joins characters 2–9 and 13–20, and builds
		// each key from two swapped quarters of the result.
		s = s.substring(2, 10) + s.substring(13, 21);
		assertEquals("二", helper.jM(2, DESCryptoServiceProvider.encrypt("二",
				s.substring(8, 12) + s.substring(0, 4), s.substring(4, 8) + s.substring(12, 16))));
		String h = DESCryptoServiceProvider.toMD5("d" + mess + "eu");
		String aesIv = h.substring(2, 10) + h.substring(13, 21);
		// Mode 3 is AES: the IV is cut from the MD5 of the seed wrapped in "d" and "eu", and the
		// key comes from the MD5 of a reordered part of that IV followed by a space and the course
		// id 7.
		String h2 = DESCryptoServiceProvider.toMD5(aesIv.substring(8, 12) + aesIv.substring(0, 4) + " 7");
		String aesKey = h2.substring(1, 9) + h2.substring(12, 20);
		assertEquals("三", helper.jM(3, aes("三", aesKey, aesIv)));
		// Mode 4 reuses mode 3's strings with their roles swapped: the IV with B changed to V
		// becomes the key, and the key with C changed to S becomes the IV.
		assertEquals("四", helper.jM(4, aes("四", aesIv.replace("B", "V"), aesKey.replace("C", "S"))));
		// jM answers an empty string, not null, both for text it cannot decrypt and for an unknown
		// mode such as 5.
		assertEquals("", helper.jM(1, "not encrypted"));
		assertEquals("", helper.jM(5, DESCryptoServiceProvider.encrypt("五", K1, K2)));
	}

	/**
	 * The 16-character key and IV become 16 UTF-8 bytes each, so this is AES-128; NO_WRAP keeps
	 * the Base64 on one line, the form jM is given.
	 */
	private static String aes(String text, String key, String iv) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"),
				new IvParameterSpec(iv.getBytes("UTF-8")));
		return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}

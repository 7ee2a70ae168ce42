/*
 * Checks the password tool and logic against a sample database that is loaded once before the
 * tests: key creation, encryption and decryption through the tool with DES_JKEY set, the main
 * output of the logic class, and a lookup for an unknown user.
 */
package com.ralsarex.syscomp.passmgr;

import static org.junit.Assert.*;

import com.ralsarex.syscomp.SampleDb;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class DBPassTest {

	@BeforeClass
	public static void loadDb() throws Exception {
		SampleDb.load();
	}

	@Test
	public void testToolCreateEncDec() throws Exception {
		File key = new File("target/tool.key");
		// Deleting and recreating the file leaves it empty, so the 17-byte length checked below
		// can only come from the create command.
		key.delete();
		key.createNewFile();
		Map env = Collections.singletonMap("DES_JKEY", key.getPath());
		assertTrue(SampleDb.exec(env, "com.ralsarex.syscomp.passmgr.DBPassTool", "create").contains("key路径:target/tool.key"));
		assertEquals(17, key.length());

		String enc = SampleDb.exec(env, "com.ralsarex.syscomp.passmgr.DBPassTool", "enc", "秘密pass");
		// The marker is 7 characters long, so adding 7 skips past it to the ciphertext.
		String cipher = enc.substring(enc.indexOf("加密后的数据：") + 7).trim();
		assertTrue(cipher.matches("[0-9A-F]{16,}"));
		String dec = SampleDb.exec(env, "com.ralsarex.syscomp.passmgr.DBPassTool", "dec", cipher);
		assertTrue(dec, dec.contains("解密后的数据：秘密pass"));
		// A different ciphertext from another key file shows that the tool used the key named in
		// the environment.
		assertFalse(cipher.equals(new DES().Encryptor("秘密pass", "../etc/DES.key")));
	}

	@Test
	public void testLogicMainPrintsDecryptedPassword() throws Exception {
		String out = SampleDb.out(new SampleDb.Main() {
			public void run() {
				DBPassLogic.main(new String[0]);
			}
		});
		assertTrue(out, out.endsWith("sdcen1\n352F0E1923449B051A6780A5574B2839\nuop_pass\n"));
	}

	@Test
	public void testUnknownUserGivesNull() {
		// A user who is not in the sample data gets null.
		assertNull(new DBPassLogic().selDBLoginInfo("sdcen1", "nobody"));
	}
}

/*
 * Test helper with three jobs. load empties the directory named by oracle.stub.dir and then runs
 * the schema script once per JVM through the Oracle driver. out runs code in this process and
 * returns what it prints. exec starts a new JVM with this one's class path and returns its
 * combined output.
 */
package com.ralsarex.syscomp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Map;

import org.h2.tools.RunScript;

/**
 * 测试辅助：把 etc/schema.sql 装入新的 Oracle 替身库；截取 main 的输出
 */
public class SampleDb {
	/**
	 * Set only after the script succeeds, so a failed load is tried again by the next caller;
	 * synchronized stops parallel callers from running it twice.
	 */
	private static boolean loaded = false;

	public static synchronized void load() throws Exception {
		if (loaded)
			return;
		// The oracle.stub.dir property has to be set, because new File(null) throws; a missing
		// directory makes listFiles return null, and the loop guard allows for that.
		File[] files = new File(System.getProperty("oracle.stub.dir")).listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			files[i].delete();
		// H2's RunScript runs the script over JDBC, and the relative path is resolved from the
		// working directory.
		new RunScript().runTool("-driver", "oracle.jdbc.driver.OracleDriver", "-url",
				"jdbc:oracle:thin:@127.0.0.1:1521:sdcen1", "-user", "uop_test", "-password", "uop_pass",
				"-script", "../etc/schema.sql");
		loaded = true;
	}

	/**
	 * Lets callers pass code that throws checked exceptions.
	 */
	public interface Main {
		void run() throws Exception;
	}

	/** 在本进程运行，返回标准输出 */
	public static String out(Main main) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush is on, and UTF-8 is used on both ends so that non-ASCII output decodes as it
		// was written.
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			main.run();
		} finally {
			// Restored in finally so that a failing main does not leave System.out captured for
			// later tests.
			System.setOut(old);
		}
		return buf.toString("UTF-8");
	}

	/** 在新进程中运行 main 类，带上给定的环境变量，返回标准输出 */
	public static String exec(Map env, String mainClass, String... args) throws Exception {
		// Six fixed slots come before the caller's arguments: java, two -D options, -cp, the class
		// path and the main class.
		String[] cmd = new String[args.length + 6];
		cmd[0] = System.getProperty("java.home") + "/bin/java";
		cmd[1] = "-Doracle.stub.dir=" + System.getProperty("oracle.stub.dir");
		cmd[2] = "-Djava.library.path=" + System.getProperty("java.library.path");
		cmd[3] = "-cp";
		cmd[4] = System.getProperty("java.class.path");
		cmd[5] = mainClass;
		System.arraycopy(args, 0, cmd, 6, args.length);
		// Merging stderr into stdout puts both in the returned text and leaves one pipe to drain,
		// so the child cannot block on a full error pipe.
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
		// env is added to the inherited environment and overrides any variable of the same name.
		pb.environment().putAll(env);
		Process p = pb.start();
		// The output is read to the end before waitFor, since waiting first could hang once the
		// child fills the pipe; the exit code is not checked.
		String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
		p.waitFor();
		return out;
	}
}

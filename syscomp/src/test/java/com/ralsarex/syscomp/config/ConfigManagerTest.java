/*
 * Tests the configuration classes. It checks the task list that TestConfig prints, ConfigManager's
 * typed parameter readers and their defaults, loading a file whose elements carry a namespace
 * prefix, and editing a loaded config through the add, insert, replace and remove methods. Paths
 * under ../etc and target are resolved from the working directory.
 */
package com.ralsarex.syscomp.config;

import static org.junit.Assert.*;

import com.ralsarex.syscomp.SampleDb;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ConfigManagerTest {

	@Test
	public void testConfigMainPrintsTaskList() throws Exception {
		String out = SampleDb.out(new SampleDb.Main() {
			public void run() {
				TestConfig.main(new String[0]);
			}
		});
		// Passing out as the message shows the whole capture on failure; the newline ties OK to
		// the line right after the list.
		assertTrue(out, out.contains("TaskList:DBPassCheck,NamingReload\nOK"));
	}

	@Test
	public void testParamReaders() {
		ConfigManager cm = ConfigManager.getInstance();
		assertEquals(2, cm.getParamInt("OMTask", "ThreadNum"));
		// The lowercase item name omtask still finds the OMTask item.
		assertTrue(cm.getParamBool("omtask", "enabled"));
		// A missing parameter reads as false, and as 0 below, rather than throwing, while a
		// missing item gives null from getParamValue.
		assertFalse(cm.getParamBool("OMTask", "NoSuchParam"));
		assertEquals(0, cm.getParamInt("OMTask", "NoSuchParam"));
		assertNull(cm.getParamValue("NoSuchItem", "url"));
		try {
			// An empty LogDir value must throw, unlike a parameter that is missing altogether.
			cm.getParamValue("OMTask", "LogDir");
			fail("空值应抛出 IllegalArgumentException");
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void testNamespacedConfig() throws Exception {
		File cfg = new File("target/ns.cfg");
		// Every element carries the c: prefix bound to urn:cfg, so this passes only if lookups go
		// by local name rather than by the prefixed node name.
		Files.write(cfg.toPath(), "<c:Config xmlns:c=\"urn:cfg\"><c:ConfigItem><c:ConfigName>ns</c:ConfigName></c:ConfigItem></c:Config>".getBytes("UTF-8"));
		ConfigType root = new ConfigType(new ConfigDoc().load(cfg.getPath()));
		assertEquals(1, root.getConfigItemCount());
		assertEquals("ns", root.getConfigItem().getConfigName().asString());
	}

	@Test
	public void testDomEditing() throws Exception {
		// The counts below take this file to hold four ConfigItem elements, with dbinfo first.
		ConfigType root = new ConfigType(new ConfigDoc().load("../etc/DBPassConfig.cfg"));
		ConfigItemType item = new ConfigItemType();
		item.addConfigName("first");
		item.addConfigDesc("desc");
		ConfigParamType param = new ConfigParamType();
		param.addParamName("k");
		param.addParamValue("v");
		item.addConfigParam(param);
		root.insertConfigItemAt(item, 0);
		// param is changed after root adopts item; the w assertion below checks that the wrapper
		// still points at the node now inside root.
		param.replaceParamValueAt("w", 0);
		// An empty ConfigParam inserted at 0 pushes k to index 1 and brings the count to 2.
		item.insertConfigParamAt(new ConfigParamType(), 0);

		assertEquals(5, root.getConfigItemCount());
		ConfigItemType first = root.getConfigItemAt(0);
		assertEquals("first", first.getConfigName().asString());
		assertEquals(2, first.getConfigParamCount());
		assertEquals("w", first.getConfigParamAt(1).getParamValue().asString());
		assertEquals("dbinfo", root.getConfigItemAt(1).getConfigName().asString());

		first.removeConfigParamAt(0);
		first.removeConfigDesc();
		// Once index 0 is removed, k is the first parameter again.
		assertEquals("k", first.getConfigParam().getParamName().asString());
		assertEquals(0, first.getConfigDescCount());
		// Replacing the first item with an empty one leaves no ConfigName, so the count is 0.
		root.replaceConfigItemAt(new ConfigItemType(), 0);
		assertEquals(0, root.getConfigItem().getConfigNameCount());
		root.removeConfigItemAt(0);
		// Removing that item brings dbinfo back to the front.
		assertEquals("dbinfo", root.getConfigItem().getConfigName().asString());
	}
}

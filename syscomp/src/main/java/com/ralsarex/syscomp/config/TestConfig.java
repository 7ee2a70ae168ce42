/*
 * Manual check that prints the OMTask item's TaskList parameter from the ConfigManager singleton.
 */
package com.ralsarex.syscomp.config;

public class TestConfig 
{
	public TestConfig() 
	{
	}

	protected void example()
	{
		int x = 2;
	}

	public void test()
	{
		//根据指定任务，获得子任务列表
		ConfigManager cm = ConfigManager.getInstance();
		// Names match case-insensitively; prints null if either is missing.
		System.out.println("TaskList:" + cm.getParamValue("OMTask", "TaskList"));

	}

	public static void main(String[] args) 
	{
		try 
		{
			System.out.println("Config Test Application");
			TestConfig app = new TestConfig();
			app.test();
			System.out.println("OK");
		}
		catch(Exception e) 
		{
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}
}

/*
 * Command-line helper around DES: "create" writes a key file, while "enc" and "dec" transform
 * args[1] and print the input and output.
 */
package com.ralsarex.syscomp.passmgr;

import java.io.File;

public class DBPassTool {
	public static void main(String[] args){
		DES des = new DES();
		String jKeyFilePath = System.getenv("DES_JKEY");
        //判断路径是否存在
        
        if(jKeyFilePath!=null && jKeyFilePath.length()>0){
        	// An unset DES_JKEY, or one naming a missing file, falls back to ../etc/DES.key
        	// relative to the working directory.
        	if(!new File(jKeyFilePath).exists()){
        		jKeyFilePath = "../etc/DES.key";
        	}
        }else{
        	jKeyFilePath = "../etc/DES.key";
        }
        // args[0] is required; any command other than the three does nothing.
        if(args[0].equals("create")){
        	des.CreateKey(jKeyFilePath);
        	System.out.println("key路径:"+jKeyFilePath);
        }else if(args[0].equals("enc")){
        	String dataStr = args[1];
        	String dataStrEnc = des.Encryptor(dataStr, jKeyFilePath);
        	System.out.println("加密前的数据："+dataStr);
        	System.out.println("加密后的数据："+dataStrEnc);
        }else if(args[0].equals("dec")){
        	String dataStr = args[1];
        	String dataStrDec = des.Decryptor(dataStr, jKeyFilePath);
        	System.out.println("解密前的数据："+dataStr);
        	System.out.println("解密后的数据："+dataStrDec);
        }
	}

}

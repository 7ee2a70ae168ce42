/*
 * Holds one schema string value; asString and toString both return it unchanged, null included.
 */
package com.ralsarex.syscomp.xml.types;

/**
 * 模式中 string 类型值的包装
 */
public class SchemaString
{
   private String value;

   public SchemaString(String value)
   {
      this.value = value;
   }

   public String asString()
   {
      return value;
   }

   public String toString()
   {
      return value;
   }
}

/*
 * Typed accessor over one ConfigParam element that reads and edits its ParamName, ParamValue and
 * ParamDesc element children through the inherited Node DOM helpers. Each child name gets the same
 * operations: fixed min and max counts, a live count, read by index, remove, add, insert and
 * replace. The String overloads wrap their value in a SchemaString first. ConfigManager keys
 * parameters by getParamName upper-cased and reads their values through getParamValue.
 */
package com.ralsarex.syscomp.config;

import com.ralsarex.syscomp.xml.Node;
import com.ralsarex.syscomp.xml.types.SchemaString;

import org.w3c.dom.Document;

import static org.w3c.dom.Node.ELEMENT_NODE;

/**
 * The ConfigParamType Class wraps <em>ConfigParam</em> nodes.
 *
 * @see         com.ralsarex.syscomp.xml.Node
 */
public class ConfigParamType extends Node
{
   /**
    * Empty wrapper; the other constructors wrap a DOM node, copy another wrapper, or give
    * top-level access to a document, as Node provides.
    */
   public ConfigParamType() {}
   public ConfigParamType(ConfigParamType x) { super(x); }
   public ConfigParamType(org.w3c.dom.Node domNode) { super(domNode); }
   public ConfigParamType(Document doc) { super(doc); }
   /**
    * Schema bounds only, never checked against the DOM: ParamName and ParamValue occur exactly
    * once, ParamDesc zero or one time.
    */
   public int getParamNameMinCount() { return 1; }
   public int getParamNameMaxCount() { return 1; }
   public int getParamNameCount()
   {
      // Counts only element children named ParamName in no namespace; text, comments and other
      // elements are ignored.
      return getDomChildCount(ELEMENT_NODE, null, "ParamName");
   }
   boolean hasParamName() {
      return hasDomChild(ELEMENT_NODE, null , "ParamName");
   }
   public SchemaString getParamNameAt(int index)
   {
      // Wraps the text of the index-th ParamName element, where index 0 is the first.
      return new SchemaString(getDomNodeValue(getDomChildAt(ELEMENT_NODE, null, "ParamName", index)));
   }
   public SchemaString getParamName()
   {
      // Reads index 0, the single ParamName the schema allows.
      return getParamNameAt(0);
   }
   public void removeParamNameAt(int index)
   {
      removeDomChildAt(ELEMENT_NODE, null, "ParamName", index);
   }
   public void removeParamName()
   {
      // Removes index 0 each time because the remaining children shift down; stops when
      // hasParamName is false.
      while(hasParamName())
         removeParamNameAt(0);
   }
   public void addParamName(SchemaString value)
   {
      // Passes the unwrapped string to Node.setDomChild.
      setDomChild(ELEMENT_NODE, null, "ParamName", value.asString());
   }
   public void addParamName(String value)
   {
      // Wraps the raw string in a SchemaString and forwards to the overload above.
      addParamName(new SchemaString(value));
   }
   public void insertParamNameAt(SchemaString value, int index)
   {
      // index is 0-based among ParamName elements only.
      insertDomChildAt(ELEMENT_NODE, null, "ParamName", index, value.asString());
   }
   public void insertParamNameAt(String value, int index)
   {
      insertParamNameAt(new SchemaString(value), index);
   }
   public void replaceParamNameAt(SchemaString value, int index)
   {
      // Changes the text of an existing ParamName rather than adding a node.
      replaceDomChildAt(ELEMENT_NODE, null, "ParamName", index, value.asString());
   }
   public void replaceParamNameAt(String value, int index)
   {
      replaceParamNameAt(new SchemaString(value), index);
   }
   public int getParamValueMinCount() { return 1; }
   public int getParamValueMaxCount() { return 1; }
   public int getParamValueCount()
   {
      return getDomChildCount(ELEMENT_NODE, null, "ParamValue");
   }
   boolean hasParamValue() {
      return hasDomChild(ELEMENT_NODE, null , "ParamValue");
   }
   public SchemaString getParamValueAt(int index)
   {
      // ConfigManager reads this value and treats an empty result as an error.
      return new SchemaString(getDomNodeValue(getDomChildAt(ELEMENT_NODE, null, "ParamValue", index)));
   }
   public SchemaString getParamValue()
   {
      // Index 0 only; any further ParamValue is not read by ConfigManager.
      return getParamValueAt(0);
   }
   public void removeParamValueAt(int index)
   {
      removeDomChildAt(ELEMENT_NODE, null, "ParamValue", index);
   }
   public void removeParamValue()
   {
      // Same remove-first loop as removeParamName.
      while(hasParamValue())
         removeParamValueAt(0);
   }
   public void addParamValue(SchemaString value)
   {
      setDomChild(ELEMENT_NODE, null, "ParamValue", value.asString());
   }
   public void addParamValue(String value)
   {
      addParamValue(new SchemaString(value));
   }
   public void insertParamValueAt(SchemaString value, int index)
   {
      insertDomChildAt(ELEMENT_NODE, null, "ParamValue", index, value.asString());
   }
   public void insertParamValueAt(String value, int index)
   {
      insertParamValueAt(new SchemaString(value), index);
   }
   public void replaceParamValueAt(SchemaString value, int index)
   {
      replaceDomChildAt(ELEMENT_NODE, null, "ParamValue", index, value.asString());
   }
   public void replaceParamValueAt(String value, int index)
   {
      replaceParamValueAt(new SchemaString(value), index);
   }
   /**
    * ParamDesc is optional, so its minimum is 0, unlike the other two children.
    */
   public int getParamDescMinCount() { return 0; }
   public int getParamDescMaxCount() { return 1; }
   public int getParamDescCount()
   {
      return getDomChildCount(ELEMENT_NODE, null, "ParamDesc");
   }
   boolean hasParamDesc() {
      return hasDomChild(ELEMENT_NODE, null , "ParamDesc");
   }
   public SchemaString getParamDescAt(int index)
   {
      // Needs getParamDescCount() > 0, since ParamDesc may be absent.
      return new SchemaString(getDomNodeValue(getDomChildAt(ELEMENT_NODE, null, "ParamDesc", index)));
   }
   public SchemaString getParamDesc()
   {
      return getParamDescAt(0);
   }
   public void removeParamDescAt(int index)
   {
      removeDomChildAt(ELEMENT_NODE, null, "ParamDesc", index);
   }
   public void removeParamDesc()
   {
      while(hasParamDesc())
         removeParamDescAt(0);
   }
   public void addParamDesc(SchemaString value)
   {
      setDomChild(ELEMENT_NODE, null, "ParamDesc", value.asString());
   }
   public void addParamDesc(String value)
   {
      addParamDesc(new SchemaString(value));
   }
   public void insertParamDescAt(SchemaString value, int index)
   {
      insertDomChildAt(ELEMENT_NODE, null, "ParamDesc", index, value.asString());
   }
   public void insertParamDescAt(String value, int index)
   {
      insertParamDescAt(new SchemaString(value), index);
   }
   public void replaceParamDescAt(SchemaString value, int index)
   {
      replaceDomChildAt(ELEMENT_NODE, null, "ParamDesc", index, value.asString());
   }
   public void replaceParamDescAt(String value, int index)
   {
      replaceParamDescAt(new SchemaString(value), index);
   }
}

package com.ralsarex.syscomp.config;

import com.ralsarex.syscomp.xml.Node;
import com.ralsarex.syscomp.xml.types.SchemaString;

import org.w3c.dom.Document;

import static org.w3c.dom.Node.ELEMENT_NODE;

/**
 * The ConfigItemType Class wraps <em>ConfigItem</em> nodes.
 * <ConfigItem>
 *  <ConfigName>配置项名称</ConfigName>
 *  <ConfigParam>...</ConfigParam>
 *  <ConfigDesc>配置项描述</ConfigDesc>
 * </ConfigItem>
 * @see         com.ralsarex.syscomp.xml.Node
 */
public class ConfigItemType extends Node
{
   /**
    * Constructs an empty ConfigItemType object.
    */
   public ConfigItemType() {}

   /**
    * Constructs a ConfigItemType object with the contents of 'x'.
    */
   public ConfigItemType(ConfigItemType x) { super(x); }

   /**
    * Constructs an ConfigItemType object which wraps 'domNode'.
    */
   public ConfigItemType(org.w3c.dom.Node domNode) { super(domNode); }

   /**
    * Constructs an ConfigItemType object which provides top-level access to 'doc'.
    */
   public ConfigItemType(Document doc) { super(doc); }


   /**
    * getConfigNameMinCount Returns the minimum number of child nodes
    * defined for the 'ConfigName' of 'parent.ConfigItem'.
    *
    * @return int minimum number of 'parent.ConfigItem.ConfigName' nodes
    */
   public int getConfigNameMinCount() { return 1; }

   /**
    * getConfigNameMaxCount Returns the maximum number of child nodes
    * defined for the 'ConfigName' of 'parent.ConfigItem'.
    *
    * @return int maximum number of 'parent.ConfigItem.ConfigName' nodes
    */
   public int getConfigNameMaxCount() { return 1; }

   /**
    * getConfigNameCount Returns current number of child 'ConfigName' nodes
    * in 'ConfigItem'.
    *
    * @return int current number of 'parent.ConfigItem.ConfigName' nodes
    */
   public int getConfigNameCount()
   {
      // Only element children named ConfigName count. With minimum and maximum both 1, a valid
      // item gives exactly 1.
      return getDomChildCount(ELEMENT_NODE, null, "ConfigName");
   }
   /**
    * hasConfigName Returns 'true' if this instance of 'ConfigItem' has
    * at least one 'ConfigName' child. Otherwise returns
    * 'false'.
    *
    * @return boolean true if one or more 'parent.ConfigItem.ConfigName' nodes
    */
   boolean hasConfigName()   {
      return hasDomChild(ELEMENT_NODE, null , "ConfigName");
   }

   /**
    * getConfigNameAt Returns SchemaString wrapper of the value contained
    * in the indexed 'ConfigName' child node.  The first child has index==0.
    *
    * @return SchemaString the indexed child node's contents.
    */
   public SchemaString getConfigNameAt(int index)
   {
      return new SchemaString(getDomNodeValue(getDomChildAt(ELEMENT_NODE, null, "ConfigName", index)));
   }

   /**
    * getConfigName Returns SchemaString wrapper of the first
    * "ConfigName" child node.
    *
    * @return SchemaString
    */
   public SchemaString getConfigName()
   {
      // ConfigManager keys each item by this first ConfigName, upper-cased, so names that differ
      // only in case name the same item.
      return getConfigNameAt(0);
   }

   /**
    * removeConfigNameAt Removes the indexed "ConfigName" child node.
    *
    * @param index int 0-based index of child to be removed.
    */
   public void removeConfigNameAt(int index)
   {
      removeDomChildAt(ELEMENT_NODE, null, "ConfigName", index);
   }

   /**
    * removeConfigName Removes all current "ConfigName" child nodes.
    */
   public void removeConfigName()
   {
      // Removes index 0 and re-checks each time. The remaining ConfigName children move up, so the
      // loop ends only when none is left.
      while(hasConfigName())
         removeConfigNameAt(0);
   }

   /**
    * addConfigName Appends a "ConfigName" child node.
    *
    * @param value SchemaString wrapping the value of the node.
    */
   public void addConfigName(SchemaString value)
   {
      // The SchemaString is reduced to its string form here. The String overload below wraps
      // first, so both paths store the same text.
      setDomChild(ELEMENT_NODE, null, "ConfigName", value.asString());
   }
   public void addConfigName(String value)
   {
      addConfigName(new SchemaString(value));
   }

   /**
    * insertConfigNameAt Inserts a "ConfigName" child node
    * at the indexed position.
    *
    * @param value SchemaString wrapping the value of the node.
    * @param index int 0-based index of child node to be inserted.
    */
   public void insertConfigNameAt(SchemaString value, int index)
   {
      // Index counts ConfigName elements only, not other children of ConfigItem.
      insertDomChildAt(ELEMENT_NODE, null, "ConfigName", index, value.asString());
   }

   public void insertConfigNameAt(String value, int index)
   {
      insertConfigNameAt(new SchemaString(value), index);
   }

   /**
    * replaceConfigNameAt Replaces the value of object the indexed "ConfigName"
    * child node.
    *
    * @param value SchemaString wrapping the new value of the child.
    * @param index int 0-based index of child node to be replaced.
    */
   public void replaceConfigNameAt(SchemaString value, int index)
   {
      replaceDomChildAt(ELEMENT_NODE, null, "ConfigName", index, value.asString());
   }
   public void replaceConfigNameAt(String value, int index)
   {
      replaceConfigNameAt(new SchemaString(value), index);
   }

   /**
    * At least one ConfigParam is required, and Integer.MAX_VALUE stands for no upper limit. These
    * are constants, and the add and insert methods here do not check them.
    */
   public int getConfigParamMinCount() { return 1; }
   public int getConfigParamMaxCount() { return Integer.MAX_VALUE; }
   public int getConfigParamCount()
   {
      return getDomChildCount(ELEMENT_NODE, null, "ConfigParam");
   }
   /**
    * hasConfigParam Returns 'true' if this instance of 'ConfigItem' has
    * at least one 'ConfigParam' child. Otherwise returns
    * 'false'.
    *
    * @return boolean true if one or more 'parent.ConfigItem.ConfigParam' nodes
    */
   boolean hasConfigParam()   {
      return hasDomChild(ELEMENT_NODE, null , "ConfigParam");
   }

   public ConfigParamType getConfigParamAt(int index)
   {
      // ConfigParam is an element with its own children, so it is wrapped as ConfigParamType
      // rather than read as a text value like ConfigName.
      return new ConfigParamType(getDomChildAt(ELEMENT_NODE, null, "ConfigParam", index));
   }
   public ConfigParamType getConfigParam()
   {
      return getConfigParamAt(0);
   }
   public void removeConfigParamAt(int index)
   {
      removeDomChildAt(ELEMENT_NODE, null, "ConfigParam", index);
   }
   public void removeConfigParam()
   {
      // Uses the same index-0 loop as removeConfigName, so it runs until no ConfigParam is left.
      while(hasConfigParam())
         removeConfigParamAt(0);
   }
   public void addConfigParam(ConfigParamType value)
   {
      // Element-valued children go through appendDomElement with a ConfigParamType. The text
      // children ConfigName and ConfigDesc pass value.asString() instead.
      appendDomElement(null, "ConfigParam", value);
   }
   public void insertConfigParamAt(ConfigParamType value, int index)
   {
      insertDomElementAt(null, "ConfigParam", index, value);
   }
   public void replaceConfigParamAt(ConfigParamType value, int index)
   {
      replaceDomElementAt(null, "ConfigParam", index, value);
   }




	/**
	 * getConfigDescMinCount Returns the minimum number of child nodes
	 * defined for the 'ConfigDesc' of 'parent.ConfigItem'.
	 *
	 * @return int minimum number of parent.ConfigItem.ConfigDesc nodes
	 */
    public int getConfigDescMinCount() { return 0; }

    /**
     * getConfigDescMaxCount Returns the maximum number of child nodes
     * defined for the 'ConfigDesc' of 'parent.ConfigItem'.
     *
     * @return int maximum number of 'parent.ConfigItem.ConfigDesc' nodes
     */
    public int getConfigDescMaxCount() { return 1; }

    /**
     * getConfigDescCount Returns current number of child 'ConfigDesc' nodes
     * in 'ConfigItem'.
     *
     * @return int current number of 'parent.ConfigItem.ConfigDesc' nodes
     */
    public int getConfigDescCount()
    {
       // ConfigDesc is optional (minimum 0, maximum 1), so a result of 0 is normal.
       return getDomChildCount(ELEMENT_NODE, null, "ConfigDesc");
    }
   /**
    * hasConfigDesc Returns 'true' if this instance of 'ConfigItem' has
    * at least one 'ConfigDesc' child. Otherwise returns
    * 'false'.
    *
    * @return boolean true if one or more 'parent.ConfigItem.ConfigDesc' nodes
    */
   boolean hasConfigDesc()   {
      return hasDomChild(ELEMENT_NODE, null , "ConfigDesc");
   }

   /**
    * getConfigDescAt Returns SchemaString wrapper of the value contained
    * in the indexed 'ConfigDesc' child node.  The first child has index==0.
    *
    * @return SchemaString the indexed child node's contents.
    */
   public SchemaString getConfigDescAt(int index)
   {
      return new SchemaString(getDomNodeValue(getDomChildAt(ELEMENT_NODE, null, "ConfigDesc", index)));
   }

   /**
    * getConfigDesc Returns SchemaString wrapper of the first
    * "ConfigDesc" child node.
    *
    * @return SchemaString
    */
   public SchemaString getConfigDesc()
   {
      // ConfigDesc may be absent, so check getConfigDescCount before reading index 0.
      return getConfigDescAt(0);
   }

   /**
    * removeConfigDescAt Removes the indexed "ConfigDesc" child node.
    *
    * @param index int 0-based index of child to be removed.
    */
   public void removeConfigDescAt(int index)
   {
      removeDomChildAt(ELEMENT_NODE, null, "ConfigDesc", index);
   }

   /**
    * removeConfigDesc Removes all current "ConfigDesc" child nodes.
    */
   public void removeConfigDesc()
   {
      // When no ConfigDesc exists, the loop body never runs.
      while(hasConfigDesc())
         removeConfigDescAt(0);
   }

   /**
    * addConfigDesc Appends a "ConfigDesc" child node.
    *
    * @param value SchemaString wrapping the value of the node.
    */
   public void addConfigDesc(SchemaString value)
   {
      setDomChild(ELEMENT_NODE, null, "ConfigDesc", value.asString());
   }
   public void addConfigDesc(String value)
   {
      addConfigDesc(new SchemaString(value));
   }

   /**
    * insertConfigDescAt Inserts a "ConfigDesc" child node
    * at the indexed position.
    *
    * @param value SchemaString wrapping the value of the node.
    * @param index int 0-based index of child node to be inserted.
    */
   public void insertConfigDescAt(SchemaString value, int index)
   {
      // Index counts ConfigDesc elements only. Since at most one is allowed, inserting beside an
      // existing one goes past getConfigDescMaxCount.
      insertDomChildAt(ELEMENT_NODE, null, "ConfigDesc", index, value.asString());
   }

   public void insertConfigDescAt(String value, int index)
   {
      insertConfigDescAt(new SchemaString(value), index);
   }

   /**
    * replaceConfigDescAt Replaces the value of object the indexed "ConfigDesc"
    * child node.
    *
    * @param value SchemaString wrapping the new value of the child.
    * @param index int 0-based index of child node to be replaced.
    */
   public void replaceConfigDescAt(SchemaString value, int index)
   {
      replaceDomChildAt(ELEMENT_NODE, null, "ConfigDesc", index, value.asString());
   }
   public void replaceConfigDescAt(String value, int index)
   {
      replaceConfigDescAt(new SchemaString(value), index);
   }
}

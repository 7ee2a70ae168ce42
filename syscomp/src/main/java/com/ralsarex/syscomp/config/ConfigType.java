/*
 * Typed accessor over the Config root element that counts its ConfigItem element children, reads
 * them by index and edits them through the inherited Node helpers. ConfigManager wraps the loaded
 * document in it and walks items from 0 to getConfigItemCount() - 1.
 */
package com.ralsarex.syscomp.config;

import com.ralsarex.syscomp.xml.Node;

import org.w3c.dom.Document;

import static org.w3c.dom.Node.ELEMENT_NODE;

/**
 * The ConfigType Class wraps <em>Config</em> nodes.
 *
 * @see         com.ralsarex.syscomp.xml.Node
 */
public class ConfigType extends Node
{
   public ConfigType() {}
   public ConfigType(ConfigType x) { super(x); }
   public ConfigType(org.w3c.dom.Node domNode) { super(domNode); }
   public ConfigType(Document doc) { super(doc); }
   /**
    * Schema bounds only: at least one ConfigItem, with no fixed upper limit.
    */
   public int getConfigItemMinCount() { return 1; }
   public int getConfigItemMaxCount() { return Integer.MAX_VALUE; }
   public int getConfigItemCount()
   {
      return getDomChildCount(ELEMENT_NODE, null, "ConfigItem");
   }
   boolean hasConfigItem() {
      return hasDomChild(ELEMENT_NODE, null , "ConfigItem");
   }
   public ConfigItemType getConfigItemAt(int index)
   {
      return new ConfigItemType(getDomChildAt(ELEMENT_NODE, null, "ConfigItem", index));
   }
   public ConfigItemType getConfigItem()
   {
      return getConfigItemAt(0);
   }
   public void removeConfigItemAt(int index)
   {
      removeDomChildAt(ELEMENT_NODE, null, "ConfigItem", index);
   }
   public void removeConfigItem()
   {
      // Removes index 0 repeatedly, as later items shift down, until none remain.
      while(hasConfigItem())
         removeConfigItemAt(0);
   }
   public void addConfigItem(ConfigItemType value)
   {
      // Takes a whole ConfigItemType subtree via appendDomElement, unlike the string-valued leaf
      // setters.
      appendDomElement(null, "ConfigItem", value);
   }
   public void insertConfigItemAt(ConfigItemType value, int index)
   {
      insertDomElementAt(null, "ConfigItem", index, value);
   }
   public void replaceConfigItemAt(ConfigItemType value, int index)
   {
      replaceDomElementAt(null, "ConfigItem", index, value);
   }
}

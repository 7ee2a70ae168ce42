package com.ralsarex.syscomp.config;

import com.ralsarex.syscomp.xml.Document;
import com.ralsarex.syscomp.xml.Node;

/**
 * The ConfigDoc class wraps the configuration document.
 */
public class ConfigDoc extends Document
{
   /**
    * No operation for the moment.
    * @param docElement root node
    */
   @Override
   public void declareNamespaces(Node docElement) {
   }
}

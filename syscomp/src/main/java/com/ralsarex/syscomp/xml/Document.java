package com.ralsarex.syscomp.xml;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * XML 文档的基类：读取文件得到 DOM 文档
 */
public abstract class Document
{
   /**
    * 为文档根节点声明名字空间
    * @param docElement 根节点
    */
   public abstract void declareNamespaces(Node docElement);

   /**
    * 读取并解析 XML 文件
    * @param fileName 文件名
    * @return DOM 文档
    */
   public org.w3c.dom.Document load(String fileName) throws Exception
   {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Namespace awareness fills in local names and namespace URIs, which Node matches on, so
      // prefixed names such as c:ConfigItem are found.
      factory.setNamespaceAware(true);
      return factory.newDocumentBuilder().parse(new File(fileName));
   }
}

/*
 * Wraps one DOM node and gives subclasses indexed access to its direct children, filtered by node
 * type, name and namespace. Every lookup goes through getDomChildren, which scans the children
 * afresh each time, so index n means the nth matching child at the moment of the call, and an
 * insert or removal shifts later indexes. The value methods build new elements in domNode's owner
 * document. The element methods instead move another Node's element into this document, rename it,
 * and point that Node at the moved element.
 */
package com.ralsarex.syscomp.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import static org.w3c.dom.Node.ELEMENT_NODE;

/**
 * DOM 节点的包装，按节点类型（如 ELEMENT_NODE）与名称访问子节点
 */
public class Node
{
   /**
    * The copy constructor shares this reference, so two wrappers can edit the same DOM element.
    */
   protected org.w3c.dom.Node domNode;

   public Node()
   {
      try {
         Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
         // Gives a standalone Node a real element and owner document, which the create and adopt
         // helpers need; adoptDomElement renames the element when it is attached elsewhere.
         domNode = doc.appendChild(doc.createElement("Node"));
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }

   public Node(Node x)
   {
      domNode = x.domNode;
   }

   public Node(org.w3c.dom.Node domNode)
   {
      this.domNode = domNode;
   }

   public Node(Document doc)
   {
      // Wraps the root element, not the document node itself.
      domNode = doc.getDocumentElement();
   }

   private List getDomChildren(int type, String namespaceURI, String name)
   {
      List children = new ArrayList();
      NodeList list = domNode.getChildNodes();
      for (int i = 0; i < list.getLength(); i++) {
         org.w3c.dom.Node child = list.item(i);
         // Elements parsed with namespace awareness or made with createElementNS have a local
         // name, so a prefix such as c: is ignored; nodes without a local name fall back to the
         // full node name.
         String childName = child.getLocalName() != null ? child.getLocalName() : child.getNodeName();
         // A null namespaceURI matches children in any namespace or in none, while a non-null one
         // must equal the child's namespace exactly.
         if (child.getNodeType() == type && name.equals(childName)
               && (namespaceURI == null || namespaceURI.equals(child.getNamespaceURI())))
            children.add(child);
      }
      return children;
   }

   protected int getDomChildCount(int type, String namespaceURI, String name)
   {
      // Builds the whole list just to count it, so each count is a full scan of the children.
      return getDomChildren(type, namespaceURI, name).size();
   }

   protected boolean hasDomChild(int type, String namespaceURI, String name)
   {
      return getDomChildCount(type, namespaceURI, name) > 0;
   }

   /**
    * 返回第 index 个指定的子节点，不存在时返回 null
    */
   protected org.w3c.dom.Node getDomChildAt(int type, String namespaceURI, String name, int index)
   {
      List children = getDomChildren(type, namespaceURI, name);
      // An index at or past the number of matches gives null; for example, with two matches, index
      // 2 gives null.
      return index < children.size() ? (org.w3c.dom.Node) children.get(index) : null;
   }

   protected String getDomNodeValue(org.w3c.dom.Node node)
   {
      // getTextContent joins the text of all descendants, so an element with child elements
      // returns their text run together.
      return node == null ? null : node.getTextContent();
   }

   protected void removeDomChildAt(int type, String namespaceURI, String name, int index)
   {
      // The index counts only the children that match the filter, not all children.
      domNode.removeChild(getDomChildAt(type, namespaceURI, name, index));
   }

   /**
    * 在第 index 个同名子节点之前插入，index 超出时追加到末尾
    */
   private org.w3c.dom.Node insertDomNode(int type, String namespaceURI, String name, int index, org.w3c.dom.Node node)
   {
      // insertBefore with a null reference appends, so with two matches and index 5 the node goes
      // after every child, matching or not.
      return domNode.insertBefore(node, getDomChildAt(type, namespaceURI, name, index));
   }

   private Element createDomChild(String namespaceURI, String name, String value)
   {
      // The element belongs to domNode's document, so it can be attached without adopting.
      Element element = domNode.getOwnerDocument().createElementNS(namespaceURI, name);
      // Replaces any content with one text node; a null value leaves the element empty.
      element.setTextContent(value);
      return element;
   }

   protected void setDomChild(int type, String namespaceURI, String name, String value)
   {
      // Appends after all existing children and leaves any earlier child of the same name in
      // place, so two calls give two children.
      domNode.appendChild(createDomChild(namespaceURI, name, value));
   }

   protected void insertDomChildAt(int type, String namespaceURI, String name, int index, String value)
   {
      insertDomNode(type, namespaceURI, name, index, createDomChild(namespaceURI, name, value));
   }

   protected void replaceDomChildAt(int type, String namespaceURI, String name, int index, String value)
   {
      // The new element takes the old child's position in the child list.
      domNode.replaceChild(createDomChild(namespaceURI, name, value), getDomChildAt(type, namespaceURI, name, index));
   }

   /**
    * 把 node 的元素移入本文档并改名为 name，node 仍包装这个元素
    */
   private org.w3c.dom.Node adoptDomElement(String namespaceURI, String name, Node node)
   {
      Document doc = domNode.getOwnerDocument();
      // adoptNode detaches the element from its old parent and document, so it is moved, not
      // copied; renameNode may return a different node, which is why node.domNode is reassigned.
      node.domNode = doc.renameNode(doc.adoptNode(node.domNode), namespaceURI, name);
      return node.domNode;
   }

   protected void appendDomElement(String namespaceURI, String name, Node node)
   {
      domNode.appendChild(adoptDomElement(namespaceURI, name, node));
   }

   protected void insertDomElementAt(String namespaceURI, String name, int index, Node node)
   {
      // Adopting runs before the insertion point is looked up, so a node that was already a
      // matching child here no longer counts when index is resolved.
      insertDomNode(ELEMENT_NODE, namespaceURI, name, index, adoptDomElement(namespaceURI, name, node));
   }

   protected void replaceDomElementAt(String namespaceURI, String name, int index, Node node)
   {
      // The old child is looked up before adopting, so the index refers to the children as they
      // stood when the call began.
      org.w3c.dom.Node old = getDomChildAt(ELEMENT_NODE, namespaceURI, name, index);
      domNode.replaceChild(adoptDomElement(namespaceURI, name, node), old);
   }
}

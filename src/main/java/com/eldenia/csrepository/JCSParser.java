/*
 * Turns an XML string into a list of transformation entries. Each entry comes from an element
 * child of a TRANSFORM_LIST element that has a non-empty NAME attribute, and its selected flag
 * comes from that element's selected attribute. The DOM parser is configured first, then the
 * document is walked two levels deep, so the list keeps document order.
 */
package com.eldenia.csrepository;

import com.eldenia.cs.CSTransformationInfo;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//parser for the TRANSFORM_LIST element of a JCS XML document
public class JCSParser {
  
  //parse list of transfromation names
  public ArrayList<CSTransformationInfo> parseTransfromationNames(String str) {
    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
    //external entities must not be resolved
    String[] disabledFeatures = {
        "http://xml.org/sax/features/external-general-entities",
        "http://xml.org/sax/features/external-parameter-entities",
        "http://apache.org/xml/features/nonvalidating/load-external-dtd" };
    // Each feature is switched off on its own, so a feature the parser rejects with
    // ParserConfigurationException is skipped and the others still apply.
    for (String feature : disabledFeatures) {
      try {
        dbFactory.setFeature(feature, false);
      } catch (ParserConfigurationException e) {
        //feature is not supported by this parser
      }
    }
    DocumentBuilder dBuilder;
    ArrayList<CSTransformationInfo> transfromations = new ArrayList<CSTransformationInfo>();
    
    try {
      dBuilder = dbFactory.newDocumentBuilder();
      Document doc = dBuilder.parse(new ByteArrayInputStream(str.getBytes()));

   NodeList nList = doc.getElementsByTagName("TRANSFORM_LIST");
   // Only direct children of each TRANSFORM_LIST are read; deeper elements, text and comment nodes
   // never become entries.
   for (int i = 0; i < nList.getLength(); ++i) {
      Node node = nList.item(i);

      if (node.getNodeType() == Node.ELEMENT_NODE) {
         NodeList transProperties = node.getChildNodes();
         
         for (int j = 0; j < transProperties.getLength(); ++j) {

            Node transProperty = transProperties.item(j);
            if (transProperty.getNodeType() == Node.ELEMENT_NODE) {
               
               NamedNodeMap attributes = transProperty.getAttributes();
               Node selproperty = attributes.getNamedItem("selected");
               boolean isSelected = false;
               if (selproperty != null) {
                 String valueStr = selproperty.getNodeValue();
                 // The test is a case-sensitive substring match: "true" or "is-true" sets the
                 // flag, while "TRUE" or "1" does not.
                 if (valueStr != null && valueStr.length() > 0 && valueStr.indexOf("true") != -1) 
                   isSelected = true;
                 
               }
               Node property = attributes.getNamedItem("NAME");
               if (property != null) {
                 String valueStr = property.getNodeValue();
                 // An element whose NAME is missing or empty is dropped, even when it is marked
                 // selected.
                 if (valueStr != null && valueStr.length() > 0) {
                   CSTransformationInfo transform = new CSTransformationInfo();
                   transform.name = valueStr;
                   transform.isselected = isSelected;
                   transfromations.add(transform);
                 }
               }
            }
         }
      }
    }
   } catch (Exception e) {
      // Any failure, including malformed XML, ends the walk. Entries collected so far are still
      // returned, so the result is never null but may be partial or empty.
      e.printStackTrace();
    }
    return transfromations;  
  }
}

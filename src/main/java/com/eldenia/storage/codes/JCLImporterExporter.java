/*
 * Writes a list of FeatureCode objects to an XML classifier document and reads such documents back
 * into a list. doExport writes a fixed header holding one TerrainElement, then one Layer per code,
 * then the closing tags. doImport parses the file with DOM in two passes: the first counts Layer
 * elements so that progress can be scaled, and the second builds FeatureCodes and adds those whose
 * name is not already in the list. Both methods report progress through the listener and stop when
 * it reports cancellation; the listener may be null.
 */
package com.eldenia.storage.codes;

import com.eldenia.storage.FeatureCode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JCLImporterExporter {

	/**
	 * Returns false when codes is null, the file cannot be opened, or writing the file fails; a
	 * canceled export returns true.
	 */
	public boolean doExport(ArrayList<FeatureCode> codes, File file, CodeImportExportListener listener) {
		// A null list returns false before any file is opened or created.
		if (codes==null) return false;
		OutputStreamWriter fr;
		try {
			// FileOutputStream truncates an existing file, and the writer encodes as UTF-8 to
			// match the XML declaration written below.
			fr = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		boolean ok = true;
		try {
			// minimal classifier document with a single group element
			fr.write(
					"<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
							"\n" +
							"<Document id=\"1\" name=\"JustinClassifier\" version=\"1\" vendor=\"JAVAD GNSS\">\n" +
							"<Classifier pngPath=\"\" dwgPath=\"\" resourcesPath=\"\">\t\t\t\t\t\t\t\t\t<!--*1-->\n" +
							"    <Style><!-- default style, don't change --></Style>    \t\t\t\t<!--*2-->\n" +
							"    <TerrainElements>\n" +
							"      <TerrainElement enabled=\"true\" guid=\"01\" code=\"group\" name=\"group\" description=\"\">\n" +
							"\t    <DataType text=\"false\" point=\"true\" line=\"false\" polyline=\"false\" region=\"false\"/>\n" +
							"\t\t<Styles>\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t<!--*2-->\n" +
							"\t\t  <Style><!-- ther you can define bas styles for all elements--></Style>\n" +
							"\t\t</Styles>\n" +
							"\t\t<Layers>\n" +
							"");
			double lastPercent = 0;
			boolean canceled = false;
			for (int ln=0; ln<codes.size(); ln++) {
				FeatureCode code = codes.get(ln);
				// Polyline codes are written with line="true" and all others with point="true";
				// doImport reads line="true" back as a polyline, so the flag survives a round
				// trip.
				String dtp = code.isPolyline ? "false" : "true";
				String dtl = code.isPolyline ? "true" : "false";
				// guid is the list index and code is the integer written unescaped; name and
				// description go through escapeXml because they are free text inside attribute
				// values.
				fr.write(
						"\t\t\t<Layer "
								+ "enabled=\"true\" "
								+ "guid=\"" + ln + "\" "
								+ "code=\"" + code.number + "\" "
								+ "name=\"" + escapeXml(code.name) + "\" "
								+ "description=\"" + escapeXml(code.comment)+"\">\n" +
								"\t\t\t<DataType text=\"false\" point=\""+dtp+"\" line=\""+dtl+"\" polyline=\"false\" region=\"false\"/>\n"+
								"            <Styles>\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t<!--*2-->\n" +
								"\t\t\t  <Style><!-- layer style --></Style>\n" +
								"\t\t\t</Styles>                                          \t\t\t\t\n" +
								"          </Layer>\n" +

								"");
				// Cancellation is checked after the current layer is written, so that layer stays
				// in the file; the closing tags are written here so a canceled file is still
				// well-formed, and canceled stops them being written twice.
				if (listener!=null) if ( listener.isCanceled()) {
					fr.write(
							"</Layers>\n"+
							"      </TerrainElement>\n"+
							"    </TerrainElements>\n"+
							"  </Classifier>\n"+
							"</Document>\n"
					);
					canceled = true;
					break;
				};
				// Progress is reported only after it gains more than one point. For example, with
				// 250 codes, ln 5 gives 2.0 and is reported, while ln 4 gives 1.6 and is not; the
				// last value reported stays below 100.
				double ldp = 100*(double)ln/(double)codes.size();
				if (ldp-lastPercent>1) {
					if (listener != null) listener.updatePercent(ldp);
					lastPercent = ldp;
				}
			}
			if (!canceled) {
				fr.write(
						"</Layers>\n"+
						"      </TerrainElement>\n"+
						"    </TerrainElements>\n"+
						"  </Classifier>\n"+
						"</Document>\n"
				);
			}
		} catch (IOException e) {
			// A write failure leaves a partial file and returns false, but the close below still
			// runs.
			e.printStackTrace();
			ok = false;
		}
		try {
			// Close runs on every path after the stream opens, so it is released; a failure while
			// closing also returns false.
			fr.close();
		} catch (IOException e) {
			e.printStackTrace();
			ok = false;
		}
		return ok;
	}



	/**
	 * Returns false on a null list, on cancellation or on any exception, and true otherwise, even
	 * when no Layer is found; codes are appended to the caller's list.
	 */
	public boolean doImport(File file, ArrayList<FeatureCode> codes, CodeImportExportListener listener){
		if (codes==null) return false;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				// External entities and external DTD loading are turned off where the parser
				// supports it; if it rejects a feature, parsing goes on with the parser defaults.
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (ParserConfigurationException ignored) {
				// the parser does not support these features
			}

			DocumentBuilder dbuilder = dbf.newDocumentBuilder();

			Document doc = dbuilder.parse(file);

			doc.getDocumentElement().normalize();
			if (listener!=null) listener.updatePercent(10);
			// Only the first TerrainElements element is read, and only its direct TerrainElement
			// children.
			NodeList telmList = doc.getElementsByTagName("TerrainElements");
			Node telms=null;
			int ln = 0;
			// count the number of layers
			{
				if (telmList != null && telmList.getLength() > 0) {
					telms = telmList.item(0);
				}
				if (telms != null && telms.getNodeType() == Node.ELEMENT_NODE) {
					NodeList tel = telms.getChildNodes();
					for (int i = 0; i < tel.getLength(); i++) {
						if (listener != null) if (listener.isCanceled()) return false;
						Node te = tel.item(i);
						if (te.getNodeType() == Node.ELEMENT_NODE && te.getNodeName().equals("TerrainElement")) {
							Element telm = (Element) te;
							Node layers = null;
							// getElementsByTagName searches all descendants, so the first Layers
							// element in document order is used, even if it is nested deeper.
							NodeList layersList = telm.getElementsByTagName("Layers");
							if (layersList != null && layersList.getLength() > 0) {
								layers = layersList.item(0);
							}
							if (layers != null) {
								NodeList layl = layers.getChildNodes();
								for (int k = 0; k < layl.getLength(); k++) {
									if (listener != null) if (listener.isCanceled()) return false;
									Node l = layl.item(k);
									if (l.getNodeType() == Node.ELEMENT_NODE && l.getNodeName().equals("Layer")) {
										// Only direct Layer children are counted, the same set the
										// second pass visits, so done can reach ln but never
										// exceed it.
										ln++;
									}
								}
							}
						}
					}
				}
			}

			double lastPercent = 10;
			int done = 0;
			if (telms != null && telms.getNodeType() == Node.ELEMENT_NODE) {
				NodeList tel = telms.getChildNodes();
				for (int i = 0; i < tel.getLength(); i++) {
					if (listener != null) if (listener.isCanceled()) return false;
					Node te = tel.item(i);
					if (te.getNodeType() == Node.ELEMENT_NODE && te.getNodeName().equals("TerrainElement")) {
						Element telm = (Element) te;
						String elmName = telm.getAttribute("name");
						Node layers = null;
						NodeList layersList = telm.getElementsByTagName("Layers");
						if (layersList != null && layersList.getLength() > 0) {
							layers = layersList.item(0);
						}
						if (layers == null) continue;
						NodeList layl = layers.getChildNodes();
						for (int k = 0; k < layl.getLength(); k++) {
							if (listener != null) if (listener.isCanceled()) return false;
							Node l = layl.item(k);
							if (l.getNodeType() == Node.ELEMENT_NODE && l.getNodeName().equals("Layer")) {
								Element layer = (Element) l;
								String code = layer.getAttribute("code");
								String name = layer.getAttribute("name");
								String comment = layer.getAttribute("description");
								boolean isPolyline = false;
								{
									NodeList dataTypeList = layer.getElementsByTagName("DataType");
									if (dataTypeList != null && dataTypeList.getLength()>0) {
										Node snode = dataTypeList.item(0);
										if (snode!=null && snode.getNodeType() == Node.ELEMENT_NODE) {
											Element element = (Element) snode;
											String v;
											if ((v = element.getAttribute("polyline")) != null) {
												// A layer counts as a polyline when either the
												// polyline or the line attribute of its first
												// DataType is exactly "true"; a missing attribute
												// reads as an empty string, which is not "true".
												isPolyline = v.equals("true") || "true".equals(element.getAttribute("line"));
											}
										}
									}
								}
								FeatureCode fc = new FeatureCode(name);
								fc.comment = comment;
								fc.isPolyline = isPolyline;
								try {
									// An empty or non-numeric code leaves number at the value
									// FeatureCode gives it.
									fc.number = Integer.parseInt(code);
								}catch (NumberFormatException e){
									// can't import, keep default number
								}
								// Names are checked against the whole list, including codes added
								// earlier in this import, so the first layer with a given name
								// wins and existing entries are not updated.
								if (!isCodeExist(codes, fc))
									codes.add(fc);
								// break leaves only the Layer loop; the outer loop's check then
								// returns false if another child node follows, otherwise the
								// method returns true with the codes added so far.
								if (listener!=null) if(listener.isCanceled()) break;
								// Example: ln 50, done 10 gives 10 + 10*90/50 = 28. ln is non-zero
								// here because at least one Layer was counted.
								double ldp = ++done * 90.0 / ln + 10;
								if (ldp-lastPercent>1) {
									if (listener != null) listener.updatePercent(ldp);
									lastPercent = ldp;
								}
							}

						}
					}
				}
			}
			return true;

		}catch(Exception e) {
			e.printStackTrace();
			// Codes added before a parse or read failure stay in the caller's list.
			return false;
		}
	}

	/**
	 * Matches on name only, case-sensitively, with a linear scan per call.
	 */
	public boolean isCodeExist(ArrayList<FeatureCode> codes, FeatureCode newCode) {
		for (FeatureCode fc : codes){
			if (fc.name.equals(newCode.name)) return true;
		}
		return false;
	}

	private static String escapeXml(String s) {
		// A null is returned as is, and string concatenation in doExport then writes it as the
		// text null.
		if (s == null) return null;
		// The ampersand is replaced first so that the ampersands of the entities added afterwards
		// are not escaped a second time.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}

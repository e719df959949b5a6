/*
 * Converts a list of FeatureCode objects to and from an XML feature-coding file. Export writes a
 * fixed header of styles, symbols, label styles and layers, then one PointFeatureDefinition
 * element per code with its Feature attributes nested inside, then a closing footer. All of it
 * goes through one UTF-8 writer that doExport opens and closes. Import parses the file into a DOM
 * tree, reads only the first FeatureDefinitions element, and appends one FeatureCode per point,
 * line or polygon definition to the caller's list. Both directions poll the optional listener for
 * cancellation and report progress as a percentage, and they print I/O and parse errors instead of
 * throwing them.
 */
package com.eldenia.storage.codes;

import com.eldenia.storage.Feature;
import com.eldenia.storage.FeatureCode;
import com.eldenia.storage.FeatureDomain;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Has no fields, so one instance can serve any number of imports and exports; each call brings its
 * own writer, lists and listener.
 */
public class FXLImporterExporter 
{
	/**
	 * Returns false for a null list, when the file cannot be opened, or when any write fails. A
	 * canceled export still writes the footer, closes the file and can return true, because
	 * cancellation alone never clears retval.
	 */
	public boolean doExport(ArrayList<FeatureCode> codes, File file, CodeImportExportListener listener)
	{
		if (codes == null) return false;

		OutputStreamWriter writer;
		try {
			// FileOutputStream creates or truncates the file, so an existing file is overwritten;
			// UTF-8 matches the encoding declared in the header's XML prolog.
			writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		// The header result seeds retval, and writing goes on even if it failed, so later steps
		// can only keep it false.
		boolean retval = writeHeader(writer);
		double old_percent = 0.0;
		for(int i=0; i<codes.size(); i++)
		{
			FeatureCode code = codes.get(i);

			try
			{
				// Cancellation is checked before each code; the loop breaks and the footer is
				// still appended, so the file stays closed off.
				if (listener != null && listener.isCanceled()) break;
				// Every code is written as a point definition with fixed color, layer and surface
				// settings, whatever its isPolyline says; name, comment and group map to Code,
				// Name and Category, the same attributes doImport reads back.
				writer.write("    <PointFeatureDefinition Code=\"" + toXML(code.name) + "\" Name=\"" + toXML(code.comment) + "\" " +
					"Category=\"" + toXML(code.group) + "\" IncludeInSurface=\"true\" Color=\"FF000000\" Layer=\"0\" PointLabelStyle=\"\">\n");
				// The Attributes wrapper is written only when there is at least one feature, so a
				// code with a null or empty list gets a bare definition element.
				if(code.features != null && code.features.size() > 0) {
					writer.write("      <Attributes>\n");
					for(Feature ft : code.features) {
						// A failed feature write clears retval only when cancellation did not
						// cause it, since writeFeature also returns false once the listener is
						// canceled.
						if (!writeFeature(ft, writer, listener) && (listener == null || !listener.isCanceled())) retval = false;
					}
					writer.write("      </Attributes>\n");
				}
				writer.write("    </PointFeatureDefinition>\n");
			}
			catch (IOException e)
			{
				e.printStackTrace();
				retval = false;
			}

			// notify progress
			double cur_percent = (double)i*100.0/(double)codes.size();

			// Progress is reported only when it has moved more than one point since the last
			// report. The percentage uses the index before the current code counts as done, so
			// with 200 codes i = 2 gives 1.0, which is not above 1.0 and is skipped, while i = 3
			// gives 1.5 and is reported. The highest value is 99.5, never 100.
			if(cur_percent - old_percent > 1.0f)
			{
				if (listener != null)
					listener.updatePercent(cur_percent);
				old_percent = cur_percent;
			}
		}

		// Closes the FeatureDefinitions element that the header leaves open.
		writeFooter(writer);

		try {
			// Closing flushes output the writer still holds, so a write error can first surface
			// here.
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
			retval = false;
		}

		return retval;
	}

	/**
	 * Writes one attribute element for ft, chosen by its domain type, indented to sit inside
	 * Attributes; Description repeats the name. Returns true when the writes succeed, and also
	 * when the type matches none of the four cases and nothing is written. Returns false on
	 * cancellation or an IOException.
	 */
	public boolean writeFeature(Feature ft, OutputStreamWriter writer, CodeImportExportListener listener) {
		boolean flag = false;
		try
		{
			if (listener != null && listener.isCanceled()) return false;

			switch(ft.type.type)
			{
				case DOMAIN_INTEGER:
					// The bounds are stored as doubles and truncated toward zero here, so a
					// minimum of -2.7 is written as -2 and a maximum of 9.9 as 9.
					int min = (int)ft.type.minValue;
					int max = (int)ft.type.maxValue;
					writer.write("        <IntegerAttribute Name=\"" + toXML(ft.name) + "\" " +
						"Description=\"" + toXML(ft.name) + "\" " +
						"EntryMethod=\"Required\" DefaultValue=\"" + ft.type.defValue + "\" " +
						"MinimumValue=\"" + min + "\" MaximumValue=\"" + max + "\" />\n");
					break;
				case DOMAIN_ENUM:
					writer.write("        <ListAttribute Name=\"" + toXML(ft.name) + "\" Description=\"" + toXML(ft.name) + "\" EntryMethod=\"Required\">\n");
					writer.write("          <ListItems>\n");
					// Each enum value becomes one Item in list order; parseValues reads them back
					// in the same order.
					for(String s : ft.type.values) {
						writer.write("            <Item>" + toXML(s) + "</Item>\n");
					}
					writer.write("          </ListItems>\n");
					writer.write("        </ListAttribute>\n");
					break;
				case DOMAIN_NUMBER:
					// Bounds use Java's default double formatting, so a bound of 5 is written as
					// 5.0, which string2double parses back unchanged.
					writer.write("        <DoubleAttribute Name=\"" + toXML(ft.name) + "\" " +
						"Description=\"" + toXML(ft.name) + "\" " +
						"EntryMethod=\"Required\" DefaultValue=\"" + ft.type.defValue + "\" " +
						"MinimumValue=\"" + ft.type.minValue + "\" MaximumValue=\"" + ft.type.maxValue + "\" />\n");
					break;
				case DOMAIN_STRING:
					// MaximumLength comes from the same integer field that parseAttributes fills
					// from this attribute on import.
					writer.write("        <StringAttribute Name=\"" + toXML(ft.name) + "\" " +
						"Description=\"" + toXML(ft.name) + "\" " +
						"EntryMethod=\"Required\" MaximumLength=\"" + ft.type.length + "\" />\n");
					break;
			}

			flag = true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * Writes the XML prolog and the shared line style, symbol, label style, text style and layer
	 * definitions, none of which depend on the codes. It ends by opening FeatureDefinitions, which
	 * writeFooter closes. Returns false only if the write throws.
	 */
	public boolean writeHeader(OutputStreamWriter writer) {
		boolean retval = true;
		try {
			writer.write(
					"<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>\n" +
							"<!--This file represents feature coding definitions-->\n" +
							"<FeatureCodingDefinitions CreationDate=\"2016-01-06T15:38:25.0326869-06:00\" DateModified=\"2017-09-28T10:27:55.7424505-05:00\" SchemaVersion=\"7\" xmlns=\"http://trimble.com/schema/fxl\">\n" +
							"  <LineStyleDefinitions Version=\"2\" xmlns=\"http://trimble.com/schema/linestyle\">\n" +
							"    <LineStyleDefinition Name=\"Solid\" Description=\"Definition from Trimble Business Center\">\n" +
							"      <Units Reference=\"Ground\" Length=\"Metric\" />\n" +
							"      <PatternType>Default</PatternType>\n" +
							"      <Pattern TotalLength=\"10000.000000\" EndLength=\"0.000000\">\n" +
							"        <Line Color=\"Empty\" LineWeight=\"1\">\n" +
							"          <Location X=\"0.000000\" Y=\"0.000000\" />\n" +
							"          <Location X=\"10000.000000\" Y=\"0.000000\" />\n" +
							"        </Line>\n" +
							"      </Pattern>\n" +
							"    </LineStyleDefinition>\n" +
							"  </LineStyleDefinitions>\n" +
							"  <SymbolDefinitions Version=\"2\" xmlns=\"http://trimble.com/schema/symbol\">\n" +
							"    <SymbolDefinition Name=\"Cross\">\n" +
							"      <Units Reference=\"Paper\" Length=\"Metric\" />\n" +
							"      <Scale Size=\"Variable\" Shape=\"Fixed\" />\n" +
							"      <Rotation Type=\"Allow\" />\n" +
							"      <Dimension First=\"Length\" Second=\"Length\" />\n" +
							"      <Color Name=\"BlueViolet\" Red=\"138\" Green=\"43\" Blue=\"226\" />\n" +
							"      <Component Number=\"1\" Name=\"Cross\">\n" +
							"        <Line Color=\"BlueViolet\" LineWeight=\"1\">\n" +
							"          <Location X=\"-2.000000\" Y=\"-2.000000\" />\n" +
							"          <Location X=\"2.000000\" Y=\"2.000000\" />\n" +
							"        </Line>\n" +
							"        <Line Color=\"BlueViolet\" LineWeight=\"1\">\n" +
							"          <Location X=\"-2.000000\" Y=\"2.000000\" />\n" +
							"          <Location X=\"2.000000\" Y=\"-2.000000\" />\n" +
							"        </Line>\n" +
							"      </Component>\n" +
							"      <Component Number=\"2\" Name=\"\" />\n" +
							"    </SymbolDefinition>\n" +
							"  </SymbolDefinitions>\n" +
							"  <LabelStyles SchemaVersion=\"1\" xmlns=\"http://trimble.com/schema/labelstyle\">\n" +
							"    <LineLabelStyles>\n" +
							"      <LineLabelStyle Name=\"Standard\" Description=\"Line Label Style\" Gap=\"10\" LineSpacing=\"1.5\" Layer=\"0\" TextStyle=\"Standard\">\n" +
							"        <LineLabels>\n" +
							"          <LineLabel xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns=\"http://trimble.com/schema/linelabel\">\n" +
							"            <Type>LineDistance</Type>\n" +
							"            <Prefix />\n" +
							"            <Units>ProjectSetting</Units>\n" +
							"            <Precision>ProjectSetting</Precision>\n" +
							"            <Angle>ProjectSetting</Angle>\n" +
							"            <Offset>1</Offset>\n" +
							"            <Along>0.5</Along>\n" +
							"          </LineLabel>\n" +
							"          <LineLabel xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns=\"http://trimble.com/schema/linelabel\">\n" +
							"            <Type>LineAzimuthBearing</Type>\n" +
							"            <Prefix />\n" +
							"            <Units>ProjectSetting</Units>\n" +
							"            <Precision>ProjectSetting</Precision>\n" +
							"            <Angle>ProjectSetting</Angle>\n" +
							"            <Offset>-1</Offset>\n" +
							"            <Along>0.5</Along>\n" +
							"          </LineLabel>\n" +
							"          <LineLabel xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns=\"http://trimble.com/schema/linelabel\">\n" +
							"            <Type>ArcDistance</Type>\n" +
							"            <Prefix />\n" +
							"            <Units>ProjectSetting</Units>\n" +
							"            <Precision>ProjectSetting</Precision>\n" +
							"            <Angle>ProjectSetting</Angle>\n" +
							"            <Offset>1</Offset>\n" +
							"            <Along>0.5</Along>\n" +
							"          </LineLabel>\n" +
							"          <LineLabel xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns=\"http://trimble.com/schema/linelabel\">\n" +
							"            <Type>ArcChordAzimuthBearing</Type>\n" +
							"            <Prefix />\n" +
							"            <Units>ProjectSetting</Units>\n" +
							"            <Precision>ProjectSetting</Precision>\n" +
							"            <Angle>ProjectSetting</Angle>\n" +
							"            <Offset>-1</Offset>\n" +
							"            <Along>0.5</Along>\n" +
							"          </LineLabel>\n" +
							"        </LineLabels>\n" +
							"      </LineLabelStyle>\n" +
							"    </LineLabelStyles>\n" +
							"    <PointLabelStyles>\n" +
							"      <PointLabelStyle Name=\"Standard\" Description=\"Point Label Style\" Gap=\"10\" LineSpacing=\"1.5\" Layer=\"0\" TextStyle=\"Standard\">\n" +
							"        <PointLabels>\n" +
							"          <PointLabel xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns=\"http://trimble.com/schema/pointlabel\">\n" +
							"            <Type>Name</Type>\n" +
							"            <SymbolSize>0</SymbolSize>\n" +
							"            <Prefix />\n" +
							"            <Units>ProjectSetting</Units>\n" +
							"            <Precision>ProjectSetting</Precision>\n" +
							"            <Angle>ProjectSetting</Angle>\n" +
							"            <Offset>1</Offset>\n" +
							"            <Position>Right</Position>\n" +
							"          </PointLabel>\n" +
							"          <PointLabel xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns=\"http://trimble.com/schema/pointlabel\">\n" +
							"            <Type>Elevation</Type>\n" +
							"            <SymbolSize>0</SymbolSize>\n" +
							"            <Prefix />\n" +
							"            <Units>ProjectSetting</Units>\n" +
							"            <Precision>ProjectSetting</Precision>\n" +
							"            <Angle>ProjectSetting</Angle>\n" +
							"            <Offset>0</Offset>\n" +
							"            <Position>Right</Position>\n" +
							"          </PointLabel>\n" +
							"        </PointLabels>\n" +
							"      </PointLabelStyle>\n" +
							"    </PointLabelStyles>\n" +
							"    <PolygonLabelStyles>\n" +
							"      <PolygonLabelStyle Name=\"Standard\" Description=\"Polygon Label Style\" Gap=\"10\" LineSpacing=\"1.5\" Layer=\"0\" TextStyle=\"Standard\">\n" +
							"        <PolygonLabels>\n" +
							"          <PolygonLabel xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns=\"http://trimble.com/schema/polygonlabel\">\n" +
							"            <Type>Name</Type>\n" +
							"            <Prefix />\n" +
							"            <Units>ProjectSetting</Units>\n" +
							"            <Precision>ProjectSetting</Precision>\n" +
							"            <Angle>ProjectSetting</Angle>\n" +
							"            <Offset>0</Offset>\n" +
							"            <Position>Center</Position>\n" +
							"          </PolygonLabel>\n" +
							"          <PolygonLabel xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns=\"http://trimble.com/schema/polygonlabel\">\n" +
							"            <Type>Area</Type>\n" +
							"            <Prefix />\n" +
							"            <Units>ProjectSetting</Units>\n" +
							"            <Precision>ProjectSetting</Precision>\n" +
							"            <Angle>ProjectSetting</Angle>\n" +
							"            <Offset>-1</Offset>\n" +
							"            <Position>Center</Position>\n" +
							"          </PolygonLabel>\n" +
							"        </PolygonLabels>\n" +
							"      </PolygonLabelStyle>\n" +
							"    </PolygonLabelStyles>\n" +
							"    <TextStyleDefinition xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" Name=\"Standard\" Description=\"Text Style\" xmlns=\"http://tempuri.org/TextStyleDefinition.xsd\">\n" +
							"      <TypeFace>Courier New</TypeFace>\n" +
							"      <Bold>false</Bold>\n" +
							"      <AutoFlip>false</AutoFlip>\n" +
							"      <WhiteOut>false</WhiteOut>\n" +
							"      <Italic>false</Italic>\n" +
							"      <Underline>false</Underline>\n" +
							"      <Justification>CenterMiddle</Justification>\n" +
							"      <Height>20</Height>\n" +
							"      <WidthFactor>1</WidthFactor>\n" +
							"      <ObliqueAngle>0</ObliqueAngle>\n" +
							"      <Unit>Paper</Unit>\n" +
							"    </TextStyleDefinition>\n" +
							"  </LabelStyles>\n" +
							"  <LayerDefinitions>\n" +
							"    <LayerDefinition>\n" +
							"      <Name>Points</Name>\n" +
							"      <Color>FFFFFFFF</Color>\n" +
							"      <LineStyleName>Solid</LineStyleName>\n" +
							"      <LineWeight>0</LineWeight>\n" +
							"      <ProtectLayer>true</ProtectLayer>\n" +
							"      <LayerGroup>&lt;&lt;None&gt;&gt;</LayerGroup>\n" +
							"    </LayerDefinition>\n" +
							"    <LayerDefinition>\n" +
							"      <Name>0</Name>\n" +
							"      <Color>FFFFFFFF</Color>\n" +
							"      <LineStyleName>Solid</LineStyleName>\n" +
							"      <LineWeight>0</LineWeight>\n" +
							"      <ProtectLayer>true</ProtectLayer>\n" +
							"      <LayerGroup>&lt;&lt;None&gt;&gt;</LayerGroup>\n" +
							"    </LayerDefinition>\n" +
							"  </LayerDefinitions>\n" +
							"  <FeatureDefinitions>");
		} catch (IOException e)	{
			e.printStackTrace();
			retval = false;
		}

		return retval;
	}

	/**
	 * Closes the two elements still open after the header. It must run after the last code
	 * element, or the file is not well-formed XML.
	 */
	public boolean writeFooter(OutputStreamWriter writer) {
		boolean retval = true;
		try {
			writer.write(" </FeatureDefinitions>\n</FeatureCodingDefinitions>");
		} catch (IOException e)	{
			e.printStackTrace();
			retval = false;
		}

		return retval;
	}

	/**
	 * The ampersand is replaced first so the entities made by the later replacements are not
	 * escaped again: "<" becomes "&lt;", not "&amp;lt;". Apostrophes are left as they are, since
	 * every attribute here is written in double quotes. value must not be null; String.replace on
	 * null throws NullPointerException.
	 */
	public String toXML(String value) {
		return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Appends to codes instead of replacing its contents, so earlier entries stay. Returns false
	 * for a null list or a cancellation seen before the loop, and true in every other case, even
	 * when parsing throws. In that case the list keeps whatever was appended before the error.
	 * Cancellation is checked only once, so a cancel during the loop does not stop it.
	 */
	public boolean doImport(File file, ArrayList<FeatureCode> codes, CodeImportExportListener listener)
	{
		if (codes == null) return false;

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// keep external entities out of the parsed file
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// parser does not support these features
		}
		// Entity references stay as reference nodes instead of having their replacement text
		// inlined.
		factory.setExpandEntityReferences(false);
		try
		{
			Document xmlDoc;
			{
				DocumentBuilder builder = factory.newDocumentBuilder();
				xmlDoc = builder.parse(file);
			}

			// Merges adjacent text nodes below the root so each Item's text sits in as few nodes
			// as possible.
			xmlDoc.getDocumentElement().normalize();
			// Only the first FeatureDefinitions element in document order is read; any others are
			// ignored.
			NodeList fd_list = xmlDoc.getElementsByTagName("FeatureDefinitions");

			if (fd_list.getLength() > 0)
			{
				org.w3c.dom.Node fd_node = fd_list.item(0);

				if (fd_node.getNodeType() == Node.ELEMENT_NODE)
				{
					// feature definitions
					NodeList fd_items = fd_node.getChildNodes();
					// Counts every child node, including whitespace text between elements, so the
					// progress percentage measures position among children, not among definitions.
					int nb_items = fd_items.getLength();
					if (listener != null && listener.isCanceled()) return false;

					double old_percent = 0.0;
					for (int tmp = 0; tmp < fd_items.getLength(); tmp++)
					{
						Node fd_feature_node = fd_items.item(tmp);
						if (fd_feature_node.getNodeType() == Node.ELEMENT_NODE)
						{
							// allowed feature types :
							//   PointFeatureDefinition
							//   LineFeatureDefinition
							//   PolygonFeatureDefinition
							String def_name = fd_feature_node.getNodeName();
							if (	def_name.equals("PointFeatureDefinition") ||
								def_name.equals("LineFeatureDefinition") ||
								def_name.equals("PolygonFeatureDefinition"))
							{
								// get attributes part
								FeatureCode code = new FeatureCode();
								// Only line definitions set isPolyline; polygon definitions are
								// read exactly like points.
								code.isPolyline = def_name.equals("LineFeatureDefinition");

								NamedNodeMap attrs = fd_feature_node.getAttributes();
								code.name = getAttrValue(attrs, "Code");
								// A missing Code attribute comes back from getAttrValue as an
								// empty string, so the length test is what skips it; a skipped
								// definition adds no code and sends no progress update.
								if (code.name == null || code.name.length() == 0) continue;
								// Missing Name or Category become empty strings, not null, so
								// these codes can be exported again without toXML failing.
								code.comment = getAttrValue(attrs, "Name");
								code.group = getAttrValue(attrs, "Category");
								getAttrValue(attrs, "Color");
								getAttrValue(attrs, "IncludeInSurface");

								NodeList attr_children = fd_feature_node.getChildNodes();
								for (int fe = 0; fe < attr_children.getLength(); fe++)
								{
									Node fe_node = attr_children.item(fe);
									if (fe_node.getNodeType() == Node.ELEMENT_NODE)
									{
										String fe_name = fe_node.getNodeName();
										if (fe_name.equals("Attributes"))
										{
											NodeList attr_nodes = fe_node.getChildNodes();
											// If a definition has several Attributes children,
											// each replaces the list from the one before, so only
											// the last is kept. With none, features keeps whatever
											// the new FeatureCode started with.
											code.features = parseAttributes(attr_nodes);
										}
									}
								}

								codes.add(code);

								// notify progress
								double cur_percent = (double)tmp*100.0/(double)nb_items;
								// Uses the same one-point threshold as doExport, but runs only
								// after a code is added, so skipped nodes never trigger an update.
								if(cur_percent - old_percent > 1.0f)
								{
									if (listener != null) listener.updatePercent(cur_percent);
									old_percent = cur_percent;
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any parse, I/O or configuration failure lands here, and codes already appended stay
			// in the list.
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * A null map and an absent attribute both give an empty string, which is why callers test
	 * length rather than null.
	 */
	public String getAttrValue(NamedNodeMap attrs, String itemname) {
		Node node = (attrs != null)? attrs.getNamedItem(itemname) : null;
		String value = (node != null)? node.getNodeValue() : "";
		return value;
	}

	/**
	 * Builds one Feature per recognised attribute element and sets only the fields its domain
	 * uses. Text and whitespace nodes are skipped, and an element with any other name gets no name
	 * assigned here.
	 */
	public ArrayList<Feature> parseAttributes(NodeList attr_nodes) {
		ArrayList<Feature> results = new ArrayList<Feature>();

		for(int i=0; i<attr_nodes.getLength(); i++)
		{
			Node node = attr_nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				String name = node.getNodeName();
				NamedNodeMap attrs = node.getAttributes();
				Feature ft = new Feature();

				if(name.equals("StringAttribute")) {
					ft.name = getAttrValue(attrs, "Name");
					ft.type.type = FeatureDomain.DomainType.DOMAIN_STRING;
					// A missing or non-integer MaximumLength becomes 0 through string2int, e.g. ""
					// or "12.5".
					ft.type.length = string2int(getAttrValue(attrs, "MaximumLength"));
				} else if(name.equals("IntegerAttribute")) {
					ft.name = getAttrValue(attrs, "Name");
					ft.type.type = FeatureDomain.DomainType.DOMAIN_INTEGER;
					// Integer bounds go into the same double fields the number domain uses; the
					// default stays the raw attribute string.
					ft.type.minValue = string2double(getAttrValue(attrs, "MinimumValue"));
					ft.type.maxValue = string2double(getAttrValue(attrs, "MaximumValue"));
					ft.type.defValue = getAttrValue(attrs, "DefaultValue");
				} else if(name.equals("DoubleAttribute")) {
					ft.name = getAttrValue(attrs, "Name");
					ft.type.type = FeatureDomain.DomainType.DOMAIN_NUMBER;
					ft.type.minValue = string2double(getAttrValue(attrs, "MinimumValue"));
					ft.type.maxValue = string2double(getAttrValue(attrs, "MaximumValue"));
					ft.type.defValue = getAttrValue(attrs, "DefaultValue");
				} else if(name.equals("ListAttribute")) {
					ft.name = getAttrValue(attrs, "Name");
					ft.type.type = FeatureDomain.DomainType.DOMAIN_ENUM;

					NodeList children = node.getChildNodes();
					// If several ListItems children exist, the last one replaces earlier values.
					// With none, values keeps whatever the new Feature held.
					for(int j=0; j<children.getLength(); j++) {
						Node nd = children.item(j);
						if (nd.getNodeType() == Node.ELEMENT_NODE && nd.getNodeName().equals("ListItems")) {
							NodeList lst_items = nd.getChildNodes();
							ft.type.values = parseValues(lst_items);
						}
					}
				}

				// A feature without a name is dropped, even if its domain fields were read.
				if(ft.name != null && ft.name.length() > 0) {
					results.add(ft);
				}
			}
		}

		return results;
	}

	/**
	 * Collects the text of each Item element in document order; other elements and text nodes are
	 * ignored, and an empty list comes back when there are none. getTextContent joins all text
	 * under the Item, so nested markup adds only its text.
	 */
	public ArrayList<String> parseValues(NodeList value_nodes) {
		ArrayList<String> results = new ArrayList<String>();

		for(int i=0; i<value_nodes.getLength(); i++)
		{
			Node node = value_nodes.item(i);

			if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("Item"))
			{
				results.add(node.getTextContent());
			}
		}

		return results;
	}

	/**
	 * Falls back to 0 for empty, null or malformed input such as "" or "12.5", so a bad length
	 * never aborts an import. Integer.parseInt reports null as a NumberFormatException, which is
	 * caught here.
	 */
	public int string2int(String val) {
		try {
			return Integer.parseInt(val);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Falls back to 0.0 for empty or malformed input such as "" or "abc", so a missing bound reads
	 * as zero. Double.parseDouble trims surrounding whitespace first, so " 3.5 " gives 3.5.
	 */
	public double string2double(String val) {
		try {
			return Double.parseDouble(val);
		} catch (NumberFormatException e) {
			return 0.0;
		}
	}
}

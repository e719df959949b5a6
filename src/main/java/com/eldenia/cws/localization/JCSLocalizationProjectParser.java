package com.eldenia.cws.localization;

import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.CSFavorite;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.cws.localization.CSIdenticalPoint.Type;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds a LocalizationProject from JCS XML. Section order in the file matters: matching pairs
 * refer to points already read, and parameters get the design system only if coordinate systems
 * were read before them.
 */
public class JCSLocalizationProjectParser {

	/**
	 * Parses JCS format in the form of XML string to the LocalizationProject
	 * @param jcsXML  -- (IN)
	 * @return parsed project
	 */
	public LocalizationProject parseLocalizationProject(String jcsXML){
		// The current coordinate system, or WGS84 when none is set, is registered under both keys
		// and made the default parameter system before parsing, so it is in the returned project
		// even when the XML is empty or fails to parse.
		LocalizationProject prj = new LocalizationProject();
		
		// get current CS definition
		CS mycws = ConvertAndFormat.getInstance().getCWS();
		CSGUID mycsid = null;
		if (mycws != null && mycws.csid != null)
			mycsid = mycws.csid;
		else
			mycsid = new CSGUID(CSGUID.WGS84GUID());
		
		String myguid = null;
		if (mycws != null && mycws.guid != null)
			myguid = mycws.guid.toString();
		else
			myguid = CSGUID.WGS84GUID();
		
		// register the current CS in the project
		((HashMap) prj.cses_by_csid).put(mycsid, mycws);
		((HashMap) prj.cses_by_guid).put(myguid, mycws);
		prj.parameters.csid = mycsid;// set this also as default for parameters of localization
		
		// construct xml from input string
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities where the parser allows turning them off
		try {
			// Each feature is switched off separately; a parser that rejects one still parses,
			// with only that feature left at its default.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (ParserConfigurationException ex) {
			// feature not supported by this parser
		}
		try {
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException ex) {
			// feature not supported by this parser
		}
		InputStream in = new ByteArrayInputStream(jcsXML.getBytes());
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(in);
			doc.getDocumentElement().normalize();
			// LOCALIZATION_PROJECT
			NodeList lpElem = doc.getElementsByTagName("LOCALIZATION_PROJECT");
			// Only the first LOCALIZATION_PROJECT element is read; any later ones are ignored.
			if (lpElem.getLength() > 0){
				Node nd = lpElem.item(0);
				if (nd.getNodeType() == Node.ELEMENT_NODE){
					// extract design system guid
					NamedNodeMap ndattrs = nd.getAttributes();
					Node project_design_cs_guid = null;
					if (ndattrs != null)
						project_design_cs_guid = ndattrs.getNamedItem("DESIGN_SYSTEM_GUID");
					String prj_guid_str = null;
					if (project_design_cs_guid != null)
						prj_guid_str = project_design_cs_guid.getNodeValue();
					// Braces are stripped so a "{...}" GUID matches the keys stored by
					// parseProjectCoordinateSystems.
					if (prj_guid_str != null)
						prj_guid_str = prj_guid_str.replace("{", "").replace("}", "");
					
					// go through project items defenition
					NodeList prjitems = nd.getChildNodes();
					parseProjectItems(prjitems, prj, prj_guid_str);
				}
			}
		}catch(Exception ex){
			// A parse error is only printed; whatever was filled in before the failure is still
			// returned.
			ex.printStackTrace();
		}
		return prj;
	}
	/**
	 * Parses project items node and returns the result into the Localization Project
	 * @param prjitems -- (IN)
	 * @param prj -- (OUT)
	 * @param designCSUUID -- (IN) desired CS of the project data
	 */
	public void parseProjectItems(NodeList prjitems,
					LocalizationProject prj, String designCSUUID) {
		// Starts as the current system's csid, which may be null, and is replaced by the design
		// system once a COORDINATE_SYSTEMS section holding its GUID has been read.
		CS currentCS = ConvertAndFormat.getInstance().getCWS();
		CSGUID defaultCSID = currentCS != null ? currentCS.csid : null;
		for (int i = 0; i < prjitems.getLength(); i++){
			Node nd = prjitems.item(i);
			if (nd.getNodeType() == Node.ELEMENT_NODE){
				String nname = nd.getNodeName();
				// go through project items defenition
				if (nname.equals("COORDINATE_SYSTEMS")){
					parseProjectCoordinateSystems(nd.getChildNodes(), prj);
					// If the design GUID is not among the project systems, the default stays the
					// current system.
					if (designCSUUID != null && prj.cses_by_guid.containsKey(designCSUUID)){
						CS desCS = prj.cses_by_guid.get(designCSUUID);
						defaultCSID = desCS.csid;
					}
				}else if (nname.equals("DESIGN_POINTS")){
					parseProjectDesignPoints(nd.getChildNodes(), prj);
				}else if (nname.equals("SURVEYED_POINTS")){
					parseProjectSurveyPoints(nd.getChildNodes(), prj);
				}else if (nname.equals("MATCHING_PAIRS")){
					parseProjectIdenticalPoints(nd.getChildNodes(), prj);
				}else if (nname.equals("LOCALIZATION_PARAMETERS")){
					parseProjectParameters(nd.getChildNodes(), prj);
					// Sets csid to the design system, or the current one; with neither, it keeps its default.
					if (prj.parameters != null && defaultCSID != null)
						// there was no exact coordinate identification for localization
						// here, we set it to the design CS or the current one
						prj.parameters.csid = defaultCSID;
				}
			}
		}
	}
	/**
	 * Parses the coordinate system nodelist
	 * @param cses  -- (IN)
	 * @param prj -- (OUT)	
	 */
	public void parseProjectCoordinateSystems(NodeList cses,
			LocalizationProject prj) {
		for (int i = 0; i < cses.getLength(); i++){
			Node nd = cses.item(i);
			if (nd.getNodeType() == Node.ELEMENT_NODE && nd.getNodeName().equals("COORDINATE_SYSTEM")){
				// converts xml to string
				StringBuilder bld = new StringBuilder();
				// Rebuilds the element as text from the tags and attributes of this element and
				// its child elements; text content is not kept.
				describeNode(nd, bld);
				// initialize new CS
				CSFavorite cws = new CSFavorite();
				cws.xml = bld.toString();
				// extract attributes
				NamedNodeMap ndattrs = nd.getAttributes();
				Node project_design_cs_guid = ndattrs.getNamedItem("COORDINATE_SYSTEM_GUID");
				String prj_guid_str = project_design_cs_guid.getNodeValue();
				if (prj_guid_str != null)
					prj_guid_str = prj_guid_str.replace("{", "").replace("}", "");
				
				// A GUID that does not parse gets a random UUID, but the map key stays the
				// stripped string from the file.
				try{
					cws.guid = UUID.fromString(prj_guid_str);
				}catch(Exception ex){
					cws.guid = UUID.randomUUID();
				}
				Node prj_cs_name = ndattrs.getNamedItem("COMPOUND_NAME");
				cws.name = prj_cs_name.getNodeValue();
				// get csid also
				cws.csid = new CSGUID(cws.name);
				// keep it to the project as favorite
				prj.cses_by_guid.put(prj_guid_str, cws);
				// csid comes from COMPOUND_NAME, so two systems with the same name share one csid
				// key and the later one replaces the earlier here.
				prj.cses_by_csid.put(cws.csid, cws);
			}
		}
		
	}
	/**
	 * Writes node into the string
	 * @param nd
	 * @param s
	 */
	public void describeNode(Node nd, StringBuilder s) {
		describeNodeTitle(nd, s);
		describeSubNodes(nd, s);
		// close node
		if (nd.getChildNodes().getLength() > 0)
			s.append("\n</" + nd.getNodeName() + ">\n");
	}
	/**
	 * Describes subnodes of the node
	 * @param nd
	 * @param s
	 */
	public void describeSubNodes(Node nd, StringBuilder s) {
		NodeList nds = nd.getChildNodes();
		for (int i = 0; i < nds.getLength(); i++){
			Node subnode = nds.item(i);
			if (subnode.getNodeType() == Node.ELEMENT_NODE)
				describeNode(subnode, s);
		}
	}
	/**
	 * Writes node name and its attributes
	 * @param nd
	 * @param s
	 */
	public void describeNodeTitle(Node nd, StringBuilder s) {
		// open node
		s.append("<" + nd.getNodeName());
		// node attributes
		NamedNodeMap attrs = nd.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++){
			Node attr = attrs.item(i);
			s.append(" " + attr.getNodeName() + "=\"" + attr.getNodeValue() + "\"");
		}
		// Any child node, whitespace text included, makes the element open with ">" instead of
		// self-closing; describeNode tests the same condition to add the closing tag.
		if (nd.getChildNodes().getLength() > 0)
			s.append(">\n");
		else
			s.append("/>\n");
	}
	/**
	 * Parses Design points
	 * @param points
	 * @param prj
	 */
	public void parseProjectDesignPoints(NodeList points, LocalizationProject prj) {
		for (int i = 0; i < points.getLength(); i++){
			Node nd = points.item(i);
			if (nd.getNodeType() == Node.ELEMENT_NODE){
				NamedNodeMap ndattrs = nd.getAttributes();
				// create another design point localization point and fill in the values
				CSDesignPoint dpoint = new CSDesignPoint();
				dpoint.name = ndattrs.getNamedItem("POINT_NAME").getNodeValue();
				try{
					dpoint.pointid = Integer.parseInt(ndattrs.getNamedItem("POINT_ID").getNodeValue());
				}catch(NumberFormatException ex){
					// -1 marks a POINT_ID that is not an integer; an ordinate that does not parse
					// becomes 0.
					dpoint.pointid = -1;
				}
				
				// Ordinates
				double ord1 = 0, ord2 = 0, ord3 = 0;
				try{
					ord1 = Double.parseDouble(ndattrs.getNamedItem("ORDINATE1").getNodeValue());
				}catch(NumberFormatException ex){
					ord1 = 0;
				}
				try{
					ord2 = Double.parseDouble(ndattrs.getNamedItem("ORDINATE2").getNodeValue());
				}catch(NumberFormatException ex){
					ord2 = 0;
				}
				try{
					ord3 = Double.parseDouble(ndattrs.getNamedItem("ORDINATE3").getNodeValue());
				}catch(NumberFormatException ex){
					ord3 = 0;
				}
				// parse CS and CS type; geodetic ordinates are converted to degrees
				String csid_str = ndattrs.getNamedItem("COORDINATE_SYSTEM_GUID").getNodeValue();
				if (csid_str != null)
					csid_str = csid_str.replace("{", "").replace("}", "");
				String cs_type = ndattrs.getNamedItem("COORDINATE_SYSTEM_TYPE").getNodeValue();
				if (cs_type != null && cs_type.equals("GEODETIC")){
					ord1 = DEG2RAD.Rad2Deg(ord1);
					ord2 = DEG2RAD.Rad2Deg(ord2);
				}
				// When the GUID is not one of the project's systems, the coordinate carries a
				// CSGUID built from the GUID string itself.
				CSFavorite cs = prj.cses_by_guid.get(csid_str);
				dpoint.c = new Coordinate(cs != null ? cs.csid : new CSGUID(csid_str), ord1, ord2, ord3);
				prj.design_points.add(dpoint);
			}
		}
	}
	/**
	 * Parses survey points
	 * @param points
	 * @param prj
	 */
	public void parseProjectSurveyPoints(NodeList points, LocalizationProject prj) {
		for (int i = 0; i < points.getLength(); i++){
			Node nd = points.item(i);
			if (nd.getNodeType() == Node.ELEMENT_NODE){
				NamedNodeMap ndattrs = nd.getAttributes();
				// create another survey localization point and fill in the values
				CSSurveyPoint spoint = new CSSurveyPoint();
				spoint.name = ndattrs.getNamedItem("POINT_NAME").getNodeValue();
				try{
					spoint.pointid = Integer.parseInt(ndattrs.getNamedItem("POINT_ID").getNodeValue());
				}catch(NumberFormatException ex){
					spoint.pointid = -1;
				}
				
				// Ordinates
				double ord1 = 0, ord2 = 0, ord3 = 0;
				try{
					ord1 = Double.parseDouble(ndattrs.getNamedItem("ORDINATE1").getNodeValue());
				}catch(NumberFormatException ex){
					ord1 = 0;
				}
				try{
					ord2 = Double.parseDouble(ndattrs.getNamedItem("ORDINATE2").getNodeValue());
				}catch(NumberFormatException ex){
					ord2 = 0;
				}
				try{
					ord3 = Double.parseDouble(ndattrs.getNamedItem("ORDINATE3").getNodeValue());
				}catch(NumberFormatException ex){
					ord3 = 0;
				}
				// parse CS and CS type; geodetic ordinates are converted to degrees
				String csid_str = ndattrs.getNamedItem("COORDINATE_SYSTEM_GUID").getNodeValue();
				if (csid_str != null)
					csid_str = csid_str.replace("{", "").replace("}", "");
				String cs_type = ndattrs.getNamedItem("COORDINATE_SYSTEM_TYPE").getNodeValue();
				// A missing COORDINATE_SYSTEM_TYPE value is handled as GEODETIC here.
				if (cs_type == null || cs_type.equals("GEODETIC")){
					ord1 = DEG2RAD.Rad2Deg(ord1);
					ord2 = DEG2RAD.Rad2Deg(ord2);
				}
				CSFavorite cs = prj.cses_by_guid.get(csid_str);
				spoint.c = new Coordinate(cs != null ? cs.csid : new CSGUID(csid_str), ord1, ord2, ord3);
				prj.survey_points.add(spoint);
			}
		}
	}
	/**
	 * Parses the nodes and fills project identical points in the project
	 * @param points
	 * @param prj
	 */
	public void parseProjectIdenticalPoints(NodeList points,
			LocalizationProject prj) {
		for (int i = 0; i < points.getLength(); i++){
			Node nd = points.item(i);
			if (nd.getNodeType() == Node.ELEMENT_NODE){
				NamedNodeMap ndattrs = nd.getAttributes();
				// create another identical point link
				CSIdenticalPoint ipoint = new CSIdenticalPoint();
				int design_ptid = -1, survey_ptid = -1;
				try{
					// DESIGN_POINT_ID is a position in design_points in file order, not a POINT_ID
					// value; 0 links the first design point read. An out-of-range or unparseable
					// id leaves the link unset.
					design_ptid = Integer.parseInt(ndattrs.getNamedItem("DESIGN_POINT_ID").getNodeValue());
				}catch(NumberFormatException ex){
					design_ptid = -1;
				}
				if (design_ptid >= 0 && design_ptid < prj.design_points.size())
					ipoint.design = prj.design_points.get(design_ptid);
				
				try{
					survey_ptid = Integer.parseInt(ndattrs.getNamedItem("SURVEYED_POINT_ID").getNodeValue());
				}catch(NumberFormatException ex){
					survey_ptid = -1;
				}
				if (survey_ptid >= 0 && survey_ptid < prj.survey_points.size())
					ipoint.survey = prj.survey_points.get(survey_ptid);
				
				// now see control flags
				boolean isHZ = false, isV = false, isCheckPoint = false;
				// A flag is set when its attribute is any non-zero integer; a missing or
				// unparseable value means false.
				try{
					Node hznode = ndattrs.getNamedItem("HORIZONTAL_CONTROL");
					if (hznode != null){
						int myhz = Integer.parseInt(hznode.getNodeValue());
						if (myhz != 0)
							isHZ = true;
					}
				}catch(NumberFormatException ex){
					isHZ = false;
				}
				try{
					Node hvnode = ndattrs.getNamedItem("VERTICAL_CONTROL");
					if (hvnode != null){
						int myv = Integer.parseInt(hvnode.getNodeValue());
						if (myv != 0)
							isV = true;
					}
				}catch(NumberFormatException ex){
					isV = false;
				}
				
				try{
					Node chnode = ndattrs.getNamedItem("CHECK_POINT");
					if (chnode != null){
						int mych = Integer.parseInt(chnode.getNodeValue());
						if (mych != 0)
							isCheckPoint = true;
					}
				}catch(NumberFormatException ex){
					isCheckPoint = false;
				}
				
				// Precedence is both controls, then horizontal, then vertical; the check flag
				// applies only when neither control flag is set.
				if (isHZ && isV)
					ipoint.type = Type.eHorizontalAndVertical;
				else if (isHZ)
					ipoint.type = Type.eHorizontal;
				else if (isV)
					ipoint.type = Type.eVertical;
				else if (isCheckPoint)
					ipoint.type = Type.eCheck;
				else
					ipoint.type = Type.eNoControl;
				
				// residuals
				double rx = 0, ry = 0, rh = 0;
				// A missing residual becomes NaN, while a value that does not parse becomes 0.
				try{
					Node r1nd = ndattrs.getNamedItem("RESIDUAL1");
					if (r1nd != null)
						rx = Double.parseDouble(r1nd.getNodeValue());
					else
						rx = Double.NaN;
				}catch(NumberFormatException ex){
					rx = 0;
				}
				try{
					Node r2nd = ndattrs.getNamedItem("RESIDUAL2");
					if (r2nd != null)
						ry = Double.parseDouble(r2nd.getNodeValue());
					else
						ry = Double.NaN;
				}catch(NumberFormatException ex){
					ry = 0;
				}
				try{
					Node r3nd = ndattrs.getNamedItem("RESIDUAL3");
					if (r3nd != null)
						rh = Double.parseDouble(r3nd.getNodeValue());
					else
						rh = Double.NaN;
				}catch(NumberFormatException ex){
					rh = 0;
				}
				ipoint.rx = rx;
				ipoint.ry = ry;
				ipoint.rh = rh;
				// add ipoint to the project
				prj.identical_points.add(ipoint);
			}
		}
	}
	/**
	 * Parses localization parameters
	 * @param points
	 * @param prj
	 */
	public void parseProjectParameters(NodeList points,
			LocalizationProject prj) {
		// Clearing first means that with several LOCALIZATION_PARAMETERS sections only the last
		// one's parameters remain.
		prj.parameters.parameters.clear();
		for (int i = 0; i < points.getLength(); i++){
			Node nd = points.item(i);
			if (nd.getNodeType() == Node.ELEMENT_NODE && nd.getNodeName().equals("PARAMETER")){
				NamedNodeMap ndattrs = nd.getAttributes();
				// create another localization parameter
				LocalizationParameter lparam = new LocalizationParameter();
				
				lparam.name = ndattrs.getNamedItem("NAME").getNodeValue();
				try{
					// Only exactly 1 marks the parameter fixed; any other integer, such as 2 or
					// -1, leaves it free.
					int myfixed = Integer.parseInt(ndattrs.getNamedItem("FIXED").getNodeValue());
					lparam.isFixed = (myfixed == 1);
				}catch(NumberFormatException ex){
					lparam.isFixed = false;
				}
			
				try{
					lparam.value = Double.parseDouble(ndattrs.getNamedItem("VALUE").getNodeValue());
				}catch(NumberFormatException ex){
					lparam.value = 0;
				}
				// add lparam to the project
				prj.parameters.parameters.add(lparam);
			}
		}
	}
}

/*
 * Parses one monitor-definition XML file and registers what it finds with the
 * ConfMonitorConfiguration singleton, keyed by the MonitorName attribute of TYPE-DESCRIPTION.
 * loadConfiguration runs the loaders in a fixed order: type description, then arguments, then
 * attributes, then UI monitor info, UI tabs and actions. The attribute step fills
 * allattributesmap, and the UI loaders look up attribute ids there. Ids they cannot find go into
 * uncachedattributesmap, which is registered last. Results build up in instance fields that the
 * getters return directly, and lists such as tableslist and discoveryparamslist keep growing if
 * the same instance loads again.
 */
package com.adventnet.appmanager.server.framework.confparser;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.extranet.utils.server.SAXErrorHandler;

import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.crimson.parser.Resolver;
import org.apache.crimson.tree.XmlDocument;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ConfMonitorXMLParser implements ConfMonitorParserAPI{
	/**
	 * Attributes of the TYPE-DESCRIPTION element. Its MonitorName property is the key under which
	 * every loader registers its results, so this must be filled before any other loader runs.
	 */
	private Properties typedescription = new Properties();
	/**
	 * Id of each child of COMMON, in document order, with duplicates kept.
	 */
	private ArrayList commonattributeidsList = new ArrayList();
	/**
	 * One map per child element of TABLES, appended in document order. Each holds the table's XML
	 * settings and parallel lists of its attribute names, ids, units and short names.
	 */
	private ArrayList tableslist = new ArrayList();
	/**
	 * Parallel lists describing the scalar NUMERIC and STRING attributes, plus SCALARDELIMITER. A
	 * later SCALAR element replaces every list key written by an earlier one.
	 */
	private HashMap scalarattributemap = new HashMap();
	/**
	 * One Properties per argument element other than IS-HOST-AVAILABLE, in document order. The
	 * list itself is handed to ConfMonitorConfiguration.
	 */
	private ArrayList discoveryparamslist = new ArrayList();
	/**
	 * Name of each argument in discoveryparamslist, in the same order.
	 */
	private ArrayList<String> argumentnames = new ArrayList<String>();
	/**
	 * UI-TAB name to the list of group, table and graph maps under that tab. The LinkedHashMap
	 * keeps tabs in document order.
	 */
	private HashMap tabchildmap = new LinkedHashMap();
	/**
	 * Attribute id to its settings map, filled from SCALAR and TABLES. loadUIGroup and
	 * getAttributesMap later write extra keys into these same map objects rather than into copies.
	 */
	private HashMap allattributesmap = new HashMap();
	/**
	 * Ids referenced by the UI that are absent from allattributesmap, each mapped to a stub map.
	 * It is registered only when it has at least one entry.
	 */
	private HashMap uncachedattributesmap = new HashMap();
	/**
	 * Attribute id or column name to its DISPLAY and INFO-TYPE, in document order.
	 */
	private HashMap<String,HashMap> monitorinfomap = new LinkedHashMap<String,HashMap>();
	/**
	 * Event Name to its properties, in first-insertion order.
	 */
	private LinkedHashMap<String,Properties> eventattributesmap = new LinkedHashMap<String,Properties>();
	/**
	 * Set by getRootElement when parsing fails, so that loadConfiguration can rethrow the cause
	 * after receiving null.
	 */
	private Exception rootparseexception = null;
	public void loadConfiguration(File xmlfile) throws  ConfMonitorParseException{
		try{
			// getRootElement does not throw. It returns null and leaves the cause in
			// rootparseexception.
			Element rootElement = getRootElement(xmlfile);
			if(rootElement == null){
				// Throwing inside the try routes the parse error through the catch below, so
				// callers get it wrapped like any other failure.
				throw rootparseexception;
			}
			// Must stay first: every later loader reads typedescription's MonitorName as its
			// registration key.
			loadTypeDescription(rootElement);
			loadArguments(rootElement);
			// Must run before the UI loaders, which resolve attribute ids against
			// allattributesmap. If it ran later, every referenced id would be treated as uncached.
			loadXMLAttributes(rootElement);
			// UI Monitor Information
			loadUIMonitorInformation(rootElement);
			loadUISettings(rootElement);
			loadActionDetails(rootElement);
			// uncachedattributesmap is filled by loadUIGroup and getAttributesMap during the two
			// UI steps above. It is therefore only complete at this point.
			if(uncachedattributesmap.size()>0){
				ConfMonitorConfiguration.getInstance().setUncachedAttributes(uncachedattributesmap);
								
			}

		}catch(Exception spe){
			// Any exception from the steps above, checked or runtime, reaches the caller as
			// ConfMonitorParseException with the original exception as its cause.
			throw new ConfMonitorParseException(spe.getMessage(),spe);
		}
	}

	/**
	 * Parses through Crimson's JAXP factory in validating mode and returns the normalized document
	 * element, or null on any failure. The cast to XmlDocument needs Crimson's DOM to be the
	 * implementation in use.
	 */
	public Element getRootElement(File f){
		XmlDocument xmlDoc = null;
		StringBuffer appendhome=new StringBuffer();
		Properties confData = new Properties();
		try{
			String home = new File(".").getAbsolutePath();
			InputSource source = Resolver.createInputSource(f);
			DocumentBuilderFactory dbf = 
				DocumentBuilderFactory.newInstance("org.apache.crimson.jaxp.DocumentBuilderFactoryImpl", null);
			// Validation checks the file against the DTD it declares. Errors go to
			// SAXErrorHandler, whose methods decide whether parsing stops by throwing.
			dbf.setValidating(true);
			DocumentBuilder builder = dbf.newDocumentBuilder();
			builder.setErrorHandler(new SAXErrorHandler());
			xmlDoc = (XmlDocument)builder.parse(source);
			Element rootElement = xmlDoc.getDocumentElement();
			// normalize merges adjacent text nodes. The child loops below skip text nodes anyway
			// by testing for ELEMENT_NODE.
			rootElement.normalize();
			return rootElement;
		}
		catch(Exception exc){
			// Recorded for loadConfiguration to rethrow. The stack trace is also printed to
			// standard error.
			rootparseexception = exc;
			exc.printStackTrace();
		}
		return null;
	}

	/**
	 * Copies every attribute of the first TYPE-DESCRIPTION element into typedescription. While
	 * doing so it registers parent/child links for DependentType and the subgroup for MonitorName,
	 * and finally registers the whole Properties under MonitorName.
	 */
	public void loadTypeDescription(Element rootElement){
		NodeList typedescriptionlist = rootElement.getElementsByTagName("TYPE-DESCRIPTION");
		Node typedescriptionnode = typedescriptionlist.item(0);

		if (typedescriptionnode.getNodeType() != Node.ELEMENT_NODE){
			return;
		}
		Element typedescriptionelement = (Element) typedescriptionnode;
		NamedNodeMap typedescmap = typedescriptionnode.getAttributes();
		for(int i=0;i<typedescmap.getLength();i++)
		{
			Node typedescnode = typedescmap.item(i);
			typedescription.setProperty(typedescnode.getNodeName(),typedescnode.getNodeValue());
			// Both lookups use whatever MonitorName or Type typedescription holds at this point of
			// the loop. DOM gives no guaranteed attribute order in a NamedNodeMap, so these values
			// depend on which attributes were copied earlier.
			if(typedescnode.getNodeName().equals("DependentType")){
				ConfMonitorConfiguration.getInstance().setParentType(typedescription.getProperty("MonitorName"),typedescnode.getNodeValue());
				ConfMonitorConfiguration.getInstance().setChildType(typedescnode.getNodeValue(),typedescription.getProperty("MonitorName"));
			}
			if(typedescnode.getNodeName().equals("MonitorName")){
				ConfMonitorConfiguration.getInstance().setSubGroup(typedescnode.getNodeValue(),typedescription.getProperty("Type"));
			}
		}
		// Registers the same Properties object that getTypeDescription returns, not a copy.
		ConfMonitorConfiguration.getInstance().setTypeDescription(typedescription.getProperty("MonitorName"), typedescription);		
	}

	/**
	 * Reads the direct children of the first ARGUMENTS element. IS-HOST-AVAILABLE registers host
	 * details; every other element becomes one argument. The argument list is registered once,
	 * after the loop. With no ARGUMENTS element, nothing is registered.
	 */
	public void loadArguments(Element rootElement){
		NodeList argumentsList = rootElement.getElementsByTagName("ARGUMENTS");
		if(argumentsList != null && argumentsList.getLength()>0){
			Node argumenttag = argumentsList.item(0);
			NodeList argumentchildlist = argumenttag.getChildNodes(); 
			String tabname;
			for(int i=0;i<argumentchildlist.getLength();i++){
				// A new Properties is created for every child node, text nodes included. Only
				// element children other than IS-HOST-AVAILABLE reach the list.
				Properties discoveryprops = new Properties();
				Node discoveryparam = argumentchildlist.item(i);
				if(discoveryparam.getNodeType() == Node.ELEMENT_NODE){
					Element discoveryelement = (Element) discoveryparam;
					tabname = discoveryelement.getTagName();
					if(tabname.equals("IS-HOST-AVAILABLE")){
						Properties hostDetails = new Properties();
						hostDetails.setProperty("Value",discoveryelement.getAttribute("Value"));
						hostDetails.setProperty("Name",discoveryelement.getAttribute("Name"));
						ConfMonitorConfiguration.getInstance().setHostDetails(typedescription.getProperty("MonitorName"), hostDetails);
					}else{
						String paramName = discoveryelement.getAttribute("Name");
						discoveryprops.put("Name",paramName);
						// DisplayName starts as the Name and is replaced just below only when a
						// non-blank DisplayName attribute is present.
						discoveryprops.put("DisplayName",paramName);
						argumentnames.add(paramName);
						String displayName = discoveryelement.getAttribute("DisplayName"); 
						if(displayName != null && !displayName.trim().equals("")){
							discoveryprops.put("DisplayName",displayName);
						}
						String paramType = discoveryelement.getAttribute("Type");
						discoveryprops.put("Type",paramType);
						String paramMandatory = discoveryelement.getAttribute("Mandatory"); 
						discoveryprops.put("Mandatory",paramMandatory);
						String defaultValue = discoveryelement.getAttribute("Default");
						if(defaultValue != null && !defaultValue.trim().equals("")){
							discoveryprops.put("DefaultValue",defaultValue);
						}
						String toolTip = discoveryelement.getAttribute("Tooltip");
						if(toolTip != null && !toolTip.trim().equals("")){
							discoveryprops.put("Tooltip",toolTip);
						}
						// Builds an HTML attribute string. With Width="50", Row="3" and
						// Column="40" the result is style="width:50%" rows=3 cols=40. With only
						// Row="3" and Column="40" it becomes style="width:25%" rows=3 cols=40.
						String dimensionstr = "";
						// getElementsByTagName searches all descendants, not just direct children.
						// Each DIMENSION that has a Width restarts the string.
						NodeList dimensionnodelist = discoveryelement.getElementsByTagName("DIMENSION");
						for(int j=0;j<dimensionnodelist.getLength();j++){
							Node dimensionnode = dimensionnodelist.item(j);
							if(dimensionnode.getNodeType() == Node.ELEMENT_NODE){
								String width = ((Element)dimensionnode).getAttribute("Width");
								if(width != null && !width.trim().equals("")){
									dimensionstr = "style=\"width:" + width + "%\"";
								}
								String rowcol = ((Element)dimensionnode).getAttribute("Row");
								if(rowcol != null && !rowcol.trim().equals("")){
									if(dimensionstr.trim().equals("")){
										dimensionstr = "style=\"width:25%\"";
									}
									dimensionstr = dimensionstr + " rows=" + rowcol + " cols="+ ((Element)dimensionnode).getAttribute("Column");
								}
							}
						}
						NodeList typelist = discoveryelement.getElementsByTagName("ARGUMENT-TYPE-LIST");
						LinkedHashMap argtypemap = new LinkedHashMap();
						// Id to Value in document order. A repeated Id keeps its first position
						// and takes the later Value.
						for(int j=0;j<typelist.getLength();j++){
							Node typenode = typelist.item(j);
							if(typenode.getNodeType() == Node.ELEMENT_NODE){
								Element typeelement = (Element)typenode;
								argtypemap.put(typeelement.getAttribute("Id"),typeelement.getAttribute("Value"));
							}	
						}
						// Copies the remaining XML attributes under their own names without
						// overriding the keys set above. For example, Default is kept both as
						// "Default" and as "DefaultValue", and Name is not copied again.
						for(int j=0;j<discoveryelement.getAttributes().getLength();j++){
							Node setting = discoveryelement.getAttributes().item(j);
							if(!discoveryprops.containsKey(setting.getNodeName())){
								discoveryprops.put(setting.getNodeName(),setting.getNodeValue());
							}
						}
						// Always present. It is "" when no DIMENSION supplies Width or Row.
						discoveryprops.put("Dimension",dimensionstr);
						if(argtypemap.size()>0){
							discoveryprops.put("ArgumentTypeList",argtypemap);
						}
						discoveryparamslist.add(discoveryprops);
					}	
				}
			}
			// Registers the list object itself, the same one getDiscoveryArguments returns.
			ConfMonitorConfiguration.getInstance().setNewMonitorArguments(typedescription.getProperty("MonitorName"), discoveryparamslist);
		}
	}
	/**
	 * Returns the live list filled by loadArguments, not a copy.
	 */
	public ArrayList getDiscoveryArguments(){
		return discoveryparamslist;
	}
	/**
	 * Names in the order they were added. The list is empty until loadArguments has run.
	 */
	public ArrayList getArgumentNames(){
		return argumentnames;
	}
	/**
	 * Only direct children of the first ATTRIBUTES element are read. Tag names other than COMMON,
	 * SCALAR, TABLES and EVENTS are ignored.
	 */
	public void loadXMLAttributes(Element rootElement){
		NodeList attributestaglist = rootElement.getElementsByTagName("ATTRIBUTES");
		// Only the first ATTRIBUTES element is read, wherever it sits in the document.
		Node attributenode = attributestaglist.item(0);
		NodeList childattributenodes = attributenode.getChildNodes();

		int childattributenodesize = childattributenodes.getLength();
		for(int i =0;i<childattributenodesize;i++){
			Node singleattributenode = childattributenodes.item(i);
			if(singleattributenode.getNodeType() == Node.ELEMENT_NODE){
				Element singleattributeElement = (Element)singleattributenode;
				String elementName = singleattributeElement.getTagName();
				// Tags are compared after trim. Repeated COMMON or TABLES children add to their
				// collections, while a repeated SCALAR replaces the scalar lists.
				if(elementName.trim().equals("COMMON")){
						loadCommonAttributes(singleattributeElement);
				}else if(elementName.trim().equals("SCALAR")){
					loadScalarAttributes(singleattributeElement);
				}else if(elementName.trim().equals("TABLES")){
					loadTabularAttributes(singleattributeElement);
				}else if(elementName.trim().equals("EVENTS")){
					loadEventAttributes(singleattributeElement);
				}
			}
		}
	}

	/**
	 * For each child element, records its Id in commonattributeidsList and maps the Id to a report
	 * flag. The flag map is registered under MonitorName and is new on each call.
	 */
	public void loadCommonAttributes(Element commonTag){
		String attributeid;
		Properties commonprops = new Properties();
		NodeList commontaglist = commonTag.getChildNodes();
		HashMap reportDetails = new HashMap();
		for( int i=0; i<commontaglist.getLength();i++){
			Node commonattribute = commontaglist.item(i);
			if(commonattribute.getNodeType() == Node.ELEMENT_NODE){
				Element commonElement = (Element)commonattribute;
				String commonattributename = commonElement.getAttribute("Name");
				attributeid= commonElement.getAttribute("Id");
				String showReports = "YES";
				// Only the exact value "NO" (case-sensitive) turns reports off. Any other value
				// gives "YES", including "no" or an empty string.
				if(commonElement.getAttribute("Reports").equals("NO")){
					showReports = "NO";	
				}
				reportDetails.put(attributeid,showReports);
				commonattributeidsList.add(attributeid);
			}
		}
		ConfMonitorConfiguration.getInstance().setReportDetails(typedescription.getProperty("MonitorName"),reportDetails);
	}
	/**
	 * Returns the live list, which grows with every COMMON element processed.
	 */
	public ArrayList getBaseAttributes(){
		return commonattributeidsList;
	}
	/**
	 * Handles NUMERIC and STRING children of one SCALAR element. Each attribute element inside
	 * them is appended to parallel lists and gets a settings map in allattributesmap keyed by its
	 * Id. ATYPE is "0" for numeric and "1" for string. The lists then replace the scalar keys in
	 * scalarattributemap.
	 */
	public void loadScalarAttributes(Element scalarTag){
		HashMap attributemap;
		ArrayList scalarnumericList = new ArrayList();
		ArrayList scalarnumericdisplayList = new ArrayList();
		ArrayList scalarnumericunitsList = new ArrayList();
		ArrayList scalarnumericidsList = new ArrayList();
		ArrayList scalarnumericarchivalList = new ArrayList();
		ArrayList scalarnumericshortnamesList = new ArrayList();
		ArrayList scalarstringshortnamesList = new ArrayList();

		ArrayList scalarstringnamesList = new ArrayList();
		ArrayList scalarstringdisplayList = new ArrayList();
		ArrayList scalarstringunitsList = new ArrayList();
		ArrayList scalarstringidsList = new ArrayList();

		String scalardelimiter = scalarTag.getAttribute("Delimiter");
		NodeList scalartaglist = scalarTag.getChildNodes();
		for( int i=0; i<scalartaglist.getLength();i++){
			Node scalarattribute = scalartaglist.item(i);
			if(scalarattribute.getNodeType() == Node.ELEMENT_NODE){
				Element scalarElement = (Element)scalarattribute;
				String scalardatatype = scalarElement.getTagName();
				// Children with any other tag name are skipped.
				if(scalardatatype != null&& scalardatatype.equals("NUMERIC")){
					NodeList numericlist = scalarElement.getChildNodes();
					for( int j=0; j<numericlist.getLength();j++){
						Node numericattributenode = numericlist.item(j);
						if(numericattributenode.getNodeType() == Node.ELEMENT_NODE){
							Element numericattribute = (Element)numericattributenode;
							scalarnumericList.add(numericattribute.getAttribute("Name"));
							attributemap = new HashMap();
							attributemap.put("NAME",numericattribute.getAttribute("Name"));
							scalarnumericidsList.add(numericattribute.getAttribute("Id"));
							attributemap.put("ID",numericattribute.getAttribute("Id"));
							scalarnumericdisplayList.add(numericattribute.getAttribute("Display"));
							attributemap.put("DISPLAY",numericattribute.getAttribute("Display"));
							scalarnumericunitsList.add(numericattribute.getAttribute("Units"));
							scalarnumericshortnamesList.add(numericattribute.getAttribute("ShortName"));
							attributemap.put("UNIT",numericattribute.getAttribute("Units"));
							attributemap.put("ATYPE","0");
							// Only attributes with Archival "YES", in any case, are added. So the
							// archival list is not index-aligned with the other numeric lists.
							String isArchival = numericattribute.getAttribute("Archival");
							if(isArchival != null && isArchival.equalsIgnoreCase("YES")){
								scalarnumericarchivalList.add(numericattribute.getAttribute("Name"));
							}
							// Runs after the explicit keys, which therefore win over copied ones.
							// For example, Name does not overwrite NAME, but Units is added
							// separately as UNITS next to UNIT.
							copyAttributes(numericattribute, attributemap);
							// A repeated Id replaces the earlier settings map. The parallel lists
							// still hold both entries.
							allattributesmap.put(numericattribute.getAttribute("Id"),attributemap);
						}
					}
				}else if(scalardatatype != null && scalardatatype.equals("STRING")){
					NodeList stringlist = scalarElement.getChildNodes();	
					for( int j=0; j<stringlist.getLength();j++){
						Node stringattributenode = stringlist.item(j);
						if(stringattributenode.getNodeType() == Node.ELEMENT_NODE){
							Element stringattribute = (Element)stringattributenode;
							scalarstringnamesList.add(stringattribute.getAttribute("Name"));
							attributemap = new HashMap();
							attributemap.put("NAME",stringattribute.getAttribute("Name"));
							scalarstringidsList.add(stringattribute.getAttribute("Id"));
							attributemap.put("ID",stringattribute.getAttribute("Id"));
							scalarstringdisplayList.add(stringattribute.getAttribute("Display"));
							attributemap.put("DISPLAY",stringattribute.getAttribute("Display"));
							scalarstringunitsList.add(stringattribute.getAttribute("Units"));
							scalarstringshortnamesList.add(stringattribute.getAttribute("ShortName"));
							attributemap.put("UNIT",stringattribute.getAttribute("Units"));
							attributemap.put("ATYPE","1");
							copyAttributes(stringattribute, attributemap);
							allattributesmap.put(stringattribute.getAttribute("Id"),attributemap);
						}
					}
				}
			}
		}
		scalarattributemap.put("SCALARNUMERICNAMES",scalarnumericList);
		scalarattributemap.put("SCALARNUMERICIDS",scalarnumericidsList);
		scalarattributemap.put("SCALARNUMERICDISPLAY",scalarnumericdisplayList);
		scalarattributemap.put("SCALARNUMERICUNITS",scalarnumericunitsList);
		scalarattributemap.put("SCALARNUMERICARCHIVAL",scalarnumericarchivalList);
		scalarattributemap.put("SCALARNUMERICSHORTNAMES",scalarnumericshortnamesList);
		scalarattributemap.put("SCALARSTRINGSHORTNAMES",scalarstringshortnamesList);
			
		scalarattributemap.put("SCALARSTRINGNAMES",scalarstringnamesList);
		scalarattributemap.put("SCALARSTRINGIDS",scalarstringidsList);
		scalarattributemap.put("SCALARSTRINGDISPLAY",scalarstringdisplayList);
		scalarattributemap.put("SCALARSTRINGUNITS",scalarstringunitsList);
			
		// Defaults to "=" and is overwritten only by a non-blank Delimiter. For example,
		// Delimiter=":" gives ":", and Delimiter=" " keeps "=".
		scalarattributemap.put("SCALARDELIMITER","=");
		if(scalardelimiter != null && !scalardelimiter.trim().equals("")){
			scalarattributemap.put("SCALARDELIMITER",scalardelimiter);
		}
	}
	/**
	 * Returns the live map. Its list keys are missing until a SCALAR element has been loaded.
	 */
	public Map getScalarAttributes(){
		return scalarattributemap;
	}
	/**
	 * Each element child of TABLES becomes one table description, appended to tableslist. Numeric
	 * attributes named Health or Availability (any case) are stored only as HEALTHID or
	 * AVAILABILITYID of the table. Every other attribute is listed and gets a settings map in
	 * allattributesmap that carries TABLENAME.
	 */
	public void loadTabularAttributes(Element tablestag){
		ArrayList tablenumericList;
		ArrayList tablenumericidsList;
		ArrayList tablenumericunitsList;
		ArrayList tablestringnamesList;
		ArrayList tablestringidsList;
		ArrayList tablestringunitsList;
		ArrayList tablenumericarchivalList;
		ArrayList tablestringDisplayList;
		ArrayList tablenumDisplayList;

		HashMap tabledesc;

		NodeList tabletaglist = tablestag.getChildNodes();
		// Declared outside the table loop, so the Health and Availability ids seen so far carry
		// over to later tables until they are overwritten. An attribute only receives ids that
		// appeared before it in document order.
		String healthAttribute = "";
		String avialbilityAttribute = "";

		for(int i=0;i<tabletaglist.getLength();i++){
			// A new map is made for every child node, but only element children are added to
			// tableslist.
			tabledesc = new HashMap();
			Node tabletag = tabletaglist.item(i);
			if(tabletag.getNodeType() == Node.ELEMENT_NODE){
				Element tabletagElement = (Element) tabletag;
				NodeList tableattributelist = tabletag.getChildNodes();
				String tabledelimiter = tabletagElement.getAttribute("Delimiter");
				String tablearchive = tabletagElement.getAttribute("ArchivalTable");
				String tableName = tabletagElement.getAttribute("Name");
				String primarycolumn = tabletagElement.getAttribute("PrimaryColumn");
				tabledesc.put("NAME",tableName);
				tabledesc.put("ARCHIVALTABLE",tablearchive);
				tabledesc.put("DELIMITER",tabledelimiter);
				tabledesc.put("PRIMARYCOLUMN",primarycolumn);
				// Explicit keys come first. For example, the Name attribute does not replace NAME,
				// while other settings are added under their upper-case names.
				copyAttributes(tabletagElement, tabledesc);
				tablenumericList = new ArrayList(); 
				tabledesc.put("NUMERICNAMES",tablenumericList);
				tablenumDisplayList = new ArrayList(); 
				tabledesc.put("NUMERICDISNAMES",tablenumDisplayList);
				tablenumericidsList = new ArrayList();
				tabledesc.put("NUMERICIDS",tablenumericidsList);
				tablenumericunitsList = new ArrayList();
				tabledesc.put("NUMERICUNITS",tablenumericunitsList);
				tablenumericarchivalList = new ArrayList();
				tabledesc.put("NUMERICARCHIVAL",tablenumericarchivalList);
				tablestringnamesList = new ArrayList();
				tabledesc.put("STRINGNAMES",tablestringnamesList);
				tablestringDisplayList = new ArrayList();
				tabledesc.put("STRINGDISNAMES",tablestringDisplayList);
				tablestringidsList = new ArrayList();
				tabledesc.put("STRINGIDS",tablestringidsList);
				tablestringunitsList = new ArrayList();
				tabledesc.put("STRINGUNITS",tablestringunitsList);
				ArrayList tablenumericshortnamesList = new ArrayList();
				tabledesc.put("NUMERICSHORTNAMES",tablenumericshortnamesList);
				ArrayList tablestringshortnamesList = new ArrayList();
				tabledesc.put("STRINGSHORTNAMES",tablestringshortnamesList);
				for(int j=0;j<tableattributelist.getLength();j++){
					Node tableattributenode = tableattributelist.item(j);
					if(tableattributenode.getNodeType()==Node.ELEMENT_NODE){
						Element tableElement = (Element)tableattributenode;
						String scalardatatype = tableElement.getTagName();
						if(scalardatatype !=null && scalardatatype.equals("NUMERIC")){
							NodeList numericlist = tableElement.getChildNodes(); 
							for(int k=0;k<numericlist.getLength();k++){
								Node numericattributenode = numericlist.item(k);
								if(numericattributenode.getNodeType() == Node.ELEMENT_NODE) {
									Element numericattribute = (Element)numericattributenode;
									String attributename = numericattribute.getAttribute("Name");
									// Example: a numeric element with Name="health" and Id="7"
									// sets HEALTHID to "7" and is not added to any list.
									if(attributename.equalsIgnoreCase("Health")){
										tabledesc.put("HEALTHID",numericattribute.getAttribute("Id"));
										healthAttribute = numericattribute.getAttribute("Id"); 
									}else if(attributename.equalsIgnoreCase("Availability")){
										tabledesc.put("AVAILABILITYID",numericattribute.getAttribute("Id"));
										avialbilityAttribute = numericattribute.getAttribute("Id");
									}else{
										tablenumericList.add(numericattribute.getAttribute("Name"));
										HashMap attributemap = new HashMap();
										attributemap.put("NAME",numericattribute.getAttribute("Name"));
											
										attributemap.put("DISPLAY",numericattribute.getAttribute("Display"));
											
										// Falls back to Name so that NUMERICDISNAMES stays
										// index-aligned with NUMERICNAMES. The settings map keeps
										// the raw Display, which may be "".
										if(numericattribute.getAttribute("Display") != null && !(numericattribute.getAttribute("Display").trim().equals(""))){
											tablenumDisplayList.add(numericattribute.getAttribute("Display"));
										}else{
											tablenumDisplayList.add(numericattribute.getAttribute("Name"));
										}
										tablenumericidsList.add(numericattribute.getAttribute("Id"));
										attributemap.put("ID",numericattribute.getAttribute("Id"));
										tablenumericunitsList.add(numericattribute.getAttribute("Units"));
										tablenumericshortnamesList.add(numericattribute.getAttribute("ShortName"));
										attributemap.put("UNIT",numericattribute.getAttribute("Units"));
										attributemap.put("ATYPE","0");
										// Numeric attributes always get both keys, possibly "".
										// String attributes below get them only when they are
										// non-empty.
										attributemap.put("HEALTHATTRIBUTEID",healthAttribute);
										attributemap.put("AVAILABILITYATTRIBUTEID",avialbilityAttribute);
										// Like the scalar case, the archival list holds only names
										// with Archival "YES" and is not index-aligned with the
										// others.
										String isArchival = numericattribute.getAttribute("Archival");
										if(isArchival != null && isArchival.equalsIgnoreCase("YES")){
											tablenumericarchivalList.add(numericattribute.getAttribute("Name"));
										}
										attributemap.put("TABLENAME",tableName);
										copyAttributes(numericattribute, attributemap);
										allattributesmap.put(numericattribute.getAttribute("Id"),attributemap);
									}
								}
							}	
						}else if(scalardatatype != null && scalardatatype.equals("STRING")){
							NodeList stringlist = tableElement.getChildNodes(); 
							for(int l=0;l<stringlist.getLength();l++){
								Node stringattributenode = stringlist.item(l);
								if(stringattributenode.getNodeType() == Node.ELEMENT_NODE){
									Element stringattribute = (Element)stringattributenode;
									HashMap attributemap = new HashMap();
									attributemap.put("NAME",stringattribute.getAttribute("Name"));
										
									attributemap.put("DISPLAY",stringattribute.getAttribute("Display"));
											
									// Same fallback as for numeric attributes, keeping
									// STRINGDISNAMES aligned with STRINGNAMES.
									if(stringattribute.getAttribute("Display") != null && !(stringattribute.getAttribute("Display").trim().equals(""))){
										tablestringDisplayList.add(stringattribute.getAttribute("Display"));
									}else{
										tablestringDisplayList.add(stringattribute.getAttribute("Name"));
									}
									tablestringnamesList.add(stringattribute.getAttribute("Name"));
									tablestringidsList.add(stringattribute.getAttribute("Id"));
									attributemap.put("ID",stringattribute.getAttribute("Id"));
									tablestringunitsList.add(stringattribute.getAttribute("Units"));
									tablestringshortnamesList.add(stringattribute.getAttribute("ShortName"));
									attributemap.put("UNIT",stringattribute.getAttribute("Units"));
									attributemap.put("ATYPE","1");
									// Health and Availability names are not special for STRING
									// children. A string attribute named Health is listed like any
									// other.
									if(healthAttribute != null && !healthAttribute.equals("")){
										attributemap.put("HEALTHATTRIBUTEID",healthAttribute);
									}
									if(avialbilityAttribute != null && !avialbilityAttribute.equals("")){
										attributemap.put("AVAILABILITYATTRIBUTEID",avialbilityAttribute);
									}
									attributemap.put("TABLENAME",tableName);
									copyAttributes(stringattribute, attributemap);
									allattributesmap.put(stringattribute.getAttribute("Id"),attributemap);
								}
							}	
						}
					}
				}
				// Appended even when the table has no NUMERIC or STRING children, in which case
				// all its lists are empty.
				tableslist.add(tabledesc);
			}
		}

	}
	/**
	 * Returns the live list, one map per table element loaded so far.
	 */
	public ArrayList getTableAttributes(){
		return tableslist;
	}

	/**
	 * Each child of EVENTS is an event attribute (AM_ATTRIBUTES type 19), kept by its Name with
	 * NAME, ID, DISPLAY (Name when no Display is given), ATYPE "19", Delimiter of the event's rows
	 * ("\\|" when none is given) and EVENTTYPE ("Event" when no EventType is given).
	 */
	public void loadEventAttributes(Element eventsTag){
		NodeList eventtaglist = eventsTag.getChildNodes();
		for(int i=0;i<eventtaglist.getLength();i++){
			Node eventnode = eventtaglist.item(i);
			if(eventnode.getNodeType() == Node.ELEMENT_NODE){
				Element eventElement = (Element)eventnode;
				String name = eventElement.getAttribute("Name");
				Properties eventprops = new Properties();
				eventprops.setProperty("NAME",name);
				eventprops.setProperty("ID",eventElement.getAttribute("Id"));
				String display = eventElement.getAttribute("Display");
				eventprops.setProperty("DISPLAY",(display != null && !display.trim().equals("")) ? display : name);
				eventprops.setProperty("ATYPE","19");
				String delimiter = eventElement.getAttribute("Delimiter");
				// Unlike DISPLAY and EVENTTYPE, the Delimiter is not trimmed, so a single space is
				// kept as given. The default literal is the two characters backslash and pipe.
				eventprops.setProperty("Delimiter",(delimiter != null && !delimiter.equals("")) ? delimiter : "\\|");
				String eventtype = eventElement.getAttribute("EventType");
				eventprops.setProperty("EVENTTYPE",(eventtype != null && !eventtype.trim().equals("")) ? eventtype : "Event");
				// A repeated Name replaces the earlier properties but keeps its first position.
				eventattributesmap.put(name,eventprops);
			}
		}
	}
	/**
	 * Returns the live map, in first-insertion order.
	 */
	public Map getEventAttributes(){
		return eventattributesmap;
	}

	/**
	 * Runs the query and maps each row's second column (the name shown) to its first column (the
	 * value); a one-column query maps each value to itself. The rows keep the query's order.
	 */
	public LinkedHashMap getQueryValuesAsLinkedHashMap(String query){
		LinkedHashMap values = new LinkedHashMap();
		ResultSet rs = null;
		try{
			rs = AMConnectionPool.executeQueryStmt(query);
			// Example: the rows (1,"a") and (2,"b") from a two-column query give {"a"="1",
			// "b"="2"}. The rows "x" and "y" from a one-column query give {"x"="x", "y"="y"}.
			boolean singleColumn = rs.getMetaData().getColumnCount() < 2;
			while(rs.next()){
				String value = rs.getString(1);
				// A repeated key keeps its first position but takes the latest value.
				values.put(singleColumn ? value : rs.getString(2), value);
			}
		}catch(Exception e){
			AMLog.debug("ConfMonitorXMLParser :: getQueryValuesAsLinkedHashMap() :: Exception while running the query "+query+" :: "+e.getMessage());
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return values;
	}
	
	// Monitor Information in UI
	public void loadUIMonitorInformation(Element rootElement){
		NodeList monitorinfolist = rootElement.getElementsByTagName("UI-MONITOR-INFO");
		if(monitorinfolist != null && monitorinfolist.getLength() >0){
			Node monitorinfonode = monitorinfolist.item(0);
			if (monitorinfonode.getNodeType() != Node.ELEMENT_NODE){
				return;
			}
			HashMap monitorinfodetails;
			Element monitorinfoelement = (Element) monitorinfonode;
			NodeList infochildnodes = monitorinfoelement.getChildNodes();
			HashMap attributedetails;
			monitorinfodetails = new HashMap();
			for(int i=0;i<infochildnodes.getLength();i++){
				Node parameternode = infochildnodes.item(i);
				if(parameternode.getNodeType() == Node.ELEMENT_NODE){
					Element paramelement = (Element) parameternode;
					String paramtabName = paramelement.getTagName();
					if(paramtabName.equals("PARAMETER")){
						monitorinfodetails = new HashMap();
						String paramname = paramelement.getAttribute("Attributeid");
						attributedetails = (HashMap)allattributesmap.get(paramname);
						// Requires loadXMLAttributes to have run already. An unknown id, or one
						// without DISPLAY, is reported on standard error and left out. A DISPLAY
						// of "" is still accepted.
						String displayname = attributedetails != null ? (String) attributedetails.get("DISPLAY") : null;
						if(displayname != null){
							monitorinfodetails.put("DISPLAY", displayname);
							monitorinfodetails.put("INFO-TYPE","FROM-ATTRIBUTEID");
							// Example: Attributeid="101" whose settings have DISPLAY "CPU" adds
							// "101" mapped to {DISPLAY=CPU, INFO-TYPE=FROM-ATTRIBUTEID}.
							monitorinfomap.put(paramname,monitorinfodetails);
						}else{
							System.err.println("Unable to get display name for attribute "+paramname+" for monitor "+typedescription.getProperty("MonitorName"));
						}
					}else if(paramtabName.equals("MON-INFO-ARGUMENTS")){
						monitorinfodetails = new HashMap();
						String columnName = paramelement.getAttribute("COLUMN-NAME");
						String displayname = paramelement.getAttribute("DISPLAY-NAME");
						monitorinfodetails.put("DISPLAY",displayname);
						monitorinfodetails.put("INFO-TYPE","FROM-TABLE");
						monitorinfomap.put(columnName,monitorinfodetails);
					}
				}
			}
			// Registered even when no child matched, in which case the map may be empty.
			ConfMonitorConfiguration.getInstance().setMonitorInformation(typedescription.getProperty("MonitorName"), monitorinfomap);
		}
	}

	/**
	 * Finds every UI-TAB element anywhere in the document. Each direct UI-GROUP, UI-TABLE or
	 * UI-GRAPH child is turned into a map, in document order, and the list is stored under the
	 * tab's Name. A repeated tab Name replaces the earlier list. Group dependencies are collected
	 * alongside.
	 */
	public void loadUISettings(Element rootElement){
		NodeList tablist = rootElement.getElementsByTagName("UI-TAB");
		ArrayList tabchildlist;		
		HashMap grpReliedonMap = new HashMap();
		for(int i=0;i<tablist.getLength();i++){
			Node tabnode = tablist.item(i);
			if(tabnode.getNodeType()==Node.ELEMENT_NODE){
				Element tabElement = (Element)tabnode;
				String tabname = tabElement.getAttribute("Name");
				NodeList tabchildren = tabElement.getChildNodes();
				tabchildlist = new ArrayList();
				for(int j=0;j<tabchildren.getLength();j++){
					Node tabchildnode = tabchildren.item(j);
					if(tabchildnode.getNodeType()==Node.ELEMENT_NODE){
						Element tabchildelement = (Element)tabchildnode;
						String tabchildname = tabchildelement.getTagName();
						if(tabchildname.equals("UI-GROUP")){
							//call group handler
							HashMap groupmap = loadUIGroup(tabchildelement);
							// loadUIGroup adds these keys only when they are non-blank. So only
							// groups with both values map their CAPTION to their RELIED-ON-ARG,
							// and a repeated caption keeps the last one.
							if(groupmap.get("RELIED-ON-ARG") != null && groupmap.get("RELIED-ON-VALUE") != null) {
								grpReliedonMap.put((String)groupmap.get("CAPTION"),(String)groupmap.get("RELIED-ON-ARG"));
							}
							tabchildlist.add(groupmap);
						}else if(tabchildname.equals("UI-TABLE")){
							//call table handler
							HashMap tablemap = loadUITable(tabchildelement);
							tabchildlist.add(tablemap);
						}else if(tabchildname.equals("UI-GRAPH")){
							//call graph handler
							HashMap graphMap = loadUIGraph(tabchildelement);
							tabchildlist.add(graphMap);
						}
					}
				}
				// tabchildmap is a field, so tabs from an earlier call on the same instance stay
				// in it.
				tabchildmap.put(tabname,tabchildlist);
			}
		}
		// The UI configuration and the relied-on map are stored before the calls that take only
		// the monitor name. Keep this order when adding steps.
		ConfMonitorConfiguration.getInstance().setUIConfiguration(typedescription.getProperty("MonitorName"), tabchildmap);
		ConfMonitorConfiguration.getInstance().getGroupsAndTable(typedescription.getProperty("MonitorName"));  
		ConfMonitorConfiguration.getInstance().setGroupReliedOn(typedescription.getProperty("MonitorName"), grpReliedonMap);
		ConfMonitorConfiguration.getInstance().setGroupPairs(typedescription.getProperty("MonitorName"));  

	}
	// ACTIONS details construction
	public void loadActionDetails(Element rootElement){
		NodeList ActionList = rootElement.getElementsByTagName("ACTION");
		HashMap actionMethodsMap = new HashMap();
		for(int i=0;i<ActionList.getLength();i++){
			Node actionNode = ActionList.item(i);
			HashMap methodArgumentsMap = new HashMap();
			if(actionNode.getNodeType()==Node.ELEMENT_NODE){
				Element actionElement = (Element)actionNode;
				String actionName = actionElement.getAttribute("Actionid");
				String methodName = actionElement.getAttribute("Method");
				Boolean confirm = true;
				String  confirmMsg = "";
				ArrayList usersPermitted = new ArrayList();
				// Only "False" in any case disables confirmation. Every other value leaves it
				// true.
				if(actionElement.getAttribute("Confirmation")!=null && actionElement.getAttribute("Confirmation").equalsIgnoreCase("False")){
					confirm = false;
				}
				if(actionElement.getAttribute("Message")!=null && !actionElement.getAttribute("Message").equals("")){
					confirmMsg=actionElement.getAttribute("Message");
				}
				String ispopup = actionElement.getAttribute("IsPopUpJSP");
				String users = "ADMIN,OPERATOR,USERS,ENTERPRISEADMIN";
				// "All" in any case keeps the four-role default. Any other value replaces it and
				// is split on commas, so "ADMIN,OPERATOR" gives [ADMIN, OPERATOR].
				if(actionElement.getAttribute("PermittedUsers")!=null && !actionElement.getAttribute("PermittedUsers").equalsIgnoreCase("All")){
					users = actionElement.getAttribute("PermittedUsers");
				}
				StringTokenizer userList = new StringTokenizer(users,",");
				while(userList.hasMoreTokens()){
				usersPermitted.add(userList.nextToken());
				}
				NodeList actionArgumentsList = actionElement.getChildNodes();
				ArrayList methodarglist =new ArrayList();
				HashMap popmap = new HashMap();
				for(int j=0;j<actionArgumentsList.getLength();j++){
					HashMap argmap = new HashMap();
					Node actionArgumentNode = actionArgumentsList.item(j);
					if(actionArgumentNode.getNodeType()==Node.ELEMENT_NODE){
						Element actionArgumentElement = (Element)actionArgumentNode;
						String actionArgumentname = actionArgumentElement.getTagName();
						if(actionArgumentname.equals("ACTION-ARGUMENTS")){
							String argtype = actionArgumentElement.getAttribute("Type");
							String argname = actionArgumentElement.getAttribute("Identity");
							String paramname = actionArgumentElement.getAttribute("Parameter");
							argmap.put("TYPE",argtype);
							argmap.put("IDENTITY",argname);
							argmap.put("PARAMETER",paramname);
							methodarglist.add(argmap);
						}
						// Several POPUP-PARAMS children write into one shared popmap, so the last
						// one's values win.
						if(actionArgumentname.equals("POPUP-PARAMS")){
							popmap.put("WinName",actionArgumentElement.getAttribute("Name"));
							popmap.put("IsScrollBar",actionArgumentElement.getAttribute("ScrollBar"));
							popmap.put("IsResizable",actionArgumentElement.getAttribute("Resizable"));
							popmap.put("Width",actionArgumentElement.getAttribute("Width"));
							popmap.put("Height",actionArgumentElement.getAttribute("Height"));
							popmap.put("Top",actionArgumentElement.getAttribute("Top"));
							popmap.put("Left",actionArgumentElement.getAttribute("Left"));
							methodArgumentsMap.put("POPUP-PROPS",popmap);
						}
					}
				}
				methodArgumentsMap.put("METHODNAME",methodName);
				// The argument list is keyed by the method's own name, alongside the fixed keys,
				// so readers find it through the METHODNAME value.
				methodArgumentsMap.put(methodName,methodarglist);
				methodArgumentsMap.put("CONFIRMATION",confirm);
				methodArgumentsMap.put("MESSAGE",confirmMsg);
				methodArgumentsMap.put("USERSPERMITTED",usersPermitted);
				methodArgumentsMap.put("ISPOPUPJSP",ispopup);
				actionMethodsMap.put(actionName,methodArgumentsMap);
			}
		}
		ConfMonitorConfiguration.getInstance().setActionDetails(typedescription.getProperty("MonitorName"),actionMethodsMap);
	}



	/**
	 * Returns the live tab map that was registered with ConfMonitorConfiguration.
	 */
	public Map getUISettings(){
		return tabchildmap;
	}
	/**
	 * Builds a group map from the group's attributes plus one stats map per STATS child. A known
	 * attribute id reuses its shared map from allattributesmap, adding GRAPH, NAME, THRESHOLD,
	 * TOOLTIP and ESCAPE-XML to it. An unknown id gets a new stub that is also recorded in
	 * uncachedattributesmap.
	 */
	private HashMap loadUIGroup(Element groupElement){
		HashMap uiGroup = new HashMap();
		uiGroup.put("ID",groupElement.getAttribute("Id"));
		uiGroup.put("CAPTION",groupElement.getAttribute("Caption"));
		uiGroup.put("GRAPHTYPE",groupElement.getAttribute("Graph-Type"));
		uiGroup.put("FULLWIDTH",groupElement.getAttribute("FULLWIDTH"));
		uiGroup.put("CATEGORY","UIGROUP");
		if(groupElement.getAttribute("RELIED-ON-ARG") != null && !(groupElement.getAttribute("RELIED-ON-ARG").trim().equals(""))) {
			uiGroup.put("RELIED-ON-ARG",groupElement.getAttribute("RELIED-ON-ARG"));
		}
		if(groupElement.getAttribute("RELIED-ON-VALUE") != null && !(groupElement.getAttribute("RELIED-ON-VALUE").trim().equals(""))) {
			uiGroup.put("RELIED-ON-VALUE",groupElement.getAttribute("RELIED-ON-VALUE"));
		}
		String graphunit = "";
		graphunit = groupElement.getAttribute("Graph-units");
		// getAttribute never leaves graphunit null under DOM rules, but the check keeps GRAPHUNIT
		// non-null regardless.
		if(graphunit == null){
			 graphunit = "";
		}
		uiGroup.put("GRAPHUNIT",graphunit);
		NodeList groupchildlist = groupElement.getChildNodes();
		ArrayList statslist = new ArrayList();
		HashMap stats;
		for(int k = 0;k<groupchildlist.getLength();k++){
			Node groupchildnode = groupchildlist.item(k);
			if(groupchildnode.getNodeType() == Node.ELEMENT_NODE){
				Element groupchildelement = (Element)groupchildnode;
				if(groupchildelement.getTagName()!= null && groupchildelement.getTagName().equals("STATS")){
					String attributeid = groupchildelement.getAttribute("Id");
					stats = (HashMap) allattributesmap.get(attributeid);
					String attributename = groupchildelement.getAttribute("Name");
					String isGraphSupported = groupchildelement.getAttribute("Graph");
					String threshold = groupchildelement.getAttribute("Threshold");
					String tooltip = groupchildelement.getAttribute("Tooltip");
					String escapeXML = groupchildelement.getAttribute("EscapeXML");
					int graph = 0;
					if(isGraphSupported != null && isGraphSupported.equals("YES")){
						// GRAPH takes the group's Graph-Type, not a value from the STATS element.
						// For example, Graph-Type="2" with Graph="YES" gives 2, and without
						// Graph="YES" it is 0. A non-numeric Graph-Type throws
						// NumberFormatException, which loadConfiguration wraps.
						graph = Integer.parseInt(groupElement.getAttribute("Graph-Type"));
					}
					if(stats == null){
						 stats = new LinkedHashMap();	
						 stats.put("ATTRIBUTEID",attributeid);
						 stats.put("GRAPH",graph);
						 stats.put("THRESHOLD",threshold);
						 uncachedattributesmap.put(attributeid,stats);
					}else{
						stats.put("GRAPH",graph);
						stats.put("ATTRIBUTEID",attributeid);
						stats.put("NAME",attributename);
						stats.put("THRESHOLD",threshold);
					}
					NodeList replacevalueslist = ((Element)groupchildelement).getElementsByTagName("REPLACEVALUES");
					if(replacevalueslist.getLength()>0){
						Node replacevaluenode = replacevalueslist.item(0);
						if (replacevaluenode.getNodeType() != Node.ELEMENT_NODE){
							continue;
						}
						// May also write REPLACETYPE into stats, the map that is shared for known
						// attributes.
						Properties replaceprops = getReplaceProperties(replacevalueslist,replacevaluenode,stats);
						stats.put("REPLACEVALUE",replaceprops);
					}
					stats.put("TOOLTIP",tooltip);
					stats.put("ESCAPE-XML",escapeXML);
					statslist.add(stats);	
				}	
			}
		}
		uiGroup.put("ATTRIBUTES",statslist);
		return uiGroup;
	}
	/**
	 * Builds a graph map from the element's attributes. Each PROPERTIES child replaces the
	 * PROPERTIES entry, so only the last one remains. A graph with no PROPERTIES child has no such
	 * key.
	 */
	public HashMap loadUIGraph(Element uiGraphElement){
		HashMap uiGraph = new HashMap();
		uiGraph.put("CAPTION",uiGraphElement.getAttribute("Caption"));
		uiGraph.put("GRAPHTYPE",uiGraphElement.getAttribute("Graph-Type"));
		uiGraph.put("FULLWIDTH",uiGraphElement.getAttribute("FULLWIDTH"));
		uiGraph.put("TABLENAME",uiGraphElement.getAttribute("TABLENAME"));
		uiGraph.put("CATEGORY","UIGRAPH");
		NodeList graphchildlist = uiGraphElement.getChildNodes();
		for(int k = 0;k<graphchildlist.getLength();k++){
			Node graphchildnode = graphchildlist.item(k);
			if(graphchildnode.getNodeType() == Node.ELEMENT_NODE){
				Element graphchildelement = (Element)graphchildnode;
				if(graphchildelement.getTagName()!= null && graphchildelement.getTagName().equals("PROPERTIES")){
					HashMap graphProps = new HashMap();
					graphProps.put("ATTRIBUTEID",graphchildelement.getAttribute("ATTRIBUTEID"));
					graphProps.put("PRIMARYID",graphchildelement.getAttribute("PRIMARYID"));
					graphProps.put("ORDER",graphchildelement.getAttribute("ORDER"));
					graphProps.put("TYPE",graphchildelement.getAttribute("TYPE"));
					graphProps.put("X-AXIS",graphchildelement.getAttribute("X-AXIS"));
					graphProps.put("Y-AXIS",graphchildelement.getAttribute("Y-AXIS"));
					graphProps.put("UNIT",graphchildelement.getAttribute("UNIT"));
					graphProps.put("DECIAML", graphchildelement.getAttribute("DECIAML"));
					uiGraph.put("PROPERTIES",graphProps);
				}
			}
		}
		return uiGraph;
	}
	
	/**
	 * Builds a table map with its settings and three lists. COLUMNLIST is built from every COLUMN
	 * descendant, GRAPHLIST from every UI-GRAPH descendant through loadUIGraph, and TABLE-ACTION
	 * from every TABLE-ACTION descendant, each in document order.
	 */
	public HashMap loadUITable(Element uitableElement){
		HashMap uitablemap = new HashMap();
		uitablemap.put("Name",uitableElement.getAttribute("Name"));
		String resourcetype = uitableElement.getAttribute("ResourceType");
		if(resourcetype != null){
			uitablemap.put("ResourceType",resourcetype);
		}
		uitablemap.put("CATEGORY","UITABLE");
		uitablemap.put("TOOLTIP",uitableElement.getAttribute("TOOLTIP"));
		uitablemap.put("DISPLAY",uitableElement.getAttribute("DisplayName"));
		uitablemap.put("DISPLAY-THRESHOLD",uitableElement.getAttribute("DISPLAY-THRESHOLD"));
		uitablemap.put("DISPLAY-HEALTH",uitableElement.getAttribute("DISPLAY-HEALTH"));
		uitablemap.put("DISPLAY-ACTIONS",uitableElement.getAttribute("DISPLAY-ACTIONS"));
		String primcolumn = uitableElement.getAttribute("PrimaryColumn");
		if(primcolumn != null){
			uitablemap.put("PrimaryColumn",primcolumn);
		}
		NodeList columnnodelist = uitableElement.getElementsByTagName("COLUMN");
		HashMap columndesc;
		ArrayList columnlist = new ArrayList();
		HashMap attributesmap;
		for(int i =0;i<columnnodelist.getLength();i++){
			columndesc = new HashMap();
			Node columnnode = columnnodelist.item(i);
			if(columnnode.getNodeType() == Node.ELEMENT_NODE){
				Element columnelement = (Element)columnnode;
				String columnname = columnelement.getAttribute("NAME");
				String type = columnelement.getAttribute("TYPE");
				String attributeid = columnelement.getAttribute("ATTRIBUTEID");
				String units = columnelement.getAttribute("UNITS");
				String method = columnelement.getAttribute("METHOD");
				String toolTip = columnelement.getAttribute("TOOLTIP");
				String threshold = columnelement.getAttribute("Threshold");
				
				columndesc.put("NAME",columnname);
				columndesc.put("UNITS",units);
				columndesc.put("TYPE",type);
				columndesc.put("TOOLTIP",toolTip);
				columndesc.put("THRESHOLD",threshold);

				// A non-blank ATTRIBUTEID takes priority. A column with both an ATTRIBUTEID and
				// TYPE ACTION gets no invocation details.
				if(attributeid != null && !attributeid.trim().equals("")){
					// For a known id this is the shared map from allattributesmap, which
					// getAttributesMap stamps with ATTRIBUTEID.
					attributesmap = getAttributesMap(attributeid);
					columndesc.put("ATTRIBUTES",attributesmap);
					String replacetype = null;
					NodeList replacevalueslist = ((Element)columnnode).getElementsByTagName("REPLACEVALUES");
					if(replacevalueslist.getLength()>0){
						Node replacevaluenode = replacevalueslist.item(0);
						if (replacevaluenode.getNodeType() != Node.ELEMENT_NODE){
							continue;
						}
						// Passing columndesc means REPLACETYPE is set on the column map rather
						// than on the attribute map.
						Properties replaceprops = getReplaceProperties(replacevalueslist,replacevaluenode,columndesc);
						columndesc.put("REPLACEVALUE",replaceprops);
					}
				}else if(type != null && type.equals("ACTION")){
						String dependentAttribute = columnelement.getAttribute("DEPENDENTATTRIBUTE");
						NodeList invokevalueslist = ((Element)columnnode).getElementsByTagName("INVOCATION");
						HashMap invokeMap = new HashMap();
						if(invokevalueslist.getLength()>0){
							// Also sets DISPLAYTYPE on columndesc.
							invokeMap = getInvocationtagDetails(invokevalueslist,columndesc);
							columndesc.put("INVOCATION",invokeMap);
						}
						if(dependentAttribute != null){
							columndesc.put("DEPENDENTATTRIBUTE",dependentAttribute);
						}
					
				}
				columnlist.add(columndesc);
			}
		}
		// The descendant search includes graphs nested at any depth inside the table element.
		NodeList graphnodelist = uitableElement.getElementsByTagName("UI-GRAPH");
		ArrayList graphList = new ArrayList();
		for(int i =0;i<graphnodelist.getLength();i++){
			Node graphnode = graphnodelist.item(i);
			if(graphnode.getNodeType() == Node.ELEMENT_NODE){
				HashMap graphMap;
				Element graphelement = (Element)graphnode;
				graphMap = loadUIGraph(graphelement);	
				graphList.add(graphMap);
			}
		}
		NodeList tactionNodelist = uitableElement.getElementsByTagName("TABLE-ACTION");
		ArrayList tactionList = new ArrayList();
		for(int i =0;i<tactionNodelist.getLength();i++){
			Node tactionNode = tactionNodelist.item(i);
			if(tactionNode.getNodeType() == Node.ELEMENT_NODE){
				HashMap tactionMap;
				Element tactionelement = (Element)tactionNode;
				tactionMap=new HashMap();
				tactionMap.put("ACTION-NAME",tactionelement.getAttribute("Action-Name"));
				tactionMap.put("ACTIONID",tactionelement.getAttribute("Actionid"));
				tactionList.add(tactionMap);
				
			}
		}
			
		uitablemap.put("COLUMNLIST",columnlist);
		uitablemap.put("GRAPHLIST",graphList);	
		uitablemap.put("TABLE-ACTION",tactionList);	
		return uitablemap;
	}

	/**
	 * Returns the live Properties that loadTypeDescription filled and registered.
	 */
	public Properties getTypeDescription() {
		return typedescription;
	}

	/**
	 * Attribute id to the settings of every scalar and table attribute: NAME, ID, DISPLAY, UNIT,
	 * ATYPE, TABLENAME for table attributes, and each XML attribute of its element under its
	 * upper-case name (e.g. CONFIG, RAW, DATATYPE, ARCHIVALTABLE, DATATABLE, TRIMSIZE).
	 */
	public Map getAllAttributes(){
		return allattributesmap;
	}

	/**
	 * Copies the XML attributes of the element into the map under their upper-case names, where
	 * the map holds no value of that name yet.
	 */
	private static void copyAttributes(Element element, Map map){
		NamedNodeMap settings = element.getAttributes();
		for(int i=0;i<settings.getLength();i++){
			// Example: an attribute Archival="YES" is stored as ARCHIVAL=YES unless ARCHIVAL is
			// already present.
			String key = settings.item(i).getNodeName().toUpperCase();
			if(!map.containsKey(key)){
				map.put(key, settings.item(i).getNodeValue());
			}
		}
	}
	/**
	 * For a known id, returns the shared settings map after setting its ATTRIBUTEID. For an
	 * unknown id, creates a stub and records it in uncachedattributesmap. The stub is not added to
	 * allattributesmap, so each lookup of the same unknown id creates a new stub that replaces the
	 * previous one.
	 */
	private HashMap getAttributesMap(String attributeid){
		HashMap stats = (HashMap) allattributesmap.get(attributeid);
		if(stats == null){
			stats = new HashMap();
			stats.put("ATTRIBUTEID",attributeid);
			uncachedattributesmap.put(attributeid,stats);
		}else{
			stats.put("ATTRIBUTEID",attributeid);
		}
		return stats;
		
	}
	/**
	 * Collects the INVOCATION elements into four maps keyed by Orderid: shown value, action id,
	 * tooltip and dependent value. It returns them under fixed keys and sets DISPLAYTYPE on the
	 * column to the kind chosen for the last element. Example: Orderid="1", Text="Start",
	 * Actionid="a1" gives VALUES {1=Start} and ACTIONS {1=a1}.
	 */
	private HashMap getInvocationtagDetails(NodeList invokevalueslist,HashMap columndesc){
		HashMap invoketagDetails = new HashMap();
		HashMap textOrImageValue = new HashMap();	
		HashMap invokeActions = new HashMap();
		HashMap invokeTooltip = new HashMap();
		HashMap dependentValues = new HashMap();
		HashMap dependentImages = new HashMap();	
		String textOrImage = null;
		for(int invokecount=0;invokecount<invokevalueslist.getLength();invokecount++){
			Node invokevaluenode = invokevalueslist.item(invokecount);
			if(invokevaluenode.getNodeType() == Node.ELEMENT_NODE){
				Element invokevalueelement = (Element)invokevaluenode;
				String orderId = invokevalueelement.getAttribute("Orderid"); 
				textOrImage = "Text";
				// A non-empty Image attribute chooses Image. Otherwise the Text attribute is used
				// as the shown value.
				if(invokevalueelement.getAttribute("Image") != null && !invokevalueelement.getAttribute("Image").equals("")){
					textOrImage = "Image";
				}
				textOrImageValue.put(orderId,invokevalueelement.getAttribute(textOrImage));
				invokeTooltip.put(orderId,invokevalueelement.getAttribute("Tooltip"));
				invokeActions.put(orderId,invokevalueelement.getAttribute("Actionid"));
				dependentValues.put(orderId,invokevalueelement.getAttribute("DependentValue"));
				// A DependentImage is keyed by its DependentValue when one is given, and by
				// Orderid otherwise. The DEPENDENTIMAGE key appears only if some element has a
				// DependentImage.
				if(invokevalueelement.getAttribute("DependentImage") != null && !invokevalueelement.getAttribute("DependentImage").equals("")){
					if(invokevalueelement.getAttribute("DependentValue") != null && !invokevalueelement.getAttribute("DependentValue").equals("")){
						dependentImages.put(invokevalueelement.getAttribute("DependentValue"),invokevalueelement.getAttribute("DependentImage"));
					}else{
						dependentImages.put(orderId,invokevalueelement.getAttribute("DependentImage"));
					}	
					invoketagDetails.put("DEPENDENTIMAGE",dependentImages);
				}	
				invoketagDetails.put("VALUES",textOrImageValue);
				invoketagDetails.put("ACTIONS",invokeActions);
				invoketagDetails.put("TOOLTIP",invokeTooltip);
				invoketagDetails.put("DEPENDENTVALUE",dependentValues);
			}
		}
		// Set after the loop, so it reflects only the last element. It stays null when no
		// INVOCATION element was found.
		columndesc.put("DISPLAYTYPE",textOrImage);
		return invoketagDetails;
	}
	/**
	 * Maps each REPLACEVALUES entry's Value to a map holding the replacement (Value) and an
	 * optional ToolTip. From the first entry it chooses image or text and records REPLACETYPE in
	 * details. Example: Value="1" Image="up.gif" followed by Value="0" Image="down.gif" gives
	 * {1={Value=up.gif}, 0={Value=down.gif}} with REPLACETYPE IMAGE.
	 */
	private Properties getReplaceProperties(NodeList replacevalueslist,Node replacevaluenode, HashMap details){
		Properties replaceprops = new Properties();	
		HashMap replaceMap = new HashMap();	
		String replacetype = null;
		Element replacevalueelement = (Element)replacevaluenode;
		String replacevalue = replacevalueelement.getAttribute("Value");
		String image = replacevalueelement.getAttribute("Image");
		String toolTip = replacevalueelement.getAttribute("Tooltip");
		if(toolTip != null && !toolTip.trim().equals("")){
			replaceMap.put("ToolTip",toolTip);
		}
		if(image!= null && !image.trim().equals("")){
			details.put("REPLACETYPE","IMAGE");
			replacetype="Image";
			replaceMap.put("Value",image);
			replaceprops.put(replacevalue,replaceMap);
		}
		
		// When the first entry has both Image and Text, Text is applied second. Text then wins in
		// replaceMap, in REPLACETYPE and in the kind used for the remaining entries.
		String text = replacevalueelement.getAttribute("Text");
		if(text!= null && !text.trim().equals("")){
			details.put("REPLACETYPE","TEXT");
			replacetype="Text"; 
			replaceMap.put("Value",text);
			replaceprops.put(replacevalue,replaceMap);
		}
		// remaining entries use the same kind (Image or Text) as the first one
		for(int rplcount =1;rplcount<replacevalueslist.getLength();rplcount++){
			replaceMap = new HashMap();
			replacevaluenode = replacevalueslist.item(rplcount);
			if(replacevaluenode.getNodeType() == Node.ELEMENT_NODE){
				replacevalueelement = (Element)replacevaluenode;
				replacevalue = replacevalueelement.getAttribute("Value");
				String textorimage = replacevalueelement.getAttribute(replacetype);
					// Later entries take their tooltip the same way as the first, and only when it
					// is non-blank.
					toolTip = replacevalueelement.getAttribute("Tooltip");
					if(toolTip != null && !toolTip.trim().equals("")){
						replaceMap.put("ToolTip",toolTip);
					}
				replaceMap.put("Value",textorimage);
				replaceprops.put(replacevalue,replaceMap);
			}
		}
		return replaceprops;
	}
	
}

/*
 * Pulls operation, service and schema type details out of a WSDL description, working either on a
 * parsed WSDL4J Definition or on the raw DOM Document. The Definition readers return maps keyed by
 * fixed strings such as "OperationName", "SOAPAction", "SOAP URI" and "Binding". The DOM helpers
 * find elements by tag name, falling back to a "wsdl:" or "soap:" prefixed name. getInputMap reads
 * "InputType" and optional "Prefix" entries, which getAllOperations does not put, finds the
 * matching schema node and converts it through convertXSDtoMap. That converter recurses through
 * elements and complex types, and reports type names absent from dataTypesVector as
 * "UserDefinedDataType", which getNodeByName can then look up.
 */
package com.adventnet.appmanager.server.wsm.util;

import com.adventnet.appmanager.logging.AMLog;
import com.ibm.wsdl.BindingOperationImpl;
import com.ibm.wsdl.PortImpl;
import com.ibm.wsdl.ServiceImpl;
import com.ibm.wsdl.extensions.soap.SOAPAddressImpl;
import com.ibm.wsdl.extensions.soap.SOAPBindingImpl;
import com.ibm.wsdl.extensions.soap.SOAPOperationImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.wsdl.Binding;
import javax.wsdl.Definition;
import javax.xml.namespace.QName;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WSDLUtil {

	/**
	 * Local names of the XSD built-in simple types. Any other type local part is recorded as
	 * user-defined by convertNodeToMap, and the check is case-sensitive.
	 */
	public static String[] dataTypes = {"anyURI","base64Binary","boolean","byte","date","dateTime","decimal","double","duration","float",
		"gDay","gMonth","gMonthDay","gYear","gYearMonth","hexBinary","ID","IDREF","IDREFS","int","integer","language","long","Name","NCName",
		"negativeInteger","NMTOKEN","NMTOKENS","nonNegativeInteger","nonPositiveInteger","normalizedString","positiveInteger","QName","short",
		"string","time","token","unsignedByte","unsignedInt","unsignedLong","unsignedShort"};

	/**
	 * Filled once from dataTypes when the class loads, so membership can be tested with
	 * contains(). It is a public static field, so it is shared by every caller.
	 */
	public static Vector<String> dataTypesVector = new Vector<String>();
	static{
		for(String dataType : dataTypes){
			dataTypesVector.add(dataType);
		}
	}
	
	public HashMap<String, HashMap<String, String>> getAllParameters() {
		return null;
	}
	public static ArrayList<HashMap> getAllOperations(Definition defn,QName bindingName){
		ArrayList<HashMap> toReturn = new ArrayList<HashMap>();
		Binding binding = defn.getBinding(bindingName);
		List extElements = binding.getExtensibilityElements();
		if(extElements!=null){
			for(int i=0;i<extElements.size();i++){
				try{
					// The cast works as a type test: a non-SOAP binding element throws
					// ClassCastException into the empty catch and is skipped. Any other
					// ClassCastException inside this block also ends the work for that element.
					SOAPBindingImpl soapbinding = (SOAPBindingImpl) extElements.get(i);
					List<BindingOperationImpl> bindingOperations = binding.getBindingOperations();
					for(BindingOperationImpl bindingOperation:bindingOperations){
						// One map per binding operation, holding the operation name, the
						// SOAPAction only when it is non-empty, and the port type QName.
						HashMap<String,Object> operationInfo = new HashMap<String,Object>();
						operationInfo.put("OperationName", bindingOperation.getName());
						// Extensibility elements that are not SOAPOperationImpl are skipped.
						List extensibilityElements = bindingOperation.getExtensibilityElements();
						for(int j=0;j<extensibilityElements.size();j++){
							if(!(extensibilityElements.get(j) instanceof SOAPOperationImpl)){
								continue;
							}
							SOAPOperationImpl SOAPOperationObject = (SOAPOperationImpl) extensibilityElements.get(j);
							if((SOAPOperationObject.getSoapActionURI()!=null)&&(SOAPOperationObject.getSoapActionURI().length()>0)){
								operationInfo.put("SOAPAction", SOAPOperationObject.getSoapActionURI());
							}
							operationInfo.put("PortType", binding.getPortType().getQName());
							// The map is added once for each soap:operation child, so an operation
							// without one is never returned. The operations are also listed again
							// for each SOAP binding element the binding carries.
							toReturn.add(operationInfo);
						}
					}
				}
				catch(ClassCastException e){
				}
			}
		}
		else{
			// Reached only when the binding's extensibility list is null, not when it is empty.
			AMLog.debug("The WSDL file does not contain a binding element");
		}
		return toReturn;
	}

	public static HashSet<String> getAllMessages(Definition defn){
		HashSet<String> toReturn = null;
		Map messages = defn.getMessages();
		return toReturn;
	}

	public static ArrayList<String> getAllBindings(Document dom){
		ArrayList<String> toReturn = new ArrayList<String>();
		NodeList nodeList = getNodeList(dom,"binding");
		return toReturn;
	}

	/**
	 * Builds a map from each service's local name to a map holding "Name" plus, from its
	 * SOAP-addressed ports, "SOAP URI" and the port's binding QName. When a service has several
	 * SOAP ports, the port visited last wins, because all ports write the same keys.
	 */
	public static HashMap<String,HashMap> getAllServices(Definition defn){
		HashMap<String,HashMap> toReturn = new HashMap<String,HashMap>();
		Map<QName,ServiceImpl> services = defn.getServices();
		Iterator<QName> keys = services.keySet().iterator();
		while(keys.hasNext()){
			HashMap servicesInfo = new HashMap();
			QName key = keys.next();
			ServiceImpl service = services.get(key);
			servicesInfo.put("Name", service.getQName().getLocalPart());
			Map<String,PortImpl> ports = service.getPorts();
			Iterator<String> portKeys = ports.keySet().iterator();
			while(portKeys.hasNext()){
				String portKey = portKeys.next();
				PortImpl portType = ports.get(portKey);
				List extElements = portType.getExtensibilityElements();
				for(Object element:extElements){
					try{
						// A cast used as a type test: address elements that are not
						// SOAPAddressImpl fall into the catch and add nothing.
						SOAPAddressImpl soapAddress = (SOAPAddressImpl) element;
						servicesInfo.put("SOAP URI", soapAddress.getLocationURI());
						servicesInfo.put("Binding", portType.getBinding().getQName());
					}
					catch(ClassCastException e){
						//Do nothing
					}
				}
			}
			// Keyed by local part only, so two services with the same local name in different
			// namespaces overwrite each other.
			toReturn.put(service.getQName().getLocalPart(), servicesInfo);
		}
		return toReturn;
	}

	public static ArrayList<String> getAllPortType(Document dom){
		ArrayList<String> toReturn = new ArrayList<String>();
		NodeList nodeList = getNodeList(dom,"portType");
		return toReturn;
	}

	/**
	 * Tries the exact tag name first, and only if nothing matches tries the "wsdl:" form. For
	 * example, "portType" finds wsdl:portType in a document that uses that prefix. Any other
	 * prefix is not found.
	 */
	public static NodeList getNodeList(Document dom,String element){
		NodeList nodelists = dom.getElementsByTagName(element);
		if(nodelists.getLength()==0){
			nodelists = dom.getElementsByTagName("wsdl:"+element);
		}
		return nodelists;
	}
	
	/**
	 * Same lookup as getNodeList, but the fallback prefix is "soap:".
	 */
	public static NodeList getSOAPNodeList(Document dom,String element){
		NodeList nodelists = dom.getElementsByTagName(element);
		if(nodelists.getLength()==0){
			nodelists = dom.getElementsByTagName("soap:"+element);
		}
		return nodelists;
	}

	/**
	 * Collects the value of every attribute of every node, whatever the attribute's name. Equal
	 * values collapse in the set and document order is lost.
	 */
	public static HashSet<String> getNodeValues(NodeList nodeList){
		HashSet<String> toReturn = new HashSet<String>();
		for(int i=0;i<nodeList.getLength();i++){
			Node node = nodeList.item(i);
			NamedNodeMap attributes = node.getAttributes();
			for(int j=0;j<attributes.getLength();j++){
				Node attributeNode = attributes.item(j);
				toReturn.add(attributeNode.getNodeValue());
			}
		}
		return toReturn;
	}
	
	public static HashMap<String,String> getMessageDetails(Document dom,String operation){
		HashMap<String,String> toReturn = new HashMap<String,String>();
		NodeList operationNodeList = getNodeList(dom,"operation");
		for(int i=0;i<operationNodeList.getLength();i++){
			Node operationNode = operationNodeList.item(i);
			NamedNodeMap attributes = operationNode.getAttributes();
			for(int j=0;j<attributes.getLength();j++){
				Node attributeNode = attributes.item(j);
				if(attributeNode.getNodeName().equalsIgnoreCase("name") && attributeNode.getNodeValue().equals(operation)){
					NodeList nodes = operationNode.getChildNodes();
					for(int k=0;k<nodes.getLength();k++){
						Node messageNode = nodes.item(k);
						if(messageNode.getNodeType()!=Node.ELEMENT_NODE){
							continue;
						}
						NamedNodeMap messageAttributeNodes = messageNode.getAttributes();
						for(int l=0;l<messageAttributeNodes.getLength();l++){
							Node messageAttributeNode = messageAttributeNodes.item(l);
							String input = messageAttributeNode.getNodeValue();
							if(input.indexOf(":")!=-1){
								input = input.split(":")[1];
							}
					}
				}
			}
		}
		}
		return toReturn;
	}
	
	/**
	 * Scans element nodes and then complexType nodes, qualified as "<Prefix>:element" when a
	 * prefix is given, for a name attribute equal to InputType. If both kinds share the name, the
	 * element, scanned first, is the one converted. The result is stored under "Input" in the map
	 * passed in, and that same map is returned. "Input" is an empty map when nothing matches,
	 * including when InputType is null.
	 */
	public static HashMap getInputMap(HashMap operation,Document dom){
		HashMap toReturn = new HashMap();
		String operationName = (String) operation.get("OperationName");
		String inputType = (String) operation.get("InputType");
		String prefix = (String) operation.get("Prefix");
		ArrayList<String> nodeLists = new ArrayList<String>();
		ArrayList<NodeList> allMainNodeLists = new ArrayList<NodeList>();
		if(prefix !=null){
			allMainNodeLists.add(dom.getElementsByTagName(prefix+":element"));
			allMainNodeLists.add(dom.getElementsByTagName(prefix+":complexType"));
		}
		else{
			allMainNodeLists.add(dom.getElementsByTagName("element"));
			allMainNodeLists.add(dom.getElementsByTagName("complexType"));
		}
			for(NodeList nodeList:allMainNodeLists){
				for(int i=0;i<nodeList.getLength();i++){
					Node node = nodeList.item(i);
					NamedNodeMap attributes = node.getAttributes();
					for(int j=0;j<attributes.getLength();j++){
						if(attributes.item(j).getNodeName().equals("name") && attributes.item(j).getNodeValue().equals(inputType)){
							// Guards against converting a second node with the same name, so the
							// first match in scan order wins.
							if(!nodeLists.contains(inputType)){
								nodeLists.add(inputType);
								toReturn = convertXSDtoMap(node);
							}
						}
					}
				}
			}
		operation.put("Input", toReturn);
		return operation;
	}
	
	private static HashMap convertComplexNodeToMap(Node node) {
		return null;
		
	}
	/**
	 * Dispatches on a substring of the node name, so prefixed names such as "xsd:complexType"
	 * still match. simpleType is tested first. Any other name, such as annotation or sequence,
	 * yields an empty map.
	 */
	public static HashMap convertXSDtoMap(Node node){
		HashMap toReturn = new HashMap();
		if(node.getNodeName().contains("simpleType")){
			toReturn = parseSimpleType(node);
		}
		else if(node.getNodeName().contains("element")){
			toReturn = convertElementNodeToMap(node);
		}
		else if(node.getNodeName().contains("complexType")){
			toReturn = convertNodeToMap(node);
		}
		return toReturn;

	}
	/**
	 * Walks two levels: the element children of the complex type, for example a sequence, and then
	 * their element children. Each leaf becomes an attribute map stored under its name attribute.
	 * For example, a leaf with name="city" and type="tns:Address" is stored as "city" ->
	 * {name=city, type=Address}, and "Address" is added to the user-defined set.
	 */
	public static HashMap convertNodeToMap(Node node){
		NodeList sequenceNodeLists = node.getChildNodes();
		HashMap typeInfo = new HashMap();
		HashSet<String> userDefinedDataType = new HashSet<String>();
		for(int j=0;j<sequenceNodeLists.getLength();j++){
			Node sequenceNode = sequenceNodeLists.item(j);
			if(sequenceNode.getNodeType()==Node.ELEMENT_NODE){
				NodeList simpleElementNodes = sequenceNode.getChildNodes();
				for(int k=0;k<simpleElementNodes.getLength();k++){
					Node simpleElementNode = simpleElementNodes.item(k);
					if(simpleElementNode.getNodeType()==Node.ELEMENT_NODE){
						NamedNodeMap attributes = simpleElementNode.getAttributes();
						String name = null;
						HashMap<String,String> inputInfo = new HashMap<String,String>();
						for(int l=0;l<attributes.getLength();l++){
							Node finalNode = attributes.item(l);
							// A type without a colon skips this branch and is stored unchanged,
							// without the built-in check. split keeps only the text between the
							// first and second colon.
							if(finalNode.getNodeName().equalsIgnoreCase("type")&&(finalNode.getNodeValue().indexOf(":")!=-1)){
								String type = finalNode.getNodeValue().split(":")[1];
								if(!dataTypesVector.contains(type)){
									userDefinedDataType.add(type);
								}
								inputInfo.put(finalNode.getNodeName(), type);
							}
							else if(finalNode.getNodeName().equalsIgnoreCase("name")){
								name = finalNode.getNodeValue();
								inputInfo.put(finalNode.getNodeName(), finalNode.getNodeValue());
							}
							else{
								inputInfo.put(finalNode.getNodeName(), finalNode.getNodeValue());
							}
						}
						// The same set object is shared across all leaves, so types added by later
						// leaves also show up in the stored entry.
						if(userDefinedDataType.size()>0){
							typeInfo.put("UserDefinedDataType", userDefinedDataType);
						}
						// Leaves with the same name overwrite each other, and a leaf without a
						// name attribute is stored under a null key.
						typeInfo.put(name, inputInfo);
					}
				}
			}
		}
		return typeInfo;
	}
	/**
	 * Converts each element child and merges the results. Keys from later children, including
	 * "UserDefinedDataType", replace those from earlier ones.
	 */
	public static HashMap<String,HashMap<String,String>> convertElementNodeToMap(Node node){
		HashMap<String,HashMap<String,String>> typeInfo = new HashMap<String,HashMap<String,String>>();
		NodeList childNodes = node.getChildNodes();
		for(int i=0;i<childNodes.getLength();i++){
			Node elementNode = childNodes.item(i);
			if(elementNode.getNodeType()==Node.ELEMENT_NODE){
					typeInfo.putAll(convertXSDtoMap(elementNode));
			}
		}
		return typeInfo;
	}
	private static HashMap parseSimpleType(Node node){
		HashMap typeInfo = new HashMap();
		NodeList childNodes = node.getChildNodes();
		for(int i=0;i<childNodes.getLength();i++){
			childNodes.item(i);
		}
		return typeInfo;
	}
	
	/**
	 * Searches only the direct children of "<prefix>:schema" elements, matching the name attribute
	 * without regard to case. Returns the first match in document order, or null. A null prefix
	 * searches for "null:schema".
	 */
	public static Node getNodeByName(String userDefinedDataType,String prefix,Document dom){
		NodeList xsdNodes = dom.getElementsByTagName(prefix+":schema");
		for(int i=0;i<xsdNodes.getLength();i++){
			Node node = xsdNodes.item(i);
			NodeList schemaChildNodes = node.getChildNodes();
			for(int j=0;j<schemaChildNodes.getLength();j++){
				Node childNode = schemaChildNodes.item(j);
				if(childNode.getNodeType()==Node.ELEMENT_NODE){
					NamedNodeMap attributes = childNode.getAttributes();
					for(int k=0;k<attributes.getLength();k++){
						Node nodeAttributes = attributes.item(k);
						if(nodeAttributes.getNodeName().equalsIgnoreCase("name") && nodeAttributes.getNodeValue().equalsIgnoreCase(userDefinedDataType)){
							return childNode;
						}
					}
				}
			}
		}
		return null;
	}
}

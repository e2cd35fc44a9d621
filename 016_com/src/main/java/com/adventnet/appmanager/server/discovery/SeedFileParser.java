/*
 * Reads and edits the XML seed file in the users directory's conf folder. The file lists single
 * hosts as ip elements inside TO_DISCOVERIP and networks as net elements inside TO_DISCOVER. Every
 * method first parses the whole file again through read, using a validating parser. The write
 * methods change the DOM and overwrite the file, with its doctype pointing at "seed.file.dtd". The
 * getters turn ip and net attributes into Hashtables, Properties and lists. The write methods are
 * synchronized on the instance; the getters are not. If read fails, write methods do nothing and
 * getters return empty collections.
 */
package com.adventnet.appmanager.server.discovery;

import com.adventnet.nms.extranet.utils.server.SAXErrorHandler;
import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.crimson.parser.Resolver;
import org.apache.crimson.tree.XmlDocument;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SeedFileParser {

    /**
     * The path is fixed when the parser is created, from PureUtils.usersDir.
     */
    private String xmlName = PureUtils.usersDir + File.separator + "conf" + File.separator + "seed.file";

    /**
     * Appends a new TO_DISCOVERIP block holding one ip element, with community "public" and agent
     * port 161 fixed. Existing entries are not checked, so writing the same address twice leaves
     * two entries.
     */
    public synchronized void write(String ipAddress, String netmask){

        XmlDocument xmlDoc = read();
        if(xmlDoc == null){
            return;
        }
        try{
            Element seed=xmlDoc.getDocumentElement();
            seed.normalize();
            Element toDiscover = xmlDoc.createElement("TO_DISCOVERIP");
            Element ip = xmlDoc.createElement("ip");
            ip.setAttribute("NODE_ID", ipAddress);
            ip.setAttribute("NETMASK", netmask);
            ip.setAttribute("COMMUNITY", "public");
            ip.setAttribute("SNMPAGENTPORT", "161");
            toDiscover.appendChild(ip);
            seed.appendChild(toDiscover);
            // The saved file names its DTD, so the next read, which validates, can check it.
            xmlDoc.setDoctype(null ,"seed.file.dtd" ,null);
            // Opening the stream truncates the file, and the whole document is written back. The
            // stream is closed in finally even when writing fails.
            FileOutputStream out = new FileOutputStream(xmlName);
            try{
                xmlDoc.write(out);
            } finally{
                out.close();
            }
        } catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Appends one new TO_DISCOVER block with a net element per entry. Earlier TO_DISCOVER blocks
     * are kept; removeNet clears them.
     */
    public synchronized void writeNet(Vector networkConfig){

        XmlDocument xmlDoc = read();
        if(xmlDoc == null || networkConfig == null){
            return;
        }
        try{
            Element seed=xmlDoc.getDocumentElement();
            seed.normalize();
            Element toDiscover = xmlDoc.createElement("TO_DISCOVER");
            Enumeration en = networkConfig.elements();
            while(en.hasMoreElements()){
                Element net = xmlDoc.createElement("net");
                Properties netProps = (Properties)en.nextElement();
                if (netProps != null) {
                    String networkIP =  netProps.getProperty("NETWORK_ADDR");
                    String netmask = netProps.getProperty("SUBNET_MASK");
                    String startIP = netProps.getProperty("START_IP","0.0.0.0");
                    String endIP = netProps.getProperty("END_IP","0.0.0.0");
                    // Entries lacking an address or a mask are skipped, but the block is appended
                    // even when it ends up empty.
                    if (networkIP != null && netmask != null) {
                        if(startIP != null && endIP != null){
                                net.setAttribute("NETWORK_ID", networkIP);
                                net.setAttribute("NETMASK", netmask);
                                net.setAttribute("START_IP", startIP);
                                net.setAttribute("END_IP", endIP);
                        }else{
                                net.setAttribute("NETWORK_ID", networkIP);
                                net.setAttribute("NETMASK", netmask);
                        }
                        toDiscover.appendChild(net);
                    }
                }
            }
            seed.appendChild(toDiscover);
            xmlDoc.setDoctype(null ,"seed.file.dtd" ,null);
            FileOutputStream out = new FileOutputStream(xmlName);
            try{
                xmlDoc.write(out);
            } finally{
                out.close();
            }
        } catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Removes the parent of the first ip element whose NODE_ID equals ipAddress, which drops its
     * whole wrapper block. ip elements with fewer than two attributes are ignored. If the wrapper
     * is not a direct child of the root, removeChild throws and the catch is reached before the
     * file is written. When nothing matches, the file is still rewritten unchanged.
     */
    public synchronized void removeIp(String ipAddress){
        XmlDocument xmlDoc = read();
        if(xmlDoc == null){
            return;
        }
        try{
            Element seed = xmlDoc.getDocumentElement();
            seed.normalize();
            NodeList ips = seed.getElementsByTagName("ip");
            int ip_count = ips.getLength();
            Hashtable nodeProps = new Hashtable();
            for(int i=0;i<ip_count;i++){
                Node ip = ips.item(i);
                NamedNodeMap attributes = ip.getAttributes();
                if(attributes.getLength() > 1){
                    Node ip_node = attributes.getNamedItem("NODE_ID");
                    if(ip_node != null && ip_node.getNodeValue().equals(ipAddress) ){
                        Node parentToIp = ip.getParentNode();
                        seed.removeChild(parentToIp);
                        break;
                    }
                }
            }
            xmlDoc.setDoctype(null ,"seed.file.dtd" ,null);
            FileOutputStream out = new FileOutputStream(xmlName);
            try{
                xmlDoc.write(out);
            } finally{
                out.close();
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Iterates backwards because getElementsByTagName returns a live list that shrinks as nodes
     * are removed; a forward loop would skip every other block.
     */
    public synchronized void removeNet(){
        XmlDocument xmlDoc = read();
        if(xmlDoc == null){
            return;
        }
        try{
            Element seed = xmlDoc.getDocumentElement();
            seed.normalize();
            NodeList to_discovers = seed.getElementsByTagName("TO_DISCOVER");
            for(int i=to_discovers.getLength()-1;i>=0;i--){
                Node to_discover = to_discovers.item(i);
                if( to_discover != null){
                    seed.removeChild(to_discover);
                }
            }
            xmlDoc.setDoctype(null ,"seed.file.dtd" ,null);
            FileOutputStream out = new FileOutputStream(xmlName);
            try{
                xmlDoc.write(out);
            } finally{
                out.close();
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Maps each NODE_ID to Properties holding its NETMASK. Elements with fewer than two
     * attributes, or without either attribute, are left out. A repeated NODE_ID keeps the last one
     * in file order.
     */
    public Hashtable getInNodes(){
        XmlDocument xmlDoc = read();
        if(xmlDoc == null){
            return new Hashtable();
        }
        Element seed = xmlDoc.getDocumentElement();
        seed.normalize();
        NodeList ips = seed.getElementsByTagName("ip");
        int ip_count = ips.getLength();
        Hashtable nodeProps = new Hashtable();
        for(int i=0;i<ip_count;i++){
            Node ip = ips.item(i);
            NamedNodeMap attributes = ip.getAttributes();
            if(attributes.getLength() > 1){
                Node ip_node = attributes.getNamedItem("NODE_ID");
                Node mask_node = attributes.getNamedItem("NETMASK");
                if(ip_node != null && mask_node != null){
                    Properties mask_props = new Properties();
                    mask_props.put("NETMASK",mask_node.getNodeValue());
                    nodeProps.put(ip_node.getNodeValue(),mask_props);
                }
            }
        }
        return nodeProps;
    }

    public Hashtable getNets(){
        XmlDocument xmlDoc = read();
        Hashtable dataTable = new Hashtable();
        if(xmlDoc == null){
            return new Hashtable();
        }
        Element seed = xmlDoc.getDocumentElement();
        seed.normalize();
        NodeList nets = seed.getElementsByTagName("net");
        if(nets.getLength() > 0){
            ArrayList netArray = new ArrayList();
            int nets_count = nets.getLength();
			for(int i=0;i<nets_count;i++){
                Node net = nets.item(i);
                NamedNodeMap netAtts = net.getAttributes();
				Properties props = new Properties();
                if(netAtts.getLength() > 1){
					Node to_discover_net = netAtts.getNamedItem("NETWORK_ID");
					String net_ip = to_discover_net.getNodeValue()!=null?to_discover_net.getNodeValue().trim():null;
					if(net_ip != null){
						Node netmask = netAtts.getNamedItem("NETMASK");
						String netm = netmask.getNodeValue() != null?netmask.getNodeValue().trim():"255.255.255.0";
						Node startIP = netAtts.getNamedItem("START_IP");
						String start = startIP != null && startIP.getNodeValue() != null?startIP.getNodeValue().trim():"0.0.0.0";
						Node endIP = netAtts.getNamedItem("END_IP");
						String end = endIP != null && endIP.getNodeValue() != null?endIP.getNodeValue().trim():"0.0.0.0";
						props.setProperty("NETWORK_ADDR",net_ip);
						props.setProperty("SUBNET_MASK",netm);
						props.setProperty("START_IP",start);
						props.setProperty("END_IP",end);
						netArray.add(props);
					}
				}
			}
			dataTable.put("NET_DATA",netArray);
        }
        return dataTable;
    }

    /**
     * Returns the NETMASK of each net with at least one attribute, in file order with duplicates
     * kept. With no net elements, the list is empty.
     */
    public ArrayList getNetmasks(){
        XmlDocument xmlDoc = read();
        if(xmlDoc == null){
            return new ArrayList();
        }
        Element seed = xmlDoc.getDocumentElement();
        seed.normalize();
        NodeList nets = seed.getElementsByTagName("net");
	if(nets.getLength() > 0){
		ArrayList netArray = new ArrayList();
		int nets_count = nets.getLength();
		for(int i=0;i<nets_count;i++){
			Node net = nets.item(i);
			NamedNodeMap netAtts = net.getAttributes();
			if(netAtts.getLength() > 0){
				Node to_discover_net = netAtts.getNamedItem("NETMASK");
				netArray.add(to_discover_net.getNodeValue());
			}
                }
                return netArray;
        }
	return new ArrayList();
    }

    /**
     * Parses with the Crimson JAXP factory in validating mode, sending problems to
     * SAXErrorHandler. Any exception is printed and null is returned, which every caller treats as
     * nothing to do.
     */
    private XmlDocument read() {

        if(xmlName == null){
            return null;
        }
        File xml = new File(xmlName);
        XmlDocument xmlDoc = null;
        StringBuffer sbuf = new StringBuffer();

        try {

            InputSource source = Resolver.createInputSource(xml);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance("org.apache.crimson.jaxp.DocumentBuilderFactoryImpl", null);
            dbf.setValidating(true);
            DocumentBuilder builder = dbf.newDocumentBuilder();
            builder.setErrorHandler(new SAXErrorHandler());
            // The cast relies on the Crimson builder. The writers need XmlDocument for setDoctype
            // and write.
            xmlDoc = (XmlDocument)builder.parse(source);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return xmlDoc;
    }
}

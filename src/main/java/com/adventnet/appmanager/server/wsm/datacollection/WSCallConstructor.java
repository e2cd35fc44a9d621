package com.adventnet.appmanager.server.wsm.datacollection;

import com.adventnet.appmanager.logging.AMLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.wsdl.Definition;
import javax.wsdl.Operation;
import javax.wsdl.OperationType;
import javax.wsdl.Port;
import javax.xml.namespace.QName;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.wsdl.gen.Parser;

/**
 * Builds the calls of one monitored web service from its WSDL. prefix (host_port_resourceid)
 * names the monitor in the logs; serviceName picks the WSDL service (the first one when it is
 * empty or not found) and packageName is the Java package of the service's types.
 * createCallObject reads the WSDL; getCallObject then gives a call of one operation, sent to the
 * endpoint given (the WSDL's address when empty) with the user name and password given.
 */
public class WSCallConstructor {

    private final String prefix;
    private final String serviceName;
    private final String packageName;

    private Service service = null;
    private QName portName = null;
    private String endpoint = null;
    private String username = null;
    private String password = null;
    private final Map<String, OperationType> operationTypes = new HashMap<String, OperationType>();

    public WSCallConstructor(String prefix, String serviceName, String packageName) {
        this.prefix = prefix;
        this.serviceName = serviceName;
        this.packageName = packageName;
    }

    /**
     * Reads the WSDL (with the user name and password when it is protected) and keeps its
     * service, port and the type of each operation.
     */
    public void createCallObject(String wsdl, String endpoint, String username, String password) throws Exception {
        this.endpoint = endpoint;
        this.username = username;
        this.password = password;
        Parser parser = new Parser();
        parser.setQuiet(true);
        if (username != null && username.trim().length() > 0) {
            parser.setUsername(username);
            parser.setPassword(password);
        }
        parser.run(wsdl);
        Definition def = parser.getCurrentDefinition();
        javax.wsdl.Service wsdlService = null;
        if (serviceName != null && serviceName.trim().length() > 0) {
            wsdlService = def.getService(new QName(def.getTargetNamespace(), serviceName.trim()));
        }
        if (wsdlService == null) {
            Iterator it = def.getServices().values().iterator();
            if (it.hasNext()) {
                wsdlService = (javax.wsdl.Service) it.next();
            }
        }
        if (wsdlService == null) {
            throw new Exception("No service in WSDL " + wsdl);
        }
        Port port = null;
        for (Iterator it = wsdlService.getPorts().values().iterator(); it.hasNext() && port == null;) {
            port = (Port) it.next();
        }
        if (port == null) {
            throw new Exception("No port for service " + wsdlService.getQName() + " in WSDL " + wsdl);
        }
        portName = new QName(wsdlService.getQName().getNamespaceURI(), port.getName());
        operationTypes.clear();
        List operations = port.getBinding().getPortType().getOperations();
        for (int i = 0; i < operations.size(); i++) {
            Operation op = (Operation) operations.get(i);
            operationTypes.put(op.getName(), op.getStyle());
        }
        service = new Service(parser, wsdlService.getQName());
        AMLog.debug("WSCallConstructor : " + prefix + " read service " + wsdlService.getQName() + " with " + operationTypes.size() + " operations");
    }

    /**
     * A new call of the operation, or null when the WSDL was not read or has no such operation.
     */
    public Call getCallObject(String methodName) {
        if (service == null || !operationTypes.containsKey(methodName)) {
            return null;
        }
        try {
            Call call = (Call) service.createCall(portName, methodName);
            if (endpoint != null && endpoint.trim().length() > 0) {
                call.setTargetEndpointAddress(endpoint.trim());
            }
            if (username != null && username.trim().length() > 0) {
                call.setUsername(username);
                call.setPassword(password);
            }
            return call;
        } catch (Exception ex) {
            AMLog.debug("WSCallConstructor : " + prefix + " unable to form call object for " + methodName + " : " + ex.getMessage());
            return null;
        }
    }

    /**
     * REQUEST_RESPONSE, ONE_WAY, SOLICIT_RESPONSE or NOTIFICATION as the WSDL declares the
     * operation; null when it is unknown.
     */
    public OperationType getOperationType(String methodName) {
        return operationTypes.get(methodName);
    }
}

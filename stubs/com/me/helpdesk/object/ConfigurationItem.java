// Stand-in for the help desk connector library (ticket and CMDB client of the help desks, ServiceNow among them): a configuration item (CI) to add, update or delete.
package com.me.helpdesk.object;

import com.me.helpdesk.constants.HelpDeskConstants;

import java.util.LinkedHashMap;
import java.util.Map;

public class ConfigurationItem {

    private String ciName;
    private String ciType;
    private HelpDeskConstants.Operation operation;
    private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();
    private Map<String, String> mandatoryFields = new LinkedHashMap<String, String>();
    private Map<String, String> fields = new LinkedHashMap<String, String>();
    private Map<String, Map<String, String>> mandatoryMultiValuedFields = new LinkedHashMap<String, Map<String, String>>();
    private Map<String, Map<String, String>> multiValuedFields = new LinkedHashMap<String, Map<String, String>>();

    public ConfigurationItem(String ciName, String ciType, HelpDeskConstants.Operation operation) {
        this.ciName = ciName;
        this.ciType = ciType;
        this.operation = operation;
    }

    public String getCiName() {
        return ciName;
    }

    public void setCiName(String ciName) {
        this.ciName = ciName;
    }

    public String getCiType() {
        return ciType;
    }

    public HelpDeskConstants.Operation getOperation() {
        return operation;
    }

    public void setOperation(HelpDeskConstants.Operation operation) {
        this.operation = operation;
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    public Map<String, String> getMandatoryFields() {
        return mandatoryFields;
    }

    public void setMandatoryFields(Map<String, String> mandatoryFields) {
        this.mandatoryFields = mandatoryFields;
    }

    public void addMandatoryField(String name, String value) {
        mandatoryFields.put(name, value);
    }

    public Map<String, String> getFields() {
        return fields;
    }

    public void setFields(Map<String, String> fields) {
        this.fields = fields;
    }

    public void addField(String name, String value) {
        fields.put(name, value);
    }

    public Map<String, Map<String, String>> getMandatorymultiValuedFields() {
        return mandatoryMultiValuedFields;
    }

    public void setMandatorymultiValuedFields(Map<String, Map<String, String>> values) {
        this.mandatoryMultiValuedFields = values;
    }

    public Map<String, Map<String, String>> getmultiValuedFields() {
        return multiValuedFields;
    }

    public void setmultiValuedFields(Map<String, Map<String, String>> values) {
        this.multiValuedFields = values;
    }

    @Override
    public String toString() {
        return "ConfigurationItem[" + ciName + ", " + ciType + ", " + operation + ", " + attributes + "]"; // No I18N
    }
}

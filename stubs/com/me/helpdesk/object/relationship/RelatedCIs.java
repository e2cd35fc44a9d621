// Stand-in for the help desk connector library (ticket and CMDB client of the help desks, ServiceNow among them): the related CIs of one CI type in a relationship.
package com.me.helpdesk.object.relationship;

import java.util.LinkedHashMap;
import java.util.Map;

public class RelatedCIs {

    private final String ciType;
    private final Map<String, Map<String, String>> relatedCIs = new LinkedHashMap<String, Map<String, String>>();

    public RelatedCIs(String ciType) {
        this.ciType = ciType;
    }

    public String getCiType() {
        return ciType;
    }

    /**
     * @param attributes attributes of the relation to that CI, or null
     */
    public void addRelatedCI(String ciName, Map<String, String> attributes) {
        relatedCIs.put(ciName, attributes);
    }

    public Map<String, Map<String, String>> getRelatedCIs() {
        return relatedCIs;
    }
}

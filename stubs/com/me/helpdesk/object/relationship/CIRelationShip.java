// Stand-in for the help desk connector library (ticket and CMDB client of the help desks, ServiceNow among them): the relationships of one CI to others, by CI type.
package com.me.helpdesk.object.relationship;

import com.me.helpdesk.constants.HelpDeskConstants;

import java.util.LinkedHashMap;
import java.util.Map;

public class CIRelationShip {

    private final String ciName;
    private final String relationShipType;
    private final HelpDeskConstants.Operation operation;
    private final Map<String, RelatedCIs> relatedCIs = new LinkedHashMap<String, RelatedCIs>();

    public CIRelationShip(String ciName, String relationShipType, HelpDeskConstants.Operation operation) {
        this.ciName = ciName;
        this.relationShipType = relationShipType;
        this.operation = operation;
    }

    public String getCiName() {
        return ciName;
    }

    public String getRelationShipType() {
        return relationShipType;
    }

    public HelpDeskConstants.Operation getOperation() {
        return operation;
    }

    public RelatedCIs getRelatedCIs(String ciType) {
        return relatedCIs.get(ciType);
    }

    public void setRelatedCIs(String ciType, RelatedCIs cis) {
        relatedCIs.put(ciType, cis);
    }

    public Map<String, RelatedCIs> getAllRelatedCIs() {
        return relatedCIs;
    }
}

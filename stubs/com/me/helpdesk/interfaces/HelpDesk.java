// Stand-in for the help desk connector library (ticket and CMDB client of the help desks, ServiceNow among them): the operations on the help desk.
package com.me.helpdesk.interfaces;

import com.me.helpdesk.exception.HelpDeskException;
import com.me.helpdesk.factory.HelpDeskFactory;
import com.me.helpdesk.object.AdminOperationObject;
import com.me.helpdesk.object.ConfigurationItemComposite;
import com.me.helpdesk.object.ConfigurationItemType;
import com.me.helpdesk.object.Ticket;
import com.me.helpdesk.object.relationship.CIRelationShip;
import com.me.helpdesk.response.HelpDeskResponse;

public interface HelpDesk {

    HelpDeskResponse addCI(ConfigurationItemComposite ciComposite) throws HelpDeskException;

    HelpDeskResponse deleteCI(ConfigurationItemComposite ciComposite) throws HelpDeskException;

    HelpDeskResponse addCIType(ConfigurationItemType ciType) throws HelpDeskException;

    HelpDeskResponse addCIRelationShip(CIRelationShip relationShip) throws HelpDeskException;

    HelpDeskResponse deleteCIRelationShip(CIRelationShip relationShip) throws HelpDeskException;

    HelpDeskResponse addTicket(Ticket ticket) throws HelpDeskException;

    HelpDeskResponse getAdminOperationResponse(AdminOperationObject operation) throws HelpDeskException;

    HelpDeskFactory getHelpDeskFactory();
}

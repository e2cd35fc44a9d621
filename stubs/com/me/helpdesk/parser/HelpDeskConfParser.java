// Stand-in for the help desk connector library (ticket and CMDB client of the help desks, ServiceNow among them): gives the help desk of the integration set up (the CMDB XML
// of the system property cmdb.xml.path). This stand-in has no connector: every operation answers
// 503 with no records, so the server runs on as with an unreachable help desk.
package com.me.helpdesk.parser;

import com.me.helpdesk.exception.HelpDeskException;
import com.me.helpdesk.factory.HelpDeskFactory;
import com.me.helpdesk.interfaces.HelpDesk;
import com.me.helpdesk.object.AdminOperationObject;
import com.me.helpdesk.object.ConfigurationItemComposite;
import com.me.helpdesk.object.ConfigurationItemType;
import com.me.helpdesk.object.Ticket;
import com.me.helpdesk.object.relationship.CIRelationShip;
import com.me.helpdesk.response.HelpDeskResponse;

public class HelpDeskConfParser {

    static final int NOT_AVAILABLE = 503;
    static final String NOT_AVAILABLE_MESSAGE = "No help desk connector in this build"; // No I18N

    private static final HelpDesk HELP_DESK = new HelpDesk() {
        private final HelpDeskFactory factory = new HelpDeskFactory();

        private HelpDeskResponse notAvailable() {
            return new HelpDeskResponse(NOT_AVAILABLE, NOT_AVAILABLE_MESSAGE, null);
        }

        @Override
        public HelpDeskResponse addCI(ConfigurationItemComposite ciComposite) {
            return notAvailable();
        }

        @Override
        public HelpDeskResponse deleteCI(ConfigurationItemComposite ciComposite) {
            return notAvailable();
        }

        @Override
        public HelpDeskResponse addCIType(ConfigurationItemType ciType) {
            return notAvailable();
        }

        @Override
        public HelpDeskResponse addCIRelationShip(CIRelationShip relationShip) {
            return notAvailable();
        }

        @Override
        public HelpDeskResponse deleteCIRelationShip(CIRelationShip relationShip) {
            return notAvailable();
        }

        @Override
        public HelpDeskResponse addTicket(Ticket ticket) {
            return notAvailable();
        }

        @Override
        public HelpDeskResponse getAdminOperationResponse(AdminOperationObject operation) {
            return notAvailable();
        }

        @Override
        public HelpDeskFactory getHelpDeskFactory() {
            return factory;
        }
    };

    private HelpDeskConfParser() {
    }

    public static HelpDesk getHelpDesk() throws HelpDeskException {
        return HELP_DESK;
    }
}

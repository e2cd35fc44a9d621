// Stand-in for the help desk connector library (ticket and CMDB client of the help desks, ServiceNow among them): the ticketing settings of the integration.
package com.me.helpdesk.object;

public class TicketSettings {

    public enum UpdateTicketPolicy {
        UPDATE_NOTES
    }

    public enum ReOpenTicketPolicy {
        NEW_TICKET
    }

    public enum CloseTicketPolicy {
        UPDATE_NOTES
    }

    public enum AlarmAfterClearTicketPolicy {
        UPDATE_NOTES
    }

    private boolean ticketingEnabled;
    private boolean readonlyTicket;
    private boolean ticketLinkToBeShown;
    private boolean notesToBeAddedForTicket;
    private boolean dynamicTicketingUsingAction;
    private boolean dynamicTicketingUsingForm;
    private boolean updateTicketForchangeInStatusAlone;

    public boolean isTicketingEnabled() {
        return ticketingEnabled;
    }

    public void setTicketingEnabled(boolean value) {
        this.ticketingEnabled = value;
    }

    public boolean isReadonlyTicket() {
        return readonlyTicket;
    }

    public void setReadonlyTicket(boolean value) {
        this.readonlyTicket = value;
    }

    public boolean isTicketLinkToBeShown() {
        return ticketLinkToBeShown;
    }

    public void setTicketLinkToBeShown(boolean value) {
        this.ticketLinkToBeShown = value;
    }

    public boolean isNotesToBeAddedForTicket() {
        return notesToBeAddedForTicket;
    }

    public void setNotesToBeAddedForTicket(boolean value) {
        this.notesToBeAddedForTicket = value;
    }

    public boolean isDynamicTicketingUsingAction() {
        return dynamicTicketingUsingAction;
    }

    public void setDynamicTicketingUsingAction(boolean value) {
        this.dynamicTicketingUsingAction = value;
    }

    public boolean isDynamicTicketingUsingForm() {
        return dynamicTicketingUsingForm;
    }

    public void setDynamicTicketingUsingForm(boolean value) {
        this.dynamicTicketingUsingForm = value;
    }

    public boolean isUpdateTicketForchangeInStatusAlone() {
        return updateTicketForchangeInStatusAlone;
    }

    public void setUpdateTicketForchangeInStatusAlone(boolean value) {
        this.updateTicketForchangeInStatusAlone = value;
    }

    @Override
    public String toString() {
        return "TicketSettings[enabled=" + ticketingEnabled + ", readonly=" + readonlyTicket + ", link=" + ticketLinkToBeShown // No I18N
                + ", notes=" + notesToBeAddedForTicket + ", dynamicAction=" + dynamicTicketingUsingAction + ", dynamicForm=" // No I18N
                + dynamicTicketingUsingForm + ", statusAlone=" + updateTicketForchangeInStatusAlone + "]"; // No I18N
    }
}

package com.adventnet.appmanager.struts.form;

import org.apache.struts.action.ActionForm;

/** The form bean of the monitor pages; the request's parameters carry the values. */
public class AMActionForm extends ActionForm {
}

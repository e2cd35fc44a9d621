package com.calvodex.appmanager.utils.client;

import com.adventnet.appmanager.util.MyThreadLocal;

import javax.servlet.http.HttpServletRequest;

/**
 * Carries who made a web request, and from where, to the audit entries written while serving it:
 * AuditUtil.addChangestoAudit reads the host and user name from MyThreadLocal.
 */
public class ClientAuditUtil {

    public void setDetailsForAuditInThreadLocal(HttpServletRequest request) {
        if (request == null) {
            return;
        }
        MyThreadLocal.setHostName(request.getRemoteAddr());
        MyThreadLocal.setUserName(request.getRemoteUser());
    }
}

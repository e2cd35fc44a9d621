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

    /** Writes an audit entry of the operation on the id for the user and host of the request. */
    public void auditchanges(HttpServletRequest request, int operationId, long id, String message, String[] params, long modifiedTime) {
        new com.me.apm.server.audit.AuditUtil().addChangestoAudit(operationId, id, message, params, modifiedTime,
                request != null ? request.getRemoteAddr() : null, request != null ? request.getRemoteUser() : null);
    }
}

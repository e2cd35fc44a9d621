// Stand-in for SAP Java Connector 2 (com.sap.mw.jco): the template of a remote function module,
// from which the repository makes callable functions.
package com.sap.mw.jco;

public interface IFunctionTemplate {
    String getName();

    JCO.Function getFunction();
}

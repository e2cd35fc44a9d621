// Stand-in for the vendor framework's XML error handler: warnings are logged, errors end the
// parse.
package com.adventnet.nms.extranet.utils.server;

import com.adventnet.nms.util.NmsLogMgr;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class SAXErrorHandler implements ErrorHandler
{
    public void warning(SAXParseException e)
    {
        NmsLogMgr.MISCUSER.log("XML warning at line " + e.getLineNumber() + " of " + e.getSystemId() + " : " + e.getMessage(), 2);
    }

    public void error(SAXParseException e) throws SAXException
    {
        throw e;
    }

    public void fatalError(SAXParseException e) throws SAXException
    {
        throw e;
    }
}

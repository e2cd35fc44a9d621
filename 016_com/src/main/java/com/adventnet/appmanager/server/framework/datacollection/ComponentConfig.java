package com.adventnet.appmanager.server.framework.datacollection;

import java.util.Properties;

public class ComponentConfig
{
    
    private String componentName=null;
    private String objectName=null;
    private String methodName=null;
    private String invokeType=null;
    private Properties mbeanParams=null;
    
    /**
     * Gets the ComponentName
     */
    public String getComponentName()
    {
        return(componentName);
    }
    /**
     * Sets the ComponentName
     */
    public void setComponentName (String name)
    {
        componentName=name;
    }
    /**
     * Gets the ObjectName
     */
    public String getObjectName()
    {
        return(objectName);
    }
    /**
     * Sets the ObjectName
     */
    public void setObjectName (String name)
    {
        objectName=name;
    }
    
    /**
     * Gets the Operation to poll the MBean
     */
    public String getMethodName()
    {
        return(methodName);
    }
    /**
     * Sets the Operation to poll the MBean
     */
    public void setMethodName (String name)
    {
        methodName=name;
    }
    
    /**
     * Returns the InvokeType
     */
    public String getInvokeType()
    {
        return(invokeType);
    }
    /**
     * Sets the InvokeType
     */
    public void setInvokeType (String type)
    {
        invokeType=type;
    }
    
    /**
     * Gets the MBeanParams
     */
    public Properties getMBeanParams()
    {
        return(mbeanParams);
    }
    /**
     * Sets the MBeanParams
     */
    public void setMBeanParams (Properties params)
    {
        mbeanParams=params;
    }
}

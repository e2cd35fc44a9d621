/*
 * Reads the operations of a web service stub class and passes each one to a script writer. The
 * constructor splits the stub's class name into its package and simple name, and builds a resolver
 * package from the service name. getOperationDescs calls formStubResolver with those fields, then
 * loads and instantiates the resolver class through JarAndClassFileLoader to get Axis
 * OperationDesc objects. generateOperationScripts walks those descriptors, gathers each
 * operation's input parameter metadata, and hands it to a new WSOperationHandler for each
 * operation.
 */
package com.adventnet.appmanager.server.wsm.util;

import java.util.Vector;

import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;

public class StubReader{

    /**
     * Suffix of the resolver package. The constructor prepends the lowercased service name, so
     * service "Weather" gives "weather.temp".
     */
    String packageName = "temp";
    String suiteName = "SoapSuite";
    Class stub_class = null;
    String stub_name = "";
    String stub_pack = "";
    String service = "";//service name from the resource list
    String endPoint = "";
    String portaddress = "";
    int resourceid = -1;
    String prefix = "";
    
    /**
     * The stub class must be in a named package. With no dot in its name, lastIndexOf returns -1
     * and substring throws. Example: stub a.b.FooSoapBindingStub with service "Weather" gives
     * stub_pack "a.b", stub_name "FooSoapBindingStub" and packageName "weather.temp".
     */
    public StubReader(int resid,String prefix,String servicename,String servaddress,Class stub,String urlstring)
    {
        this.resourceid = resid;
        this.prefix = prefix;
        stub_class = stub;
        this.endPoint = urlstring;
        stub_name = stub_class.getName();
        this.packageName = servicename.toLowerCase()+"."+packageName;
        System.out.println("StubReader : reading stub "+stub_name);
        int pkgindex = stub_name.lastIndexOf(".");
        stub_pack = stub_name.substring(0,pkgindex);
        stub_name = stub_name.substring(pkgindex+1,stub_name.length());
        this.service = servicename;
        this.portaddress = servaddress;
    }

    /**
     * Cuts off "SoapBindingStub" and everything after it, so "FooSoapBindingStub" becomes "Foo". A
     * name that lacks that text, or starts with it (index 0), is returned unchanged. The method
     * works on its parameter, not on the field of the same name.
     */
    public String getServiceName(String stub_name)
    {
        String name = stub_name;
        try
        {
            int index = stub_name.indexOf("SoapBindingStub");
            if(index > 0)
            {
                name  = stub_name.substring(0,index);
            }
        }
        catch(Exception e)
        {
            System.out.println("Exception in getServiceName "+e.toString());
        }
        return name;
    }
    /**
     * Returns null when forming, loading, instantiating or casting the resolver fails, so callers
     * must check for null.
     */
    public OperationDesc[] getOperationDescs()
    {
        try{
            WSStubReaderUtil readerUtil = new WSStubReaderUtil(service);
            // Runs before the class lookup below, so the resolver is loaded only after this call
            // returns.
            readerUtil.formStubResolver(prefix,service,packageName,stub_name);
            System.out.println("formStubResolver finished");
            // Built from the same packageName and stub_name that were passed to formStubResolver,
            // for example "weather.temp.FooSoapBindingStub_Resolver".
            String resolverName = packageName+"."+stub_name+"_Resolver";
            System.out.println("resolverName "+resolverName);
            try{
                JarAndClassFileLoader jfl = JarAndClassFileLoader.getLoaderInstance();
                Class c = jfl.getClassInstance(prefix,service,resolverName);
                
                
                // newInstance needs an accessible no-argument constructor. A class that does not
                // implement StubResolverInterface fails the cast with ClassCastException, which
                // the outer handler turns into null.
                StubResolverInterface stubResolver = (StubResolverInterface)c.newInstance();
                return stubResolver.getOperationDescs();
            }
            catch(ClassNotFoundException cnfe)
            {
                System.out.println("Exception : getOperationDescs "+cnfe.toString());
                return null;
            }
            catch(NoClassDefFoundError ncdfe)
            {
                System.out.println("Exception : getOperationDescs "+ncdfe.toString());
                return null;
            }
                       
        }catch(Exception ex)
        {
            System.out.println("Exception : getOperationDescs "+ex.toString());
            return null;
        }
    }
   
    /**
     * Returns false only when no descriptors could be obtained. Once descriptors exist it returns
     * true, even if writing a script throws, because that exception is logged and not rethrown.
     */
    public boolean generateOperationScripts()
    {
        try{
        OperationDesc[] methoddetail = getOperationDescs();
        if(methoddetail == null)
            return false;
        Vector duplicateVec = new Vector();
        Vector methodVec = new Vector();
        // Names seen more than once go into duplicateVec, so operations A, B, A give duplicateVec
        // [A].
        for(int i=0;i<methoddetail.length;i++)
        {
            String name = methoddetail[i].getName();
            if (methodVec.contains(name)){
                 duplicateVec.addElement(name);
            }else
                methodVec.addElement(name);
        }
        methodVec.clear();
        System.out.println("Operation count " +methoddetail.length);
        long start = System.currentTimeMillis();
        for(int i=0;i<methoddetail.length;i++)
        {
	    	
            String opName = methoddetail[i].getName();
            String opType = methoddetail[i].getMep().toString();
	    
            // The six arrays are parallel: index j holds the Java class, name, XML type local part
            // and nillable, omittable and in-header flags of the j-th input parameter.
            int inParams = methoddetail[i].getNumInParams();
            Class[] inParamClass = new Class[inParams];
            String[] inParamNames = new String[inParams];
            String[] inParamTypes = new String[inParams];
            boolean[]  nillables = new boolean[inParams];
            boolean[]  omittables = new boolean[inParams];
            boolean[]  inHeaders = new boolean[inParams];
            System.out.println("*******************************************");
            System.out.println("Operation Details "+opName+" Type "+opType);
            for(int j=0;j<inParams;j++)
            {
                ParameterDesc paramdesc = methoddetail[i].getParameter(j);
                inParamClass[j] = paramdesc.getJavaType();
		inParamNames[j] = paramdesc.getName();
                inParamTypes[j] = paramdesc.getTypeQName().getLocalPart();
                nillables[j] = paramdesc.isNillable();
                omittables[j] = paramdesc.isOmittable();
                inHeaders[j] = paramdesc.isInHeader();
                System.out.println("Parameter name "+inParamNames[j]+" type "+inParamClass[j]);
                if(inParamTypes[j] != null)
                    System.out.println("Parameter Type "+inParamTypes[j]);
            }
            // A new handler is made for each operation, and all of them share this reader's
            // resource id and endpoint.
            WSOperationHandler generator = new WSOperationHandler(resourceid,endPoint);
            generator.writeWSScript(opType,this.portaddress,opName,inParamNames,inParamTypes,inParamClass,nillables,omittables,inHeaders);
        }
        long end = System.currentTimeMillis();
        System.out.println("Time for adding static data "+(end-start));
        }catch(Exception e){ 
            System.out.println("Exception : getOperationScripts "+e.toString());
            e.printStackTrace();
        }
        return true;
    }

}

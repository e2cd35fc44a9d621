/*
 * Records the input signature of a web-service operation in database tables by reflecting over its
 * parameter classes. writeWSScript inserts an operation row, gets or creates a class row for each
 * parameter and links the operation to this handler's resource. It then sends each parameter, by
 * kind, to a writer that inserts an AM_WSM_Argument row. Bean and bean-array parameters also go
 * through writeBeanField, which walks fields that have setters and stores them as
 * AM_WSM_BeanProperty rows. New IDs come from max(ID)+1 queries in static synchronized helpers.
 * Text values are quote-doubled before they are joined into SQL.
 */
package com.adventnet.appmanager.server.wsm.util;

import com.adventnet.appmanager.db.AMConnectionPool;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.axis.utils.JavaUtils;
import org.w3c.dom.Element;

public class WSOperationHandler
{
    String scriptName = "";
    String xmlName = "";
    File wsfscriptFile = null;
    File wsfxmlFile = null;
    File wspscriptFile = null;
    File wspxmlFile = null;
    String endPoint="";
    String opType="";
    Element root=null;
    String method = "";
    /**
     * Assigned in the constructor from a fixed logger name, so every instance logs to the same
     * logger.
     */
    Logger logger=null;
    /**
     * Written as RESOURCEID into the AM_WSM_OperationWSDLMap row that writeWSScript inserts for
     * each operation.
     */
    int resourceid=-1;
    /**
     * Holds the classes whose fields writeBeanField is walking on the current recursion path. A
     * class is added on entry and removed in its finally block, so a bean with a field of its own
     * type stops one level down instead of recursing without end.
     */
    private HashSet beansInProgress=new HashSet();

    /**
     * Stores the resource id and endpoint for later calls; writeWSScript uses the resource id when
     * it links each operation.
     */
    public WSOperationHandler(int resid,String url)
    {
         resourceid=resid;
         endPoint=url;
         logger = Logger.getLogger("com.adventnet.qengine.ws.func.log_");
    }
    
    /**
     * Only stores the operation type and reports success. writeWSScript sets opType itself, so
     * calling this first is not required.
     */
    public boolean createWSScript(String scriptname, String operType, int ind)
    {   	
        opType=operType;
        return true;
    }

    /**
     * The arrays are parallel and indexed by parameter position. inParamClass sets the length of
     * the class-resolution loop and inParamNames sets the length of the writing loop, so
     * nillables, omittables, inHeaders and inItemTypes must be at least as long as inParamNames.
     * Returns false when the operation row cannot be stored or any step throws; rows inserted
     * before the failure stay in the database.
     */
    public boolean writeWSScript(String operType,String address, String methodname,String[] inParamNames,String[] inItemTypes,Class[] inParamClass,boolean[] nillables,boolean[] omittables,boolean[] inHeaders)
    {
        opType=operType; FileOutputStream fo=null;
        method=methodname;
        try
        {
            // A new operation row is inserted on every call, with SIZE set to the parameter count.
            // -1 means the insert threw.
            int oid=getOperationID(methodname,inParamClass.length);
            if(oid==-1)
            {
                logger.log(Level.SEVERE,"WriteWPScript could not store operation "+method);
                return false;
            }
            // getNextInsID returns -1 without a query, so oinsid is -1 for all the writer calls
            // below.
            int oinsid=getNextInsID(oid);
            int[] classid=new int[inParamClass.length];
            int len=inParamClass.length;
            // Maps each parameter class to a short name and a class-table TYPE. Simple types and
            // simple arrays map to TYPE 1 under the simple name, beans and bean arrays to TYPE 2
            // under the text after the last dot, and enums to TYPE 3. Example: String[] has kind
            // 2, its component gives "String", and the row is ("String", 1).
            for(int i=0;i<len;i++)
            {
                 String name=inParamClass[i].getName();
                 int type=getType(inParamClass[i]);
                 int typetoset=1;
                 if(type==1)
                 {
                     name=getSimpleName(inParamClass[i]);
                 }
                 else if(type==2)
                 {
                     name=getSimpleName(inParamClass[i].getComponentType());
                 }
                 else if(type==3)
                 {
                     // Example: a bean class com.x.Order becomes "Order". A nested class keeps its
                     // '$' part, such as "Outer$Inner".
                     name=name.substring(name.lastIndexOf(".")+1);
                     typetoset=2;
                 }
                 else if(type==4)
                 {
                     // For a two-dimensional bean array, the component is itself an array named
                     // like "[Lcom.x.Order;". The text after the last dot is "Order;", and
                     // trimming the ';' leaves "Order".
                     name=inParamClass[i].getComponentType().getName();
                     name=name.substring(name.lastIndexOf(".")+1);
                     if(name.endsWith(";"))
                     {
                         name=name.substring(0,name.length()-1);
                     }
                     typetoset=2;
                 }
                 else if(type==5)
                 {
                     name=inParamClass[i].getName();
                     name=name.substring(name.lastIndexOf(".")+1);     
                     typetoset=3;
                 }
                 // Reuses an existing class row with the same name and TYPE, or inserts one. The
                 // id is kept in classid[i] so the writing loop below can attach it to the
                 // argument at the same position.
                 int id=getClassID(name,typetoset); 
                 classid[i]=id;
            }
            // Links the operation to this handler's resource. An SQLException here is only
            // printed, and the parameters are still written.
            String query="insert into AM_WSM_OperationWSDLMap(OPERATIONID,RESOURCEID) values ("+oid+","+resourceid+")";
            try
            {
                AMConnectionPool.executeUpdateStmt(query);
            }
            catch(SQLException e)
            {
                e.printStackTrace();
            }
             
            // The order of tests matters: simple types are checked before enums, and arrays before
            // plain beans, matching getType. ARGINDEX is 1-based, i+1.
            for (int i = 0; i < inParamNames.length; i++) //For each parameter write the corresponding node
            {  
                boolean nillable = nillables[i];
                boolean omittable = omittables[i];
                boolean inHeader = inHeaders[i];
                if(WSBeanUtil.isSimpleType(inParamClass[i].getName()))
                {
                    writeSimpleParameter(oinsid,oid,String.valueOf(i+1),classid[i], inParamClass[i],inItemTypes[i],inParamNames[i], nillable, omittable, inHeader);
                }
                else if(JavaUtils.isEnumClass(inParamClass[i]))
                {
                    // name is built here but only populateFieldValues' result reaches the enum
                    // writer.
                    String name=inParamClass[i].getName();
                    name=name.substring(name.lastIndexOf(".")+1);     
                    Field[] flds=inParamClass[i].getFields();
                    Vector v=new Vector();
                    // Fills v with the values of the enum's constant fields and returns the simple
                    // type name of those values, such as "String".
                    String type=populateFieldValues(inParamClass[i],flds,v);
                    writeEnumParameter(oinsid,oid,String.valueOf(i+1),classid[i], inParamClass[i],inItemTypes[i],inParamNames[i],type,v, nillable, omittable, inHeader);
                }
                else if(inParamClass[i].isArray()) 
                {
                    Class compClass = inParamClass[i].getComponentType();
                    if(WSBeanUtil.isSimpleType(compClass.getName()))
                    {
                        writeSimpleArrayParameter(oinsid,oid,String.valueOf(i+1),classid[i], inParamClass[i],inItemTypes[i],inParamNames[i], nillable, omittable, inHeader);
                    }
                    else
                    {
                        // Arrays whose component is not simple are stored as bean arrays, and the
                        // component class is walked for its fields.
                        writeBeanArrayParameter(oinsid,oid, String.valueOf(i+1),classid[i], inParamClass[i],inItemTypes[i],inParamNames[i], nillable, omittable, inHeader);
                    }
                }
                else
                {
                    // Any class that is not simple, enum or array is treated as a bean and its
                    // fields are walked.
                    writeBeanParameter(oinsid,oid, String.valueOf(i+1),classid[i], inParamClass[i], inParamNames[i], nillable, omittable, inHeader);
                }
            }
        }
        catch(Exception e)
        {
            // An exception from reflection or a writer ends the loop. Arguments already inserted
            // for earlier positions remain.
            logger.log(Level.SEVERE,"WriteWPScript Exception in "+method+e.toString(),e);
            return false;
        }
        finally
        {
                try
                {
                    if(fo!=null)
                        fo.close();
                }
                catch(Exception fex)
                {
                    /* Intentionally empty */
                }
        }
        return true;
    }

    /**
     * Stores the argument as kind 5 with the value type from populateFieldValues as SUBTYPE.
     * insertEnumParameterNode writes ISARRAY as -1 for enums.
     */
    public void writeEnumParameter(int oinsid,int oid,String pindex,int cid,Class beanclass,String itemType,String paramname,String type,Vector v, boolean nillable, boolean omittable, boolean inHeader)
    {
        insertEnumParameterNode(oinsid,oid,cid,paramname,pindex,itemType,5,type,v,inHeader,nillable,omittable);
    }

    /**
     * WSBeanUtil.getObject supplies a sample value for the class. getSimpleName maps only
     * primitive byte to "Byte", so only byte parameters store itemType as SUBTYPE; all other types
     * store "none".
     */
    public void writeSimpleParameter(int oinsid,int oid,String pindex,int classid,Class beanclass,String itemType,String paramname, boolean nillable, boolean omittable, boolean inHeader)
    {
        Object paramvalue = WSBeanUtil.getObject(beanclass);
        String ptype = getSimpleName(beanclass);
        if(ptype.equals("Byte"))
        {
            // Kind 1 stores ISARRAY 0.
            insertParameterNode(oinsid,oid,paramname,pindex,classid,paramvalue.toString(),1,itemType, nillable, omittable,inHeader); //For 'byte' SubType is the Parameter type
        }
        else
        {
            insertParameterNode(oinsid,oid,paramname,pindex,classid,paramvalue.toString(),1,"none", nillable, omittable,inHeader);
        }
    }

    public void writeSimpleArrayParameter(int oinsid,int oid,String pindex,int classid,Class beanclass,String itemType,String paramname, boolean nillable, boolean omittable, boolean inHeader)
    {
        Class compClass = beanclass.getComponentType();
        String ptype = getSimpleName(compClass);
        // A three-element array of the component type is handed to WSBeanUtil.getObjectArray,
        // whose string result becomes the sample value. Kind 2 sets ISARRAY to 1.
        Object array = Array.newInstance(compClass,3);
        String paramvalue =  WSBeanUtil.getObjectArray(array, beanclass, compClass);
        if(ptype.equals("Byte"))
        {
            insertParameterNode(oinsid,oid,paramname,String.valueOf(pindex),classid,paramvalue,2,itemType, nillable, omittable,inHeader);
        }
        else
        {
            insertParameterNode(oinsid,oid,paramname,String.valueOf(pindex),classid,paramvalue,2,"none", nillable, omittable,inHeader);
        }
    }

    /**
     * Inserts the argument as kind 4 (ISARRAY 1), then walks the component class's fields under
     * the parameter's class id.
     */
    public void writeBeanArrayParameter(int oinsid,int oid,String pindex,int classid,Class beanclass,String itemType,String paramname, boolean nillable, boolean omittable, boolean inHeader)
    {
        Class compClass = beanclass.getComponentType();
        String clsname=compClass.getName();
        clsname=clsname.substring(clsname.lastIndexOf(".")+1);
        if(clsname.endsWith(";"))
        {
            clsname=clsname.substring(0,clsname.length()-1);
        }
        // Bean properties are stored against classid, not argid, so a bean class used by several
        // operations shares one property set through getNextBPID's lookup.
        int argid=insertParameterNode(oinsid,oid,paramname,String.valueOf(pindex),classid,"object",4, "none", nillable, omittable,inHeader);
        writeBeanField(oinsid,oid,argid,classid,compClass,paramname);
    }

    /**
     * Kind 3 stores ISARRAY 0. The fields are then walked under the same class id that
     * writeWSScript resolved for this parameter.
     */
    public void writeBeanParameter(int oinsid,int oid,String pindex,int classid,Class beanclass,String paramname, boolean nillable, boolean omittable, boolean inHeader)
    {
        String clsname=beanclass.getName();
        clsname=clsname.substring(clsname.lastIndexOf(".")+1);
        int argid=insertParameterNode(oinsid,oid,paramname,String.valueOf(pindex),classid,"object",3,"none", nillable, omittable,inHeader);
        writeBeanField(oinsid,oid,argid,classid,beanclass,paramname);
    }

    /**
     * Writes a simple bean property as kind 1, which gives class TYPE 1 and ISARRAY 0 in
     * insertFieldNode. It uses the same byte-only rule for SUBTYPE as writeSimpleParameter.
     */
    public void writeSimpleField(int oinsid,int oid,int parentElem,String pindex,int bclassid,Class propertyclass,String itemType,String paramname)
    {
        Object paramvalue = WSBeanUtil.getObject(propertyclass);
        String ptype = getSimpleName(propertyclass);
        if(ptype.equals("Byte"))
        {
            insertFieldNode(oinsid,oid,parentElem,bclassid,paramname,paramvalue.toString(),ptype,1,itemType);
        }
        else
        {
            insertFieldNode(oinsid,oid,parentElem,bclassid,paramname,paramvalue.toString(),ptype,1,"none");
        }
    }

    /**
     * Takes the first enum constant as the value, so v must not be empty or Vector.elementAt
     * throws.
     */
    public void writeEnumField(int oinsid,int oid,int argid, int bcid, Class enumclass, String className, String fieldname, String type, Vector v)
    {
        String val = (String)v.elementAt(0);
        insertEnumFieldNode(oinsid, oid, argid, fieldname, bcid, val, className, type, v);
    }

    public void writeSimpleArrayField(int oinsid,int oid,int parentElem,String pindex,int bcid,Class beanclass,String itemType,String paramname)
    {
        Class compClass = beanclass.getComponentType();
        String ptype = getSimpleName(compClass);
        Object array = Array.newInstance(compClass,3);
        String paramvalue =  WSBeanUtil.getObjectArray(array, beanclass, compClass);
        if(ptype.equals("Byte"))
        {
            insertFieldNode(oinsid,oid,parentElem,bcid,paramname,paramvalue,ptype,2,itemType);
        }
        else
        {
            insertFieldNode(oinsid,oid,parentElem,bcid,paramname,paramvalue,ptype,2,"none");
        }
    }

    /**
     * Fields are tested in this order: enum first, then array, then simple, then nested bean. idx
     * counts only fields that have setters and starts at 1. For example, with fields a (setter), b
     * (no setter) and c (setter), a gets 1 and c gets 2.
     */
    public void writeBeanField(int oinsid,int oid,int parent,int bclassid,Class beanclass,String paramname)
    {
        // A bean already being walked higher up is not expanded again.
        if(!beansInProgress.add(beanclass))
        {
            // This return sits outside the try, so the finally below does not remove the class.
            // The outer call that added it still owns the entry.
            return;
        }
        try
        {
            // The Axis URI type is stored as one simple property named after paramname instead of
            // having its internal fields walked.
            if(beanclass.getName().equals("org.apache.axis.types.URI"))
            {
                   writeSimpleField(oinsid,oid, parent,"1",bclassid,beanclass,"URI",paramname);
                   return;
            }
            // Includes declared fields of every access level from the class and each superclass;
            // only the setter check below filters them.
            ArrayList allfields=getAllFields(beanclass);
            String fieldname = "";
            int idx=0;
            for (int i = 0; i < allfields.size(); i++)
            {
                Field field = (Field)allfields.get(i);
                fieldname=field.getName();
                // Fields without a setter found by WSBeanUtil are skipped and do not advance idx.
                Method settermethod = WSBeanUtil.getSetterMethodForField(beanclass, fieldname);
                if(settermethod ==null)
                {
                   continue;
                }
                idx++;
                Class clsname = field.getType();
                if(JavaUtils.isEnumClass(clsname))
                {
                    String name=clsname.getName();
                    name=name.substring(name.lastIndexOf(".")+1);     
                    Field[] flds=clsname.getFields();
                    Vector v=new Vector();
                    String type=populateFieldValues(clsname,flds,v);
                    writeEnumField(oinsid,oid,parent,bclassid,clsname,name,fieldname,type,v);
                }
                else if(clsname.isArray())
                {
                    Class compClass = clsname.getComponentType();
                    if(WSBeanUtil.isSimpleType(compClass.getName()))
                    {
                        String ptype = getSimpleName(compClass);
                        // ptype is passed as itemType, which is kept as SUBTYPE only when the
                        // component is primitive byte.
                        writeSimpleArrayField(oinsid,oid,parent,String.valueOf(idx),bclassid,clsname,ptype,fieldname);
                    }
                    else
                    {
                       String name=compClass.getName();
                       name=name.substring(name.lastIndexOf(".")+1);
                       writeBeanArrayField(oinsid,oid,parent,String.valueOf(idx),bclassid,clsname,name,fieldname);
                    }
                }
                else if(WSBeanUtil.isSimpleType(clsname.getName()))
                {
                    String ptype = getSimpleName(clsname);
                    writeSimpleField(oinsid,oid,parent,String.valueOf(idx),bclassid,clsname,ptype,fieldname);
                }
                else
                {
                    try
                    {
                        // A nested bean is stored as a property whose class is its simple name
                        // with TYPE 2. The recursion keeps the same parent and bclassid, so the
                        // nested bean's fields are stored under the outer bean's class id. A
                        // nested field whose name matches an existing property of that class
                        // reuses that row.
                        String bean = clsname.getSimpleName();
                        int refid=insertFieldNode(oinsid,oid,parent,bclassid,fieldname,"object",bean,3,"none");
                        writeBeanField(oinsid,oid,parent,bclassid,clsname,fieldname);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        catch(Exception e)
        {
            logger.log(Level.SEVERE,"Exception in WriteBeanField "+e.toString(),e);
        }
        finally
        {
            // Removing the class here lets sibling fields of the same type be expanded again. The
            // set blocks repetition only along one recursion path.
            beansInProgress.remove(beanclass);
        }
    }

    /**
     * Stores the property as kind 4, which gives class TYPE 2 and ISARRAY 1, after trimming the
     * ';' as writeWSScript does for nested array names. It then walks the component's fields under
     * the same bean class id.
     */
    public void writeBeanArrayField(int oinsid,int oid,int parentElem,String pindex,int bcid,Class beanclass,String itemType,String paramname)
    {
        Class compClass = beanclass.getComponentType();
        String clsname=compClass.getName();
        clsname=clsname.substring(clsname.lastIndexOf(".")+1);
        if(clsname.endsWith(";"))
        {
            clsname=clsname.substring(0,clsname.length()-1);
        }
        insertFieldNode(oinsid,oid,parentElem,bcid,paramname,"object",clsname,4,"none");
        writeBeanField(oinsid,oid,parentElem,bcid,compClass,paramname);
    }

    /**
     * Returns a short label for types that WSBeanUtil treats as simple. Primitive byte becomes
     * "Byte", Calendar becomes "dateTime" and Date becomes "date". All other types return null.
     */
    public String getSimpleName(Class pType)
    {
        try
        {
            if(WSBeanUtil.isSimpleType(pType.getName()))
            {
                if(pType.getName().equals("java.lang.String"))
                {
                    return "String";
                }
                if(pType.getName().equals("java.lang.Integer"))
                {
                    return "Integer";
                }
                if(pType.getName().equals("java.lang.Long"))
                {
                    return "Long";
                }
                if(pType.getName().equals("long"))
                {
                    return "long";
                }
                if(pType.getName().equals("int"))
                {
                    return "int";
                }
                if(pType.getName().equals("short"))
                {
                    return "short";
                }
                if(pType.getName().equals("float"))
                {
                    return "float";
                }
                if(pType.getName().equals("boolean"))
                {
                    return "boolean";
                }
                if(pType.getName().equals("double"))
                {
                    return "double";
                }
                if(pType.getName().equals("decimal"))
                {
                    return "decimal";
                }
                if(pType.getName().equals("java.math.BigDecimal"))
                {
                    return "BigDecimal";
                }
                if(pType.getName().equals("java.math.BigInteger"))
                {
                    return "BigInteger";
                }
                if(pType.getName().equals("byte"))
                {
                    return "Byte";
                }
                if(pType.getName().equals("java.awt.Image"))
                {
                    return "Image";
                }
                if(pType.getName().equals("java.util.Calendar"))
                {
                    return "dateTime";
                }
                if(pType.getName().equals("java.util.Date"))
                {
                    return "date";
                }
                if(pType.getName().equals("org.apache.axis.types.URI"))
                {
                    return "URI";
                }
                if(pType.getName().equals("org.apache.axis.types.Time"))
                {
                    return "Time";
                }
                if(pType.getName().equals("org.apache.axis.types.Duration"))
                {
                    return "Duration";
                }
                if(pType.getName().equals("org.apache.axis.types.YearMonth"))
                {
                    return "YearMonth";
                }
                if(pType.getName().equals("org.apache.axis.types.Year"))
                {
                    return "Year";
                }
                if(pType.getName().equals("org.apache.axis.types.MonthDay"))
                {
                    return "MonthDay";
                }
                if(pType.getName().equals("org.apache.axis.types.Day"))
                {
                    return "Day";
                }
                if(pType.getName().equals("org.apache.axis.types.Month"))
                {
                    return "Month";
                }
                if(pType.getName().equals("org.apache.axis.types.Notation"))
                {
                    return "Notation";
                }
                if(pType.getName().equals("org.apache.axis.types.Language"))
                {
                    return "Language";
                }
                if(pType.getName().equals("org.apache.axis.types.NMToken"))
                {
                    return "NMToken";
                }
                if(pType.getName().equals("org.apache.axis.types.NMTokens"))
                {
                    return "NMTokens";
                }
                if(pType.getName().equals("org.apache.axis.types.Name"))
                {
                    return "Name";
                }
                if(pType.getName().equals("org.apache.axis.types.NCName"))
                {
                    return "NCName";
                }
                if(pType.getName().equals("org.apache.axis.types.Id"))
                {
                    return "Id";
                }
                if(pType.getName().equals("org.apache.axis.types.IDRef"))
                {
                    return "IDRef";
                }
                if(pType.getName().equals("org.apache.axis.types.IDRefs"))
                {
                    return "IDRefs";
                }
                if(pType.getName().equals("org.apache.axis.types.Entity"))
                {
                    return "Entity";
                }
                if(pType.getName().equals("org.apache.axis.types.Entities"))
                {
                    return "Entities";
                }
                if(pType.getName().equals("org.apache.axis.types.NonPositiveInteger"))
                {
                    return "NonPositiveInteger";
                }
                if(pType.getName().equals("org.apache.axis.types.NegativeInteger"))
                {
                    return "NegativeInteger";
                }
                if(pType.getName().equals("org.apache.axis.types.NonNegativeInteger"))
                {
                    return "NonNegativeInteger";
                }
                if(pType.getName().equals("org.apache.axis.types.UnsignedLong"))
                {
                    return "UnsignedLong";
                }
                if(pType.getName().equals("org.apache.axis.types.UnsignedInt"))
                {
                    return "UnsignedInt";
                }
                if(pType.getName().equals("org.apache.axis.types.UnsignedShort"))
                {
                    return "UnsignedShort";
                }
                if(pType.getName().equals("org.apache.axis.types.UnsignedByte"))
                {
                    return "UnsignedByte";
                }
                if(pType.getName().equals("org.apache.axis.types.PositiveInteger"))
                {
                    return "PositiveInteger";
                }
                if(pType.getName().equals("javax.xml.namespace.QName"))
                {
                    return "QName";
                }
                if(pType.getName().equals("javax.mail.internet.MimeMultipart"))
                {
                    return "MimeMultipart";
                }
                if(pType.getName().equals("org.apache.axis.attachments.OctetStream"))
                {
                    return "OctetStream";
                }
                if(pType.getName().equals("javax.activation.DataHandler"))
                {
                    return "DataHandler";
                }
            }
        }
        catch(Exception e)
        {
            logger.log(Level.SEVERE, "getSimpleName Exception in "+method+" "+e.getMessage(),e);
        }
        // Reached both for types that are not simple and for simple types with no matching branch
        // above. Each case is logged at info level before returning null.
        logger.info("getSimpleName : UnHandled class "+pType.getName());
        return null;
    }

    /**
     * type codes: 1 is simple, 2 is simple array, 3 is bean and 4 is bean array; 2 and 4 set
     * ISARRAY. Returns the new argument ID, or -1 if the ID query or the insert throws.
     */
    public int insertParameterNode(int oinsid,int oid,String name,String index,int classid,String value,int type,String subtype, boolean nillable, boolean omittable,boolean inHeader)
    {
        try
        {
        int isarray=0;
        if(type==2 || type==4)
        {
            isarray=1;
        }
        int argid=getNextArgID();
        // name and subtype are quote-doubled. index goes in unquoted, so it must be numeric text;
        // the callers pass String.valueOf(i+1).
        String query="insert into AM_WSM_Argument(ID,OPERATIONID,ARGINDEX,CLASSID,NAME,SUBTYPE,INHEADER,NULLABLE,OMITTABLE,ISARRAY) values ("+argid+","+oid+","+index+","+classid+",'"+escapeSql(name)+"','"+escapeSql(subtype)+"',"+getBool(inHeader)+","+getBool(nillable)+","+getBool(omittable)+","+isarray+")";
        AMConnectionPool.executeUpdateStmt(query);
        if(type==1 || type==2)
        {
            int arrayindex=-1;
            if(type==2)
            {
                arrayindex=1;
            }
        }
        return argid;
        }
        catch(Exception e) { System.out.println("insertParameterNode exception "+e.getMessage()); e.printStackTrace(); }
        return -1;
    }
    
    /**
     * Writes an enum argument with ISARRAY -1. The clsname position receives the caller's item
     * type. It returns -1 in every case, so callers cannot learn the new argument ID.
     */
    public int insertEnumParameterNode(int oinsid,int oid,int cid, String name,String ID,String clsname,int type,String subtype,Vector choices,boolean inHeader,boolean nillable,boolean omittable)
    {
        try
        {
            int argid=getNextArgID();
            String query="insert into AM_WSM_Argument(ID,OPERATIONID,ARGINDEX,CLASSID,NAME,SUBTYPE,INHEADER,NULLABLE,OMITTABLE,ISARRAY) values ("+argid+","+oid+","+ID+","+cid+",'"+escapeSql(name)+"','"+escapeSql(subtype)+"',"+getBool(inHeader)+","+getBool(nillable)+","+getBool(omittable)+",-1)";
            AMConnectionPool.executeUpdateStmt(query);
        }
        catch(Exception e)
        {
            logger.log(Level.SEVERE,"insertParameterNode exception "+e.getMessage(),e);
        }
        return -1;
    }

    /**
     * Kinds 3 and 4 look up clsname as class TYPE 2 and the rest as TYPE 1; kinds 2 and 4 set
     * ISARRAY. Example: a bean-array field of Order calls getClassID("Order", 2) and stores
     * ISARRAY 1. Returns the property ID from getNextBPID.
     */
    public int insertFieldNode(int oinsid,int oid,int argid,int beanclassid,String name,String value,String clsname,int type,String subtype)
    {
        try
        {
            int typetoset=1;
            if(type==3 || type==4)
            {
                typetoset=2;
            }
            int isarray=0;
            if(type==2 || type==4)
            {
                isarray=1;
            }
            int classid=getClassID(clsname,typetoset);
            int propertyid=getNextBPID(beanclassid,name,classid,subtype,isarray);
            return propertyid;
        }
        catch(Exception e) { logger.log(Level.SEVERE,"insertFieldNode exception "+e.getMessage(),e); }
        return -1;
    }
    
    /**
     * Stores the enum's class with TYPE 3 and the property with ISARRAY -1. It always returns
     * null.
     */
    public Element insertEnumFieldNode(int oinsid,int oid,int argid,String name,int bcid,String value,String clsname,String subtype,Vector choices)
    {
        try
        {
            int classid=getClassID(clsname,3);
            int propertyid=getNextBPID(bcid,name,classid,subtype,-1);
        }
        catch(Exception e) { logger.log(Level.SEVERE,"insertFieldNode exception "+e.getMessage(),e); }
        return null;
    }
    
    /**
     * Subclass fields come first, then each superclass in turn, stopping before Object. A class
     * whose superclass is null ends the loop at once. On an exception the fields collected so far
     * are returned.
     */
    private ArrayList getAllFields(Class beanclass)
    {
        ArrayList allfields=new ArrayList();
        try
        {
            Field[] clsfields=beanclass.getDeclaredFields();
            int len=clsfields.length;
            for(int i=0;i<len;i++)
            {
                allfields.add((Field)clsfields[i]);
            }
            Class supercls=beanclass.getSuperclass();
            while(supercls!=null && !supercls.getName().equals("java.lang.Object"))
            {
                clsfields=supercls.getDeclaredFields();
                int superlen=clsfields.length;
                for(int i=0;i<superlen;i++)
                {
                    allfields.add((Field)clsfields[i]);
                }
                supercls=supercls.getSuperclass();
            }
        }
        catch(Exception e) { logger.log(Level.SEVERE,"getAllFields "+e.getMessage(),e); }
        return allfields;
    }
    
    /**
     * Gets or creates a row keyed by name and TYPE, so the same name under two TYPE values gives
     * two rows. On an exception it returns whatever id had been found, or -1.
     */
    private int getClassID(String className,int type)
    {
        String query="select id from AM_WSM_Class where NAME='"+escapeSql(className)+"' and TYPE="+type;
        ResultSet rs=null;
        int ret=-1;
        try
        {
            rs=AMConnectionPool.executeQueryStmt(query);
            if(rs.next())
            {
                ret=rs.getInt("id");
            }
            rs.close();
            if(ret==-1)
            {
                int maxcid=getNextClassID();
                query="insert into AM_WSM_Class (ID,NAME,TYPE) values ("+maxcid+",'"+escapeSql(className)+"',"+type+")";
                AMConnectionPool.executeUpdateStmt(query);
                ret=maxcid;
            }
        }
        catch(Exception e){ e.printStackTrace(); }
        return ret;
    }
    
    /**
     * Always inserts and never looks up, so writing the same operation name twice gives two
     * operation rows.
     */
    private int getOperationID(String opName,int size)
    {
        int ret=-1;
        try
        {
            int maxoid=getNextOpID();
            String query="insert into AM_WSM_Operation (ID,NAME,SIZE) values ("+maxoid+",'"+escapeSql(opName)+"',"+size+")";
            AMConnectionPool.executeUpdateStmt(query);
            ret=maxoid;
        }
        catch(Exception e) { e.printStackTrace(); }
        return ret;
    }
    
    /**
     * The next ID is max(ID)+1; for example, a max of 41 gives 42. On an empty table max returns a
     * single NULL row, which getInt reads as 0, so the first ID is 1. The static lock serializes
     * callers within one JVM only.
     */
    private static synchronized int getNextClassID()
    {
        try
        {
            String query="select max(ID) as ID from AM_WSM_Class";
            ResultSet rs=AMConnectionPool.executeQueryStmt(query);
            int id=-1;
             if(rs.next())
             {
                 id=rs.getInt("ID")+1;
             }
             else
             {
                 id=1;
             }
            rs.close();
            return id;
        }
        catch(Exception e) { e.printStackTrace(); }
        return -1;
    }
    
    /**
     * Same max(ID)+1 rule as getNextClassID, applied to the operation table.
     */
    private static synchronized int getNextOpID()
    {
        try
        {
            String query="select max(ID) as ID from AM_WSM_Operation";
            ResultSet rs=AMConnectionPool.executeQueryStmt(query);
            int id=-1;
             if(rs.next())
             {
                 id=rs.getInt("ID")+1;
             }
             else
             {
                 id=1;
             }
            rs.close();
            return id;
        }
        catch(Exception e) { e.printStackTrace(); }
        return -1;
    }
    
    /**
     * Same max(ID)+1 rule, applied to the argument table. The result is used directly as the new
     * row's ID.
     */
    private static synchronized int getNextArgID()
    {
        try
        {
            String query="select max(ID) as ID from AM_WSM_Argument";
            ResultSet rs=AMConnectionPool.executeQueryStmt(query);
            int id=-1;
             if(rs.next())
             {
                 id=rs.getInt("ID")+1;
             }
             else
             {
                 id=1;
             }
            rs.close();
            return id;
        }
        catch(Exception e) { e.printStackTrace(); }
        return -1;
    }
    
    /**
     * Gets or creates a property keyed by owning class id and property name. An existing row is
     * returned unchanged even if the type, subtype or array flag passed now differs. A new row
     * takes max(ID)+1.
     */
    private static synchronized int getNextBPID(int bclassid,String propName,int classid,String subtype,int isarray)
    {
        String query="select ID from AM_WSM_BeanProperty where CLASSID="+bclassid+" and PROPERTYNAME='"+escapeSql(propName)+"'";
        ResultSet rs=null;
        int ret=-1;
        try
        {
            rs=AMConnectionPool.executeQueryStmt(query);
            if(rs.next())
            {
                ret=rs.getInt("ID");
            }
            else
            {
                try
                {
                    query="select max(ID) as ID from AM_WSM_BeanProperty";
                    ResultSet rs1=AMConnectionPool.executeQueryStmt(query);
                    if(rs1.next())
                    {
                        ret=rs1.getInt("ID")+1;
                    }
                    else
                    {
                        ret=1;
                    }
                    rs1.close();
                }
                catch(Exception e) { e.printStackTrace(); }
                query="insert into AM_WSM_BeanProperty (ID,PROPERTYNAME,CLASSID,TYPE,SUBTYPE,ISARRAY) values ("+ret+",'"+escapeSql(propName)+"',"+bclassid+","+classid+",'"+escapeSql(subtype)+"',"+isarray+")";
                AMConnectionPool.executeUpdateStmt(query);
            }
            rs.close();
        }
        catch(SQLException e) { e.printStackTrace(); }
        return ret;
    }
    
    
    /**
     * Returns -1 without touching the database.
     */
    private static synchronized int getNextInsID(int oid)
    {
        int id=-1;
        return id;
    }
    
    /**
     * Type codes are 1 for simple, 5 for enum, 2 for simple array, 4 for bean array and 3 for any
     * other class. -1 is returned on an exception. The simple test runs before the enum test.
     */
    private int getType(Class c)
    {
        int type=-1;
        try
        {
             if(WSBeanUtil.isSimpleType(c.getName()))
            {
                type=1;
            }
            else if(JavaUtils.isEnumClass(c))
            {
                type=5;
            }
            else
            {    
                if(c.isArray()) 
                {
                    if(WSBeanUtil.isSimpleType(c.getComponentType().getName()))
                    {
                        type=2;
                    }
                    else
                    {
                       type=4;
                    }
                }
                else
                {
                    type=3;
                }
            }
        }
        catch(Exception e) { e.printStackTrace(); }
        return type;
    }
    
    /**
     * Turns a flag into 1 or 0 for the numeric INHEADER, NULLABLE and OMITTABLE columns.
     */
    private int getBool(boolean bool)
    {
        if(bool)
        {
            return 1;
        }
        return 0;
    }

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String escapeSql(String value)
    {
        // null is returned as is. The callers join the result into a quoted literal, so null
        // becomes the text 'null'.
        if(value==null)
        {
            return null;
        }
        // Example: O'Brien becomes O''Brien.
        return value.replace("'","''");
    }
    
    /**
     * Collects the values of public static final fields whose type is String or a listed wrapper
     * type into v. It returns the simple type name of the last such field, or an empty string when
     * none match. Example: constants RED="red" and BLUE="blue" give v=[red, blue] and return
     * "String".
     */
    private String populateFieldValues(Class c,Field[] flds,Vector v)
    {
        String type="";
        for(int j=0;j<flds.length;j++)
        {
            Field fld=flds[j];
            // Prints every field's type to standard output, including fields that are then
            // skipped.
            System.out.println("field class "+fld.getType());
            String classname=fld.getType().getName();
            int modifiers=fld.getModifiers();
            if( Modifier.isFinal(modifiers) && Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers))
            {
                if( classname.equals("java.lang.String") ||
                    classname.equals("java.lang.Integer") || classname.equals("java.lang.Integer") ||
                    classname.equals("java.lang.Float") || classname.equals("java.lang.Character") || classname.equals("java.lang.Double") ||
                    classname.equals("java.lang.Short") || classname.equals("java.lang.Long") || classname.equals("java.lang.Byte"))
                {
                    type=classname.substring(classname.lastIndexOf('.')+1,classname.length());
                    String val=null;
                    try
                    {
                        // For a static field the object argument is ignored, so passing the Class
                        // object reads the constant's value.
                        val=fld.get(c).toString(); 
                        v.add(val);
                    }
                    catch (IllegalAccessException e) { e.printStackTrace(); }
                 }
             }
         }                    
         return type;
    }
}

package com.adventnet.appmanager.server.wsm.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.wsm.util.JarAndClassFileLoader;
import com.adventnet.appmanager.server.wsm.util.Parameter;

import java.awt.Image;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.net.URL;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import javax.imageio.ImageIO;
import org.apache.axis.encoding.Base64;
import org.apache.axis.types.HexBinary;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WSRequestDispatcher
{
    /**
     * Combined with an object name as "packageName.objectName" to find bean classes, so while it
     * is null or empty no bean class can be loaded by name.
     */
    public String packageName = "";
    String prefix = "";
    public String serviceName = "";
    /**
     * Instance id used to select stored property values; the default of -1 matches only rows
     * stored with that id.
     */
    int insid = -1;

    /**
     * Wraps a bean instance and its class in a Parameter. Returns null when no package is set or
     * when the class cannot be loaded or instantiated.
     */
    public Object createComplexParam(String objectName, String subType)
    {
        try
        {

            Object javaObject = getJavaObject(objectName);
            if(javaObject != null)
            {
                Class complex_class = javaObject.getClass();

                Parameter param = new Parameter();
                param.setValue(javaObject);
                param.setCls(complex_class);
                return param;
            }
            else
            {
                if(packageName==null  || packageName.equals(""))
                {
                    return null;
                }

                String beanName = packageName + "." + objectName;
                // load the class to be instantiated
                JarAndClassFileLoader jfl = JarAndClassFileLoader.getLoaderInstance();
                Class complex_class = jfl.getClassInstance(prefix,serviceName,
                                                           beanName);
                // Needs a public no-argument constructor; otherwise the exception is caught and
                // null is returned.
                Object  complex_object =  complex_class.newInstance();

                if (complex_object == null)
                {
                    AMLog.debug("Parameter : instance is null  " + beanName);                    
                }
                AMLog.debug("Parameter : " + beanName +" creation success");
                Parameter param = new Parameter();
                param.setValue(complex_object);
                param.setCls(complex_class);
		 return param;
            }

        }

        catch (Exception ex)
        {
            ex.printStackTrace();          
        }
        return null;
    }

    /**
     * Builds an array of the given length filled with fresh instances, so no element is null. A
     * length of 0 gives an empty array; a negative length is caught and null is returned.
     */
    public Object createComplexArrayParam(String objectName, String subType,
                                           int length)
    {
        try
        {
            Object javaObject = getJavaObject(objectName);
            AMLog.debug("packageName is "+packageName);
            if(javaObject != null)
            {

                Class complex_class = javaObject.getClass();
                Object complex_arr_object = Array.newInstance(
                    complex_class, length);
                for (int i = 0; i < length; i++)
                {
                    Array.set(complex_arr_object, i,complex_class.newInstance());
                }
                Parameter param = new Parameter();
                param.setValue(complex_arr_object);
                // The array class is recorded so setObject can take getComponentType to reach the
                // element's setters.
                param.setCls(complex_arr_object.getClass());
                return param;
            }
            else
            {
                if(packageName==null || packageName.equals(""))
                {
                    return null;
                }
            // name of the class
            String beanName = packageName + "." + objectName;
            // load the class to be instantiated
            JarAndClassFileLoader jfl = JarAndClassFileLoader.getLoaderInstance();
            Class complex_class = jfl.getClassInstance(prefix,serviceName,
                                                       beanName);
            
            Object complex_object = complex_class.newInstance();

            Object complex_arr_object = Array.newInstance(complex_class, length);
            
            if (complex_arr_object == null)
            {
                AMLog.debug("WSRequestDispatcher Complex Array is null " + beanName);                                
            }
            for (int i = 0; i < length; i++)
            {
                Array.set(complex_arr_object, i,complex_class.newInstance());
            }
            AMLog.debug("WSRequestDispatcher Complex Array created " + beanName);            
            Parameter param = new Parameter();
            param.setValue(complex_arr_object);
            param.setCls(complex_arr_object.getClass());
            return param;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }
    
    /**
     * Same as the by-name branch of createComplexArrayParam, but failures are swallowed without a
     * trace.
     */
    public Object createArray(String paramName,String objectName,int length)
    {
        if(packageName==null || packageName.equals(""))
                {
                    return null;
                }
        try
        {
                String beanName = packageName + "." + objectName;
                // load the class to be instantiated
                JarAndClassFileLoader jfl = JarAndClassFileLoader.getLoaderInstance();
                Class complex_class = jfl.getClassInstance(prefix,serviceName,
                                                           beanName);
                Object complex_arr_object = Array.newInstance(complex_class, length);
                
                if (complex_arr_object == null)
                {
                    AMLog.debug("WSRequestDispatcher Complex Array is null " + beanName);                                
                }
                for (int i = 0; i < length; i++)
                {
                    Array.set(complex_arr_object, i,complex_class.newInstance());
                }
                AMLog.debug("WSRequestDispatcher Complex Array created " + beanName);            
                Parameter param = new Parameter();
                param.setValue(complex_arr_object);
                param.setCls(complex_arr_object.getClass());
                return param;
        }
        catch(Exception ex)
        {
        }
    return null;
    }
    

    /**
     * This function deCapitalizes the first character of the string
     */
    public String deCapitalizeFirstChar(String name)
    {
        String start,trimmed;
        char firstChar;
        if(name==null || name.equals(""))
            return name;
        else
        {
            firstChar = name.charAt(0);
            if(Character.isUpperCase(firstChar))
            {
                start = ""+Character.toLowerCase(firstChar);
                trimmed = name.substring(1);
                return (start+trimmed);
            }
            else
            {
                return name;
            }
        }
    }
    
    /**
     * This function capitalizes the first character of the string
     */
    public String capitalizeFirstChar(String name)
    {
        String start,trimmed;
        char firstChar;
        if(name==null || name.equals(""))
            return name;
        else
        {
            firstChar = name.charAt(0);
            if(Character.isLowerCase(firstChar))
            {
                start = ""+Character.toUpperCase(firstChar);
                trimmed = name.substring(1);
                return (start+trimmed);
            }
            else
            {
                return name;
            }
        }
    }


    /**
     * Sets a property on the bean, or on the element at index when the bean is an array. Always
     * returns the same param, whether or not the set succeeded.
     */
    public Object setObject(Parameter param, String paramName, Object paramWithValue, int index)
    {
        try
        {
          paramName = capitalizeFirstChar(paramName);
          String methodName = "set" + paramName;
          Object obj = null;
          Class beanClass=null;
          Object object = param.getValue();
          // Primitive arrays such as int[] are not Object[] and are treated as a single bean.
          if (object instanceof Object[])
          {
                  Object[] objArr = (Object[]) (Object[]) param.getValue();
                  obj = objArr[index];
                  beanClass = param.getCls().getComponentType();
          }
          else
          {
              obj = param.getValue();
              beanClass = param.getCls();
          }

          // The setter is looked up by the class recorded in paramWithValue, not by the runtime
          // class of the value, so a Calendar parameter holding a GregorianCalendar still matches
          // setX(Calendar).
          Object valueObject = ((Parameter) paramWithValue).getValue();
          Class cls = ((Parameter) paramWithValue).getCls();

          Method method = null;
          Method[] methods = beanClass.getMethods();
          // The first public method with the setter name whose declaring class also has a public
          // setX taking exactly cls wins; overloads taking other types throw inside the inner try
          // and the loop goes on.
          for(int i=0;i<methods.length;i++)
          {
              Method tempMethod = methods[i];
              if(tempMethod.getName().equals(methodName))
              {
                  try
                  {
                    Class tempClass = tempMethod.getDeclaringClass();
                    Method supMethod = tempClass.getMethod(methodName, cls);
                    if(supMethod != null)
                    {
                        method = supMethod;
                        break;
                    }
                  }
                  catch(Exception tempex)
                  {
                      tempex.printStackTrace();
                  }
              }
          }
          
          Object retval = null;
          // When no setter matched, nothing is set and no error is reported; param is returned
          // either way.
          if(method != null)
          {
            retval = method.invoke(obj, new Object[]
                      {valueObject});
          }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return param;
    }

    /**
     * Sets a property on the bean, or on the element at index when the bean
     * is an array, using the runtime class of the value to find the setter
     */
    public Object setObjectArray(Parameter param, String paramName, Object paramWithValue, int index)
    {
        try
        {
        paramName = capitalizeFirstChar(paramName);
        String methodName = "set" + paramName;
        Object obj = null;
        Class beanClass=null;
        Object object = param.getValue();
        if (object instanceof Object[])
        {
                Object[] objArr = (Object[]) (Object[]) param.getValue();
                obj = objArr[index];
                beanClass = param.getCls().getComponentType();
        }
        else
        {
            obj = param.getValue();
            beanClass = param.getCls();
        }

        Object valueObject = ((Parameter)paramWithValue).getValue();
        // The setter's parameter type must equal the value's runtime class exactly, so setters
        // declared with a supertype or a primitive are not found. A null value throws here and
        // nothing is set.
        Method method = beanClass.getMethod(methodName, valueObject.getClass());
        method.invoke(obj, new Object[]{valueObject});

        AMLog.debug("WSRequestDispatcher setObjectArray succeeded ");        
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return param;
    }

    public Parameter createDateTime(String name, String value)
    {
        try
        {
        String corValue = getCorrectedValue(value);
        SimpleDateFormat dateAndTime = null;
        Date date = null;
        // The prefix test is on the raw value, but the split is on the corrected value, which must
        // read "<format>:-:<date text>". Without ":-:" the second element is missing and the
        // method returns null.
        if(value.startsWith("constant"))
        {
            String[] valArr = corValue.split(":-:");
            String dateFormat = valArr[0];
            String dateValue = valArr[1];
            dateAndTime = new SimpleDateFormat(dateFormat);
            date = dateAndTime.parse(dateValue);
        }
        else
        {
            // Used when the value has no "constant" prefix; the corrected value must match this
            // pattern exactly or null is returned.
            dateAndTime = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            date = dateAndTime.parse(corValue);
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        Parameter param = new Parameter();
        param.setValue(cal);
        // The class is recorded as Calendar, not the runtime subclass, so setObject can match
        // setters declared with Calendar.
        param.setCls(Calendar.class);
        return param;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }
    
    public Parameter createDateTime(String name, String value,int currentLength,int currentPositon,int parentLength,int parentPosition)
    {
        try
        {
        String corValue = getCorrectedValue(value,currentPositon,parentLength,parentPosition);
        SimpleDateFormat dateAndTime = null;
        Date date = null;
        if(value.startsWith("constant"))
        {
            String[] valArr = corValue.split(":-:");
            String dateFormat = valArr[0];
            String dateValue = valArr[1];
            dateAndTime = new SimpleDateFormat(dateFormat);
            date = dateAndTime.parse(dateValue);
        }
        else
        {
            dateAndTime = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            date = dateAndTime.parse(corValue);
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        Parameter param = new Parameter();
        param.setValue(cal);
        param.setCls(Calendar.class);
        return param;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    public Parameter setDateTime(Parameter param, String paramName, String value,
                                 int index)
    {
        try
        {
        String corValue = getCorrectedValue(value);
        // Only the first two space-separated parts are used: a format, then the date text. Neither
        // may contain a space.
        String[] valArr = corValue.split(" ");
        String dateFormat = valArr[0];
        String dateValue = valArr[1];

        paramName = capitalizeFirstChar(paramName);
        String methodName = "set" + paramName;
        Object obj = null;
        Class beanClass=null;
        // An index of -1 means the bean itself; any other index picks that element of a bean
        // array.
        if(index != -1)
        {
            Object[] objArr = (Object[]) (Object[]) param.getValue();
            obj = objArr[index];
            beanClass = param.getCls().getComponentType();
        }
        else
        {
            obj = param.getValue();
            beanClass = param.getCls();
        }
        Calendar cal=null;
        try
        {
        SimpleDateFormat dateAndTime = new SimpleDateFormat(dateFormat);
        Date date = dateAndTime.parse(dateValue);
        cal = Calendar.getInstance();
        cal.setTime(date);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        Method method = beanClass.getMethod(methodName, Calendar.class);
        method.invoke(obj, cal);

        AMLog.debug("WSPlay setDateTime succeeded");
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return param;
    }

    public Parameter createhexBinaryArray(String name, String value)
    {
        try
        {
        String corValue = getCorrectedValue(value);
        // Expects comma-separated decimal byte values, each from -128 to 127; anything else,
        // including an empty string, makes the method return null. A trailing comma is harmless
        // because split drops trailing empty strings.
        String[] values = corValue.split(",");
        int arrLen = values.length;
        byte[] barray = new byte[arrLen];
        for(int i=0;i<arrLen;i++)
        {
            barray[i] = new Byte(values[i]);
        }
        // For "10,-1" the bytes are 0x0A and 0xFF, giving the four-character hex text for 0A FF.
        String hexString = HexBinary.encode(barray);

        Parameter param = new Parameter();
        // The value stored is the characters of the hex text, not the parsed bytes: "10,-1" ends
        // up as four bytes.
        param.setValue(hexString.getBytes());
        param.setCls(byte[].class);
        return param;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }
    
    public Parameter createhexBinaryArray(String name, String value,int length)
    {
        try
        {
        String corValue = getCorrectedValue(value,length);
        String[] values = corValue.split(",");
        int arrLen = values.length;
        byte[] barray = new byte[arrLen];
        for(int i=0;i<arrLen;i++)
        {
            barray[i] = new Byte(values[i]);
        }
        String hexString = HexBinary.encode(barray);

        Parameter param = new Parameter();
        param.setValue(hexString.getBytes());
        param.setCls(byte[].class);
        return param;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    public Parameter createbase64BinaryArray(String name, String value)
    {
        try
        {
        String corValue = getCorrectedValue(value);
        String[] values = corValue.split(",");
        int arrLen = values.length;
        byte[] barray = new byte[arrLen];
        for(int i=0;i<arrLen;i++)
        {
            barray[i] = new Byte(values[i]);
        }
        // For "1,2,3" the Base64 text is "AQID", so the stored value is those four characters as
        // bytes.
        String baseString = Base64.encode(barray);

        Parameter param = new Parameter();
        param.setValue(baseString.getBytes());
        param.setCls(byte[].class);
        return param;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }
    
    public Parameter createbase64BinaryArray(String name, String value,int length)
    {
        try
        {
        String corValue = getCorrectedValue(value,length);
        String[] values = corValue.split(",");
        int arrLen = values.length;
        byte[] barray = new byte[arrLen];
        for(int i=0;i<arrLen;i++)
        {
            barray[i] = new Byte(values[i]);
        }
        String baseString = Base64.encode(barray);

        Parameter param = new Parameter();
        param.setValue(baseString.getBytes());
        param.setCls(byte[].class);
        return param;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }
    
    public Parameter createhexBinaryArray(String name, String value,int currentPosition,int parentLength,int parentPosition)
    {
        try
        {
        String corValue = getCorrectedValue(value,currentPosition,parentLength,parentPosition);
        String[] values = corValue.split(",");
        int arrLen = values.length;
        byte[] barray = new byte[arrLen];
        for(int i=0;i<arrLen;i++)
        {
            barray[i] = new Byte(values[i]);
        }
        String hexString = HexBinary.encode(barray);

        Parameter param = new Parameter();
        param.setValue(hexString.getBytes());
        param.setCls(byte[].class);
        return param;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }
    
    public Parameter createhexBinaryArray(String name, String value,int length,int currentPosition,int parentLength,int parentPosition)
    {
        try
        {
        String corValue = getCorrectedValue(value,length,currentPosition,parentLength,parentPosition);
        String[] values = corValue.split(",");
        int arrLen = values.length;
        byte[] barray = new byte[arrLen];
        for(int i=0;i<arrLen;i++)
        {
            barray[i] = new Byte(values[i]);
        }
        String hexString = HexBinary.encode(barray);

        Parameter param = new Parameter();
        param.setValue(hexString.getBytes());
        param.setCls(byte[].class);
        return param;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    public Parameter createbase64BinaryArray(String name, String value,int currentPosition,int parentLength,int parentPosition)
    {
        try
        {
        String corValue = getCorrectedValue(value,currentPosition,parentLength,parentPosition);
        String[] values = corValue.split(",");
        int arrLen = values.length;
        byte[] barray = new byte[arrLen];
        for(int i=0;i<arrLen;i++)
        {
            barray[i] = new Byte(values[i]);
        }
        String baseString = Base64.encode(barray);

        Parameter param = new Parameter();
        param.setValue(baseString.getBytes());
        param.setCls(byte[].class);
        return param;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }
    
    public Parameter createbase64BinaryArray(String name, String value,int length,int currentPosition,int parentLength,int parentPosition)
    {
        try
        {
        String corValue = getCorrectedValue(value,length,currentPosition,parentLength,parentPosition);
        String[] values = corValue.split(",");
        int arrLen = values.length;
        byte[] barray = new byte[arrLen];
        for(int i=0;i<arrLen;i++)
        {
            barray[i] = new Byte(values[i]);
        }
        String baseString = Base64.encode(barray);

        Parameter param = new Parameter();
        param.setValue(baseString.getBytes());
        param.setCls(byte[].class);
        return param;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    public Parameter createImage(String name,String value)
    {
         String corValue = getCorrectedValue(value);

         Parameter param = new Parameter();
        Image img = null;
        try
        {
         // Any read or URL failure leaves the image null, but a Parameter is still returned,
         // unlike the other creators, which return null on failure.
         img = ImageIO.read(new URL(corValue));
        }
        catch(Exception e)
        {
        }
        param.setValue(img);
        param.setCls(Image.class);
        return param;
    }
    
    public Parameter createImage(String name,String value,int currentLength,int currentPositon,int parentLength,int parentPosition)
    {
         String corValue = getCorrectedValue(value,currentPositon,parentLength,parentPosition);

         Parameter param = new Parameter();
        Image img = null;
        try
        {
         img = ImageIO.read(new URL(corValue));
        }
        catch(Exception e)
        {
        }
        param.setValue(img);
        param.setCls(Image.class);
        return param;
    }


    //ENUM TYPE

    /**
     * To create the enum param
     */
    private Parameter getEnumParam(String className,String subType,String name,String value)
    {
        try
        {
            String corValue = getCorrectedValue(value);

            Class cls = createComplexClass(className,subType);
            // fromValue must be declared directly on the class; an inherited one is not found. It
            // is static, so it is invoked without a target.
            Method m = cls.getDeclaredMethod("fromValue",new Class[]{String.class});
            Object enumObj = m.invoke(null,new Object[]{corValue});
            
            Parameter param = new Parameter();
            param.setValue(enumObj);
            param.setCls(enumObj.getClass());

            return param;
        }
        catch(Exception ex)
        {
        }
        return null;
    }
    
    /**
     * To create the enum param
     */
    private Parameter getEnumParam(String className,String subType,String name,String value,int currentLength,int currentPosition,int parentLength,int parentPosition)
    {
        try
        {
            String corValue = getCorrectedValue(value,currentPosition,parentLength,parentPosition);

            Class cls = createComplexClass(className,subType);
            Method m = cls.getDeclaredMethod("fromValue",new Class[]{String.class});
            Object enumObj = m.invoke(null,new Object[]{corValue});
            
            Parameter param = new Parameter();
            param.setValue(enumObj);
            param.setCls(enumObj.getClass());

            return param;
        }
        catch(Exception ex)
        {
        }
        return null;
    }
    
    /**
     * Builds a bean parameter from the property values stored in the database
     */
    private Parameter getComplexParam(String beanClassName,String parentSubType,int classid,int argid)
    {
        ResultSet rs =null, rs1 = null;
        try
        {
            // When the bean cannot be created this is null, and every setter call on it fails
            // inside setObject's catch.
            Parameter parentParam = (Parameter)createComplexParam(beanClassName,parentSubType);

            String query = "select bp.*,c.NAME,c.TYPE as CLASSTYPE from AM_WSM_BeanProperty bp,AM_WSM_Class c where classid="+classid+" and bp.type=c.id";
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next())
            {
                String name = rs.getString("PROPERTYNAME");
                int type = rs.getInt("CLASSTYPE");
                String subType = rs.getString("SUBTYPE");
                String className = rs.getString("NAME");
                int propid = rs.getInt("ID");
                int isarray = rs.getInt("ISARRAY");
                int propclassid = rs.getInt("TYPE");
                // CLASSTYPE 1 is a simple property, 2 a nested bean; rows of any other type are
                // skipped.
                if(type == 1)
                {
                    // Values come in arrayindex order, so array elements keep their stored order.
                    query = "select bpv.* from AM_WSM_BeanPropertyValue bpv where instanceid="+insid+" and argumentid="+argid+" and propertyid="+propid+" order by arrayindex";
                    rs1 = AMConnectionPool.executeQueryStmt(query);
                    if(isarray == 0)
                    {
                        // A scalar property with no stored row is set from an empty string.
                        String value = "";
                        if(rs1.next())
                            value = rs1.getString("VALUE");
                        createAndSetParam(parentParam,name,className,subType,value,0);
                    }
                    else
                    {
                       String value = "";
                       int length = 0;
                       while(rs1.next())
                       {
                        // Three rows a, b, c give "a,b,c," with length 3; the trailing comma is
                        // dropped by the later split.
                        value = value+rs1.getString("VALUE")+",";
                        length++;
                       }
                        Parameter param = getSimpleArrayParam(className, subType, name, value,length);
                        if (param != null)
                        {
                            setObject(parentParam, name, param, 0);
                        }
                    }
                    rs1.close();
                }
                else if(type == 2) // complex
                {
                    // Recurses with the property's own class id and the same argument id, so
                    // nested beans read their values under the same argument.
                    Parameter param = getComplexParam(className,subType,propclassid,argid);
                    if(param != null)
                        setObject(parentParam,name,param,0);
                }
            }
            rs.close();
            return parentParam;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
         AMConnectionPool.closeStatement(rs);
         AMConnectionPool.closeStatement(rs1);    
        }
        return null;
    }
        
    
    /**
     * Builds a bean from XML child elements, passing the position arguments down to every value so
     * each can be corrected for its place.
     */
    private Parameter getComplexParam(String objectName,String parentSubType,String paramName,NodeList nodes,int currentLength,int currentPosition,int parentLength,int parentPosition)
    {
        try
        {
            Parameter parentParam = (Parameter)createComplexParam(objectName,parentSubType);
            int noOfParams = nodes.getLength();
            for(int i=0;i<noOfParams;i++)
            {
                Object element = nodes.item(i);
                // Only element nodes carry attributes; whitespace text nodes fail hasAttributes
                // and are skipped.
                if(element instanceof Node)
                {
                    Node node = (Node)element;
                    if(node.hasAttributes())
                    {
                        NamedNodeMap nodemap = node.getAttributes();
                        Node namenode = nodemap.getNamedItem("name");
                        Node clsnode = nodemap.getNamedItem("class");
                        Node typenode = nodemap.getNamedItem("type");
                        Node subtypenode = nodemap.getNamedItem("subtype");
                        Node valnode = nodemap.getNamedItem("value");

                        // Each child needs name, type, subtype and class attributes. If one is
                        // missing, getNodeValue throws and the whole bean comes back null.
                        String name = namenode.getNodeValue();
                        String type = typenode.getNodeValue();
                        String subType = subtypenode.getNodeValue();
                        String className = clsnode.getNodeValue();
                        // Types compare case-insensitively; unknown types are ignored.
                        if(type.equalsIgnoreCase("simple"))
                        {
                            String value = valnode.getNodeValue();
                            createAndSetParam(parentParam, name, className, subType, value,0,currentPosition,parentLength,parentPosition);
                        }
                        else if(type.equalsIgnoreCase("simplearray"))
                        {
                            // The size attribute must be present, but an empty one gives length 0.
                            Node sizenode = nodemap.getNamedItem("size");
                            String size = sizenode.getNodeValue();
                            int arrLen = 0;
                            if(size != null && !size.equals(""))
                            {
                                arrLen = Integer.parseInt(size);
                            }
                            String value = valnode.getNodeValue();
                            Parameter param = getSimpleArrayParam(className, subType, name, value,arrLen,currentPosition,parentLength,parentPosition);
                            if(param != null)
                            {
                                setObject(parentParam,name,param,0);
                            }
                        }
                        else if(type.equalsIgnoreCase("bean")) // bean
                        {
                            NodeList childNodes = node.getChildNodes();
                            // Nested beans get a currentLength of 0 and the parent's position
                            // arguments unchanged.
                            Parameter param = getComplexParam(className,subType,name,childNodes,0,currentPosition,parentLength,parentPosition);
                            if(param != null)
                                setObject(parentParam,name,param,0);
                        }
                        else if(type.equalsIgnoreCase("beanarray")) // bean array
                        {
                            NodeList childNodes = node.getChildNodes();
                            Node sizenode = nodemap.getNamedItem("size");
                            String size = sizenode.getNodeValue();
                            int arrayLength = 0;
                            if(size != null && !size.equals(""))
                            {
                                arrayLength = Integer.parseInt(size);
                            }
                            Parameter param = getComplexBeanArrayParam(className,subType,name,childNodes,arrayLength,currentPosition,parentLength,parentPosition);
                            if(param != null)
                                setObject(parentParam,name,param,0);
                        }
                        else if(type.equalsIgnoreCase("enum")) // enum
                        {
                            String value = valnode.getNodeValue();
                            // The enum is built with a currentLength of 1.
                            Parameter param = getEnumParam(className,subType,name,value,1,currentPosition,parentLength,parentPosition);
                            if(param != null)
                                setObject(parentParam,name,param,0);
                        }
                    }
                }
            }
            return parentParam;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

}

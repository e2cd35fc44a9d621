/*
 * Fills a JavaBean with sample values so that a web service request can be built from it. The
 * static typeMap maps class names, as Class.getName returns them, to sample strings. getBeanObject
 * walks a bean's declared fields recursively. A known type gets its sample string, an array gets a
 * three-element comma-joined string from getObjectArray, and any other type is instantiated and
 * filled in turn. setFieldValue finds the field's setter through Introspector. It converts the
 * sample string to the setter's parameter type with PropertyEditorManager before invoking it. All
 * state is static and shared: the map and the logger.
 */
package com.adventnet.appmanager.server.wsm.util;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WSBeanUtil {
    
    /**
     * Every value is a String, which getObjectArray and setFieldValue rely on when they cast. A
     * type counts as simple only if it is a key here.
     */
    public static Hashtable typeMap = new Hashtable();
    static Logger logger= null;
	
    static{
        logger = Logger.getLogger("com.adventnet.qengine.ws.func.log_");
        typeMap.put("char", "a");
        typeMap.put("java.lang.String", "test");
        typeMap.put("float", "10.0");
        typeMap.put("Float", "10.0");
        typeMap.put("byte", "0");
        typeMap.put("long", "10");
        typeMap.put("java.lang.Long", "10");
        typeMap.put("double", "10");
        typeMap.put("boolean", "true");
        typeMap.put("int", "1");
        typeMap.put("java.lang.Integer", "1");
        typeMap.put("short", "1");
        typeMap.put("java.math.BigDecimal", "3.7777");
        typeMap.put("java.math.BigInteger","1000000"); 
        typeMap.put("java.awt.Image", "http://host:port/yourapp/yourimage.jpg"); 
        typeMap.put("java.util.Calendar","1947-08-15 17:00:00"); 
        typeMap.put("java.util.Date","1947-08-15");
        typeMap.put("org.apache.axis.types.URI", "http://host:port/path/resource");
        typeMap.put("org.apache.axis.types.Time", "17:00:00");
        typeMap.put("org.apache.axis.types.YearMonth","1947 8 +05:30");
        typeMap.put("org.apache.axis.types.Year","1947 +05:30");
        typeMap.put("org.apache.axis.types.MonthDay","8 15 +05:30");
        typeMap.put("org.apache.axis.types.Day","8 +05:30");
        typeMap.put("org.apache.axis.types.Month","8 +05:30");
        typeMap.put("org.apache.axis.types.Duration","P2Y3M8DT8H1M3.3S");
        typeMap.put("org.apache.axis.types.Language","en");
        typeMap.put("org.apache.axis.types.NonPositiveInteger", "-1");
        typeMap.put("org.apache.axis.types.PositiveInteger", "1");
        typeMap.put("org.apache.axis.types.NegativeInteger", "-1");
        typeMap.put("org.apache.axis.types.NonNegativeInteger","1");
        typeMap.put("org.apache.axis.types.UnsignedLong", "10");
        typeMap.put("org.apache.axis.types.UnsignedInt", "1");
        typeMap.put("org.apache.axis.types.UnsignedShort", "1");
        typeMap.put("org.apache.axis.types.Name","abc");
        typeMap.put("org.apache.axis.types.IDRef", "a");
        typeMap.put("org.apache.axis.types.IDRefs", "a b c");
        typeMap.put("org.apache.axis.types.Entity","abc");
        typeMap.put("org.apache.axis.types.Entities","abc");
        typeMap.put("org.apache.axis.types.NMToken","a");
        typeMap.put("org.apache.axis.types.NMTokens", "a b c");
        typeMap.put("org.apache.axis.types.NCName","a");
        typeMap.put("org.apache.axis.types.Id","id");
        typeMap.put("org.apache.axis.types.UnsignedByte", "100");
        typeMap.put("javax.xml.namespace.QName", "namespace local prefix");
        typeMap.put("org.apache.axis.types.Notation", "ncname /publicuri /systemuri");
        typeMap.put("org.apache.axis.attachments.OctetStream", ".\\images\\yourimage.gif"); 
        typeMap.put("javax.mail.internet.MimeMultipart", "..\\images\\noscriptfail.gif"); 
        typeMap.put("javax.activation.DataHandler", ".\\images\\yourimage.gif");  
    }
     /**
      * Type name constants that mirror the typeMap keys. DECIMAL has no matching key.
      */
     protected static final String PINT = "int";
     protected static final String INT = "java.lang.Integer";
     protected static final String PLONG = "long";
     protected static final String LONG = "java.lang.Long";
     protected static final String PFLOAT = "float";
     protected static final String FLOAT = "Float";
     protected static final String DOUBLE = "double";
     protected static final String BOOLEAN = "boolean";
     protected static final String DECIMAL = "decimal";
     protected static final String CHAR = "char";
     protected static final String BYTE = "byte";
     protected static final String SHORT = "short";
     protected static final String STRING = "java.lang.String";
     protected static final String BIGDECIMAL = "java.math.BigDecimal";
     protected static final String BIGINTEGER = "java.math.BigInteger";
     protected static final String IMAGE = "java.awt.Image";
     protected static final String CALENDAR = "java.util.Calendar";
     protected static final String DATE = "java.util.Date";
     protected static final String URI = "org.apache.axis.types.URI";
     protected static final String Time = "org.apache.axis.types.Time";
     protected static final String YearMonth = "org.apache.axis.types.YearMonth";
     protected static final String Year = "org.apache.axis.types.Year";
     protected static final String MonthDay = "org.apache.axis.types.MonthDay";
     protected static final String Day = "org.apache.axis.types.Day";
     protected static final String Month = "org.apache.axis.types.Month";
     protected static final String Notation = "org.apache.axis.types.Notation";
     protected static final String Language = "org.apache.axis.types.Language";
     protected static final String NonPositiveInteger = "org.apache.axis.types.NonPositiveInteger";
     protected static final String PositiveInteger = "org.apache.axis.types.PositiveInteger";
     protected static final String NegativeInteger = "org.apache.axis.types.NegativeInteger";
     protected static final String NonNegativeInteger = "org.apache.axis.types.NonNegativeInteger";
     protected static final String UnsignedLong = "org.apache.axis.types.UnsignedLong";
     protected static final String UnsignedInt = "org.apache.axis.types.UnsignedInt";
     protected static final String UnsignedShort = "org.apache.axis.types.UnsignedShort";
     protected static final String Id = "org.apache.axis.types.Id";
     protected static final String Name = "org.apache.axis.types.Name";
     protected static final String IDRef = "org.apache.axis.types.IDRef";
     protected static final String IDRefs = "org.apache.axis.types.IDRefs";
     protected static final String Entity = "org.apache.axis.types.Entity";
     protected static final String Entities = "org.apache.axis.types.Entities";
     protected static final String NMToken = "org.apache.axis.types.NMToken";
     protected static final String NMTokens = "org.apache.axis.types.NMTokens";
     protected static final String NCName = "org.apache.axis.types.NCName";
     protected static final String UnsignedByte = "org.apache.axis.types.UnsignedByte";
     protected static final String QName = "javax.xml.namespace.QName";
     protected static final String  Duration= "org.apache.axis.types.Duration";
     protected static final String MimeMultipart = "javax.mail.internet.MimeMultipart";
     protected static final String OctetStream = "org.apache.axis.attachments.OctetStream";
     protected static final String DataHandler = "javax.activation.DataHandler";
	
    
    /**
     * True only when type is a typeMap key. A null type makes Hashtable.containsKey throw
     * NullPointerException, which is logged and rethrown.
     */
    public static boolean isSimpleType(String type) throws Exception{     
        try{
		    return typeMap.containsKey(type);
			
        }catch(Exception e){
            logger.log(Level.SEVERE,"isSimpleType Exception "+e.getMessage(),e);
            throw e;
        }
    }
    
        /**
         * Returns the sample string for a known class, for example int.class gives "1", not an
         * Integer. Any other class, or a failed lookup, is logged and gives null.
         */
        public static Object getObject(Class beanclass) {
    	String clsname = beanclass.getName();
    	try{
	    	if(isSimpleType(clsname))
	    		return (Object)typeMap.get(clsname);
	    
    	}catch(Exception e){
    		logger.log(Level.SEVERE,"getObject Exception for "+clsname,e);
                }
    	logger.info("getObject unhandled class "+clsname);
    	return null;
    }
    
    // Builds a comma separated sample value of three elements for the component type
    public static String getObjectArray(Object array,Class beanclass,Class compClass) {
        // typevalue is read before the simple-type check, so it is null for unknown component
        // types. That case is never used because the loop is skipped.
        String clsname = compClass.getName();
        String typevalue = (String)typeMap.get(clsname);
    	String value = "";
    	try{
	    	if(isSimpleType(compClass.getName())){
	    	    // Each element is the sample with its index appended: int gives "1" and so
	    	    // "10,11,12", and String gives "test0,test1,test2". An unknown component type
	    	    // yields "".
	    	    for(int i=0;i<3;i++){
	    		value+=typevalue+i;
                        if(i < 2) value+=",";
	    	    }
	    	}
    	}catch(Exception e){
    		logger.log(Level.SEVERE,"getObjectArray Exception for "+clsname,e);
    	}
    	logger.info("getObjectArray return value " +value);
    	return value;
    }
    
    
    
    /**
     * Fills beanobj in place and returns nothing. The simple-type test comes before the array
     * test, and only fields whose type is neither go through the bean branch. A failure on one
     * field is logged, and the loop goes on to the next field.
     */
    public static void getBeanObject(Class beanclass,Object beanobj){
    	try{
	    	String fieldname = "";
	    	Field[] fields = beanclass.getDeclaredFields();
	    	for(int i=0; i < fields.length; i++) {
	    		Field field = fields[i];
	    		fieldname = fields[i].getName();
	    		Class clsname = field.getType();
	    		logger.info("-------------------------------------");
	    		logger.info("getBeanObject : Field name /type "+fieldname+" / " +clsname);
	    		if(isSimpleType(clsname.getName())){
	    			Object fieldvalue = getObject(clsname);
	    			setFieldValue(beanobj,fieldname,fieldvalue);
	    		}else if(clsname.isArray()){
	    		    Class compClass =  clsname.getComponentType();
	    		    // A three-element array of the component type is created and passed to
	    		    // getObjectArray, but the value that is set is the comma-joined string
	    		    // getObjectArray returns.
	    		    Object array= Array.newInstance(compClass,3);
	    		    Object fieldvalue = getObjectArray(array,clsname,compClass);
	    		    setFieldValue(beanobj,fieldname,fieldvalue);
	    		}else{
	    			try{
	    				logger.info("getBeanObject : Bean type object "+clsname );
	    				// A nested bean type needs an accessible no-argument constructor. It is
	    				// filled recursively before being set, so its own fields are populated
	    				// first.
	    				Object bobj = clsname.newInstance();
	    				getBeanObject(clsname,bobj);
	    				setFieldValue(beanobj,fieldname,bobj);
	    				
	    			}catch (Exception e) {
	    				logger.log(Level.SEVERE,"getBeanObject exception "+clsname,e);
	    			}
	    		}
	    	}
    	}catch(Exception e){
    		logger.log(Level.SEVERE,"getBeanObject exception ",e);
    	}
    }
    
    /**
     * fieldvalue must not be null, because getClass runs outside the try. The setter is looked up
     * by a property name equal to fieldname. If none exists, a NullPointerException is thrown,
     * which is logged, and the field stays unset.
     */
    public static void setFieldValue(Object beanobj,String fieldname,Object fieldvalue){
    	Class[] paramTypes = new Class[1];
        paramTypes[0] = fieldvalue.getClass();
        Class beancls = beanobj.getClass();
		try {
			Method settermethod = getSetterMethodForField(beancls, fieldname);
			System.out.println("Method : "+settermethod );
			Object[] obj = new Object[1];
			obj[0] = fieldvalue;
			Class settertype = settermethod.getParameterTypes()[0];
			// The sample is a String; a setter of another simple type gets it converted
			// (for example "1" to int 1), and an array setter gets each comma separated
			// element converted (for example "10,11,12" to int[] {10,11,12}).
			if(settertype.isArray()){
				String[] items = ((String)fieldvalue).split(",");
				obj[0] = Array.newInstance(settertype.getComponentType(), items.length);
				// If no editor is registered for the component type, editor is null and the
				// exception that follows is logged, so the field stays unset.
				PropertyEditor editor = PropertyEditorManager.findEditor(settertype.getComponentType());
				for(int i=0; i < items.length; i++){
					editor.setAsText(items[i]);
					Array.set(obj[0], i, editor.getValue());
				}
			}else if(!settertype.isInstance(fieldvalue)){
				// For example, an int setter gets "1", which the int editor turns into Integer 1
				// so reflection can unbox it. Without a registered editor the exception is logged
				// and the setter is not called.
				PropertyEditor editor = PropertyEditorManager.findEditor(settertype);
				editor.setAsText((String)fieldvalue);
				obj[0] = editor.getValue();
			}
			settermethod.invoke(beanobj, obj);
		} catch (Exception e) {
			logger.log(Level.SEVERE,"setFieldValue Exception ",e);
		}
    }
    /**
     * Matches the field name against the Introspector property names, so field "count" pairs with
     * property "count" and its setter setCount. Returns null when no property matches, when the
     * property is read-only, or when the descriptors are null and the loop throws.
     */
    public static Method getSetterMethodForField( Class bean, String fieldName )
	{
	    PropertyDescriptor[] propertyDescriptors = null;
	    try {
			propertyDescriptors =  getPropertyDescriptors( bean );
		    for (int i = 0; i < propertyDescriptors.length; i++) {
				String name = propertyDescriptors[i].getName();
			    if (name.equals(fieldName)) {
					return propertyDescriptors[i].getWriteMethod();
				}
		    }
		    return null;
		    
		}catch(Exception e){
			logger.log(Level.SEVERE,"getSetterMethodForField Exception "+bean,e);
		}
	    return null;
    }
    /**
     * The result includes the "class" property inherited from Object. It is null when
     * introspection fails, and callers handle that through their own exception handlers.
     */
    static PropertyDescriptor[] getPropertyDescriptors( Class beanClass )
    {
		PropertyDescriptor[] propertyDescriptors = null;
		try {
			BeanInfo beanInfo = Introspector.getBeanInfo( beanClass );
			propertyDescriptors = beanInfo.getPropertyDescriptors();
		} catch ( Exception ex ) {
			logger.log(Level.SEVERE,"getProeprtyDescriptors Exception ",ex);
		}
		return propertyDescriptors;
		
    }
 
}

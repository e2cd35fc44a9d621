package com.adventnet.appmanager.server.wsm.datacollection;
import com.adventnet.appmanager.server.wsm.util.JarAndClassFileLoader;
import com.adventnet.appmanager.server.wsm.util.Parameter;

import java.awt.Image;
import java.math.BigDecimal;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import javax.imageio.ImageIO;
import org.apache.axis.types.Entities;
import org.apache.axis.types.Entity;
import org.apache.axis.types.IDRef;
import org.apache.axis.types.IDRefs;
import org.apache.axis.types.Language;
import org.apache.axis.types.NCName;
import org.apache.axis.types.NMToken;
import org.apache.axis.types.NMTokens;
import org.apache.axis.types.Name;
import org.apache.axis.types.NegativeInteger;
import org.apache.axis.types.NonNegativeInteger;
import org.apache.axis.types.NonPositiveInteger;
import org.apache.axis.types.PositiveInteger;
import org.apache.axis.types.UnsignedByte;
import org.apache.axis.types.UnsignedInt;
import org.apache.axis.types.UnsignedLong;

/**
 * Turns comma-separated text into typed arrays wrapped in a Parameter, and resolves complex bean
 * classes. Each Parameter's class is always the exact array type of its value, so callers can read
 * the two as a pair.
 */
public class WSRequestDispatcher{


	public String packageName="";

	String prefix="";
	public String serviceName ="";

	/**
	 * These overloads take the value exactly as given and skip getCorrectedValue. The Axis
	 * constructors below check each item against its schema type and throw on invalid text, which
	 * aborts the whole array.
	 */
	public Parameter createEntitiesArray( String name, String value,int length){
		String corValue=value; 
		// String.split drops trailing empty strings but keeps leading and inner ones. So "a,b,,"
		// gives two elements, ",a" gives two with an empty first one, and "" gives one empty
		// element. A null value throws NullPointerException here.
		String[] values=corValue.split(",");
		int arrLen=values.length;
		Entities[] iarray= new Entities[arrLen];
		for(int i=0;i<arrLen;i++){
			iarray[i]=new Entities(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(Entities[].class);
		return param;
	}
	public Parameter createIDRefArray( String name, String value,int length){
		String corValue=value; 
		String[] values=corValue.split(",");
		int arrLen=values.length;
		IDRef[] iarray= new IDRef[arrLen];
		for(int i=0;i<arrLen;i++){
			iarray[i]=new IDRef(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(IDRef[].class);
		return param;
	}
	public Parameter createIDRefsArray( String name, String value,int length){
		String corValue=value; 
		String[] values=corValue.split(",");
		int arrLen=values.length;
		IDRefs[] iarray= new IDRefs[arrLen];
		for(int i=0;i<arrLen;i++){
			iarray[i]=new IDRefs(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(IDRefs[].class);
		return param;
	}
	public Parameter createNCNameArray( String name, String value,int length){
		String corValue=value; 
		String[] values=corValue.split(",");
		int arrLen=values.length;
		NCName[] iarray= new NCName[arrLen];
		for(int i=0;i<arrLen;i++){
			iarray[i]=new NCName(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(NCName[].class);
		return param;
	}
	public Parameter createUnsignedIntArray( String name, String value,int length){
		String corValue=value; 
		String[] values=corValue.split(",");
		int arrLen=values.length;
		UnsignedInt[] iarray= new UnsignedInt[arrLen];
		for(int i=0;i<arrLen;i++){
			iarray[i]=new UnsignedInt(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(UnsignedInt[].class);
		return param;
	}
	public Parameter createUnsignedLongArray( String name, String value,int length){
		String corValue=value; 
		String[] values=corValue.split(",");
		int arrLen=values.length;
		UnsignedLong[] iarray= new UnsignedLong[arrLen];
		for(int i=0;i<arrLen;i++){
			iarray[i]=new UnsignedLong(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(UnsignedLong[].class);
		return param;
	}
	public Parameter createUnsignedByteArray( String name, String value,int length){
		String corValue=value; 
		String[] values=corValue.split(",");
		int arrLen=values.length;
		UnsignedByte[] iarray= new UnsignedByte[arrLen];
		for(int i=0;i<arrLen;i++){
			iarray[i]=new UnsignedByte(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(UnsignedByte[].class);
		return param;
	}
	public Parameter createNMTokenArray( String name, String value,int length){
		String corValue=value; 
		String[] values=corValue.split(",");
		int arrLen=values.length;
		NMToken[] iarray= new NMToken[arrLen];
		for(int i=0;i<arrLen;i++){
			iarray[i]=new NMToken(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(NMToken[].class);
		return param;
	}
	public Parameter createNMTokensArray( String name, String value,int length){
		String corValue=value; 
		String[] values=corValue.split(",");
		int arrLen=values.length;
		NMTokens[] iarray= new NMTokens[arrLen];
		for(int i=0;i<arrLen;i++){
			iarray[i]=new NMTokens(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(NMTokens[].class);
		return param;
	}
	/**
	 * Overloads with positions first pass the raw text through getCorrectedValue, then split the
	 * result on commas.
	 */
	public Parameter createFloatArray( String name, String val,int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(val, length, currentPosition, parentLength, parentPosition); 
		String[] values=corValue.split(",");
		int arrLen=values.length;
		float[] farray= new float[arrLen];
		for(int i=0;i<arrLen;i++){
			// Float parsing trims surrounding whitespace, so "1.5, 2" gives {1.5f, 2.0f}. A
			// non-numeric or empty item throws NumberFormatException and no Parameter is returned.
			farray[i]=new Float(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(farray);
		param.setCls(float[].class);
		return param;
	}
	public Parameter createIntArray( String name, String val,int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(val, length, currentPosition, parentLength, parentPosition);
		String[] values=corValue.split(",");
		int arrLen=values.length;
		int[] iarray= new int[arrLen];
		for(int i=0;i<arrLen;i++){
			// Integer parsing does not trim, so "1, 2" throws NumberFormatException on " 2". An
			// item outside the int range also throws.
			iarray[i]=new Integer(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(int[].class);
		return param;
	}
	/**
	 * The split result is used directly, so items keep any spaces around them and an empty input
	 * yields a one-element array holding "".
	 */
	public Parameter createStringArray(String name, String val, int length, int currentPosition, int parentLength, int parentPosition)
	{
		String corValue=getCorrectedValue(val, length, currentPosition, parentLength, parentPosition);
		String[] values=corValue.split(",");
		Parameter param = new Parameter();
		param.setValue(values);
		param.setCls(String[].class);
		return param;
	}
	public Parameter createLongArray( String name, String val,int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(val, length, currentPosition, parentLength, parentPosition);
		String[] values=corValue.split(",");
		
		int arrLen=values.length;
		long[] iarray= new long[arrLen];
		for(int i=0;i<arrLen;i++){
			// Long parsing does not trim, and digits beyond the long range throw
			// NumberFormatException.
			iarray[i]=new Long(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(long[].class);
		return param;
	}
	public Parameter createShortArray( String name, String val,int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(val, length, currentPosition, parentLength, parentPosition);
		String[] values=corValue.split(",");
		int arrLen=values.length;
		short[] iarray= new short[arrLen];
		for(int i=0;i<arrLen;i++){
			// Short accepts only -32768 to 32767, so "40000" throws NumberFormatException.
			iarray[i]=new Short(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(short[].class);
		return param;
	}
	public Parameter createBoolArray( String name, String val,int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(val, length, currentPosition, parentLength, parentPosition);
		String[] values=corValue.split(",");
		int arrLen=values.length;
		boolean[] iarray= new boolean[arrLen];
		for(int i=0;i<arrLen;i++){
			// Boolean.valueOf returns true only for "true" in any case; "1", "yes" and " true"
			// with a leading space all become false without an error.
			iarray[i]=Boolean.valueOf(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(boolean[].class);
		return param;
	}
	public Parameter createDoubleArray( String name, String val, int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(val, length, currentPosition, parentLength, parentPosition); 
		String[] values=corValue.split(",");
		int arrLen=values.length;
		double[] iarray= new double[arrLen];
		for(int i=0;i<arrLen;i++){
			// Like Float, Double trims whitespace and throws NumberFormatException on empty or
			// non-numeric items.
			iarray[i]=new Double(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(double[].class);
		return param;
	}
	public Parameter createDecimalArray(String name, String val, int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(val, length, currentPosition, parentLength, parentPosition); 
		String[] values=corValue.split(",");
		int arrLen=values.length;
		BigDecimal[] iarray= new BigDecimal[arrLen];
		for(int i=0;i<arrLen;i++){
			// BigDecimal keeps the exact decimal text and scale, so "1.10" keeps scale 2. It does
			// not trim, so " 1" throws NumberFormatException.
			iarray[i]=new BigDecimal(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(BigDecimal[].class);
		return param;
	}
	public Parameter createIntegerArray( String name, String val, int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(val, length, currentPosition, parentLength, parentPosition); 
		String[] values=corValue.split(",");
		int arrLen=values.length;
		Integer[] iarray= new Integer[arrLen];
		for(int i=0;i<arrLen;i++){
			iarray[i]=new Integer(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(Integer[].class);
		return param;
	}
	
	/**
	 * Same as the overload below, but without length. It calls the four-argument
	 * getCorrectedValue.
	 */
	public Parameter createByteArray( String name, String val, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(val, currentPosition, parentLength, parentPosition);
		String[] values=corValue.split(",");
		int arrLen=values.length;
		byte[] iarray= new byte[arrLen];
		for(int i=0;i<arrLen;i++){
			// Byte accepts only -128 to 127, so "200" throws NumberFormatException. The whole call
			// fails rather than wrapping the value.
			iarray[i]=new Byte(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(byte[].class);
		return param;
	}

	public Parameter createByteArray( String name, String val, int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(val, length, currentPosition, parentLength, parentPosition);
		String[] values=corValue.split(",");
		
		int arrLen=values.length;
		byte[] iarray= new byte[arrLen];
		for(int i=0;i<arrLen;i++){
			iarray[i]=new Byte(values[i]);
		}

		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(byte[].class);
		return param;
	}

	/**
	 * Unlike the numeric builders, a bad item here does not abort the call. Its slot stays null,
	 * and the array length still equals the item count.
	 */
	public Parameter createImageArray(String name,String val, int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(val, length, currentPosition, parentLength, parentPosition);
		String[] values=corValue.split(",");

		int arrLen=values.length;
		Image[] iarray= new Image[arrLen];
		for(int i=0;i<arrLen;i++){

			// each value is an image URL
			try{
				// Each URL is fetched and decoded during the call. ImageIO.read returns null when
				// no registered reader handles the data, which also leaves a null slot.
				Image img         = ImageIO.read(new URL(values[i]));
				iarray[i] = img;
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}

		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(Image[].class);
		return param;
	}

	/**
	 * Each item is "pattern value". One bad item leaves a null slot, and the other slots are still
	 * filled.
	 */
	public Parameter createDateTimeArray(String name, String val, int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(val, length, currentPosition, parentLength, parentPosition);
		String[] values=corValue.split(",");

		int arrLen=values.length;
		Calendar[] iarray= new Calendar[arrLen];
		String[] valArr = null;

		for(int i=0;i<arrLen;i++){

			// each value holds the date pattern and the date, separated by a space
			try{
				// The split is on single spaces, so neither the pattern nor the value may contain
				// a space. Any text after the second token is ignored.
				valArr = values[i].split(" ");
				String dateFormat = valArr[0];
				// An item with no space has no second token, so this throws
				// ArrayIndexOutOfBoundsException. The catch below handles it and leaves the slot
				// null.
				String dateValue = valArr[1];
				// An invalid pattern throws IllegalArgumentException here, and the same catch
				// handles it.
				SimpleDateFormat dateAndTime = new SimpleDateFormat(dateFormat);
				Date date = dateAndTime.parse(dateValue);
				// The Calendar uses the default time zone and locale, and the parsed instant is
				// kept unchanged.
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				iarray[i]=cal;
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}

		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(Calendar[].class);
		return param;
	}

	public Parameter createNonPositiveIntegerArray( String name, String val,int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(val, length, currentPosition, parentLength, parentPosition); 
		String[] values=corValue.split(",");
		int arrLen=values.length;
		NonPositiveInteger[] iarray= new NonPositiveInteger[arrLen];
		for(int i=0;i<arrLen;i++){
			// The Axis integer types check the sign when built: "0" passes here but fails for
			// PositiveInteger and NegativeInteger. A rejected item aborts the whole array.
			iarray[i]=new NonPositiveInteger(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(NonPositiveInteger[].class);
		return param;
	}
	public Parameter createPositiveIntegerArray( String name, String value,int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(value, length, currentPosition, parentLength, parentPosition);
		String[] values=corValue.split(",");
		int arrLen=values.length;
		PositiveInteger[] iarray= new PositiveInteger[arrLen];
		for(int i=0;i<arrLen;i++){
			iarray[i]=new PositiveInteger(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(PositiveInteger[].class);
		return param;
	}
	public Parameter createNegativeIntegerArray( String name, String value,int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(value, length, currentPosition, parentLength, parentPosition); 
		String[] values=corValue.split(",");
		int arrLen=values.length;
		NegativeInteger[] iarray= new NegativeInteger[arrLen];
		for(int i=0;i<arrLen;i++){
			iarray[i]=new NegativeInteger(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(NegativeInteger[].class);
		return param;
	}
	public Parameter createNonNegativeIntegerArray( String name, String value,int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(value, length, currentPosition, parentLength, parentPosition);
		String[] values=corValue.split(",");
		int arrLen=values.length;
		NonNegativeInteger[] iarray= new NonNegativeInteger[arrLen];
		for(int i=0;i<arrLen;i++){
			iarray[i]=new NonNegativeInteger(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(NonNegativeInteger[].class);
		return param;
	}
	public Parameter createNameArray( String name, String value,int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(value, length, currentPosition, parentLength, parentPosition); 
		String[] values=corValue.split(",");
		int arrLen=values.length;
		Name[] iarray= new Name[arrLen];
		for(int i=0;i<arrLen;i++){
			iarray[i]=new Name(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(Name[].class);
		return param;
	}
	public Parameter createLanguageArray( String name, String value,int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(value, length, currentPosition, parentLength, parentPosition);
		String[] values=corValue.split(",");
		int arrLen=values.length;
		Language[] iarray= new Language[arrLen];
		for(int i=0;i<arrLen;i++){
			iarray[i]=new Language(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(Language[].class);
		return param;
	}
	public Parameter createEntityArray( String name, String value,int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(value, length, currentPosition, parentLength, parentPosition); 
		String[] values=corValue.split(",");
		int arrLen=values.length;
		Entity[] iarray= new Entity[arrLen];
		for(int i=0;i<arrLen;i++){
			iarray[i]=new Entity(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(Entity[].class);
		return param;
	}
	public Parameter createEntitiesArray( String name, String value,int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(value, length, currentPosition, parentLength, parentPosition);
		String[] values=corValue.split(",");
		int arrLen=values.length;
		Entities[] iarray= new Entities[arrLen];
		for(int i=0;i<arrLen;i++){
			iarray[i]=new Entities(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(Entities[].class);
		return param;
	}
	public Parameter createIDRefArray( String name, String value,int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(value, length, currentPosition, parentLength, parentPosition);
		String[] values=corValue.split(",");
		int arrLen=values.length;
		IDRef[] iarray= new IDRef[arrLen];
		for(int i=0;i<arrLen;i++){
			iarray[i]=new IDRef(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(IDRef[].class);
		return param;
	}
	public Parameter createIDRefsArray( String name, String value,int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(value, length, currentPosition, parentLength, parentPosition); 
		String[] values=corValue.split(",");
		int arrLen=values.length;
		IDRefs[] iarray= new IDRefs[arrLen];
		for(int i=0;i<arrLen;i++){
			iarray[i]=new IDRefs(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(IDRefs[].class);
		return param;
	}
	public Parameter createNCNameArray( String name, String value,int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(value, length, currentPosition, parentLength, parentPosition);
		String[] values=corValue.split(",");
		int arrLen=values.length;
		NCName[] iarray= new NCName[arrLen];
		for(int i=0;i<arrLen;i++){
			iarray[i]=new NCName(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(NCName[].class);
		return param;
	}
	public Parameter createUnsignedIntArray( String name, String value,int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(value, length, currentPosition, parentLength, parentPosition); 
		String[] values=corValue.split(",");
		int arrLen=values.length;
		UnsignedInt[] iarray= new UnsignedInt[arrLen];
		for(int i=0;i<arrLen;i++){
			iarray[i]=new UnsignedInt(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(UnsignedInt[].class);
		return param;
	}
	public Parameter createUnsignedLongArray( String name, String value,int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(value, length, currentPosition, parentLength, parentPosition);
		String[] values=corValue.split(",");
		int arrLen=values.length;
		UnsignedLong[] iarray= new UnsignedLong[arrLen];
		for(int i=0;i<arrLen;i++){
			iarray[i]=new UnsignedLong(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(UnsignedLong[].class);
		return param;
	}
	public Parameter createUnsignedByteArray( String name, String value,int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(value, length, currentPosition, parentLength, parentPosition);
		String[] values=corValue.split(",");
		int arrLen=values.length;
		UnsignedByte[] iarray= new UnsignedByte[arrLen];
		for(int i=0;i<arrLen;i++){
			iarray[i]=new UnsignedByte(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(UnsignedByte[].class);
		return param;
	}
	public Parameter createNMTokenArray( String name, String value,int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(value, length, currentPosition, parentLength, parentPosition);
		String[] values=corValue.split(",");
		int arrLen=values.length;
		NMToken[] iarray= new NMToken[arrLen];
		for(int i=0;i<arrLen;i++){
			iarray[i]=new NMToken(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(NMToken[].class);
		return param;
	}
	public Parameter createNMTokensArray( String name, String value,int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(value, length, currentPosition, parentLength, parentPosition);
		String[] values=corValue.split(",");
		int arrLen=values.length;
		NMTokens[] iarray= new NMTokens[arrLen];
		for(int i=0;i<arrLen;i++){
			iarray[i]=new NMTokens(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(NMTokens[].class);
		return param;
	}
	
	/**
	 * Returns null in three cases: getJavaObject gives null and no package is set, the class
	 * cannot be loaded, or any exception is thrown. Callers cannot tell these apart.
	 */
	public Class createComplexClass(String objectName, String subType) {
		try {
			Object javaObject = getJavaObject(objectName);
			// A non-null object from getJavaObject wins, and its runtime class is returned without
			// using packageName.
			if (javaObject != null) {
				Class complex_class = javaObject.getClass();
				return complex_class;
			} else {
				// Without a package there is no name to qualify the bean with, so no load is
				// attempted.
				if (packageName == null || packageName.equals("")) {
					return null;
				}

				// fall back to loading the bean class from the service's package
				String beanName = packageName + "." + objectName;
				JarAndClassFileLoader jfl = JarAndClassFileLoader
						.getLoaderInstance();
				// prefix and serviceName choose which loaded jar or class set to search, so they
				// must be set before this call.
				Class complex_class = jfl.getClassInstance(prefix, serviceName,
						beanName);
				return complex_class;
			}

		} catch (Exception ex) {
		}
		return null;
	}
	

}

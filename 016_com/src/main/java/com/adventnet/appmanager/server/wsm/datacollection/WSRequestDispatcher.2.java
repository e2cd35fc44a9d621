package com.adventnet.appmanager.server.wsm.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.wsm.util.Parameter;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import org.apache.axis.attachments.OctetStream;
import org.apache.axis.types.Duration;
import org.apache.axis.types.Entities;
import org.apache.axis.types.Entity;
import org.apache.axis.types.IDRef;
import org.apache.axis.types.IDRefs;
import org.apache.axis.types.Language;
import org.apache.axis.types.NCName;
import org.apache.axis.types.Name;
import org.apache.axis.types.NegativeInteger;
import org.apache.axis.types.NonNegativeInteger;
import org.apache.axis.types.NonPositiveInteger;
import org.apache.axis.types.Notation;
import org.apache.axis.types.PositiveInteger;
import org.apache.axis.types.URI;

/**
 * Builds Parameter objects, each holding a value and the Java class it is sent as, from text
 * entered for a web service call. Primitive and Axis schema types are built one at a time, and
 * array types are dispatched by type name.
 */
public class WSRequestDispatcher {

	// ### Array creation

	/**
	 * For Array Creation
	 * @param className
	 * @param name
	 * @param value
	 * @param length
	 * @return
	 */
	private Parameter getSimpleArrayParam(String className,String subType,String name,String value,int length){
		// The type name is matched without regard to case, so "int" and "INT" both land here. A
		// null className throws NullPointerException.
		if(className.equalsIgnoreCase("Int")){
			return  createIntArray( name, value, length );
		}else if(className.equalsIgnoreCase("String")){
			return createStringArray(name, value, length );
		}else if(className.equalsIgnoreCase("Long")){
			return  createLongArray( name, value, length );
		}else if(className.equalsIgnoreCase("Short")){
			return createShortArray( name, value, length );
		}else if(className.equalsIgnoreCase("Float")){
			return  createFloatArray( name, value, length );
		}else if(className.equalsIgnoreCase("Bool")){
			return createBoolArray( name, value, length );
		}else if(className.equalsIgnoreCase("Double")){
			return createDoubleArray( name, value, length );
		}else if(className.equalsIgnoreCase("Decimal")){
			return  createDecimalArray( name, value, length );
		}else if(className.equalsIgnoreCase("Integer")){
			return  createIntegerArray( name, value, length );
		}else if(className.equalsIgnoreCase("Byte")){
			// subType is only looked at when the type is Byte, and it is matched case-sensitively.
			// A null subType throws here, and any other subType falls through to a plain byte
			// array.
			if(subType.equals("base64Binary")){
				return createbase64BinaryArray(name, value, length);
			}else if(subType.equals("hexBinary")){
				return createhexBinaryArray(name, value, length);
			}
			return createByteArray( name, value, length );
		}else if(className.equalsIgnoreCase("Image")){
			return  createImageArray( name, value, length );
		}else if(className.equalsIgnoreCase("dateTime")){
			return createDateTimeArray( name, value, length );
		}else if(className.equalsIgnoreCase("NonPositiveInteger")){
			return createNonPositiveIntegerArray( name, value, length );
		}else if(className.equalsIgnoreCase("PositiveInteger")){
			return  createPositiveIntegerArray( name, value, length );
		}else if(className.equalsIgnoreCase("NegativeInteger")){
			return createNegativeIntegerArray( name, value, length );
		}else if(className.equalsIgnoreCase("NonNegativeInteger")){
			return createNonNegativeIntegerArray( name, value, length );
		}else if(className.equalsIgnoreCase("Name")){
			return  createNameArray( name, value, length );
		}else if(className.equalsIgnoreCase("Language")){
			return createLanguageArray( name, value, length );
		}else if(className.equalsIgnoreCase("Entity")){
			return  createEntityArray( name, value, length );
		}else if(className.equalsIgnoreCase("Entities")){
			return createEntitiesArray( name, value, length );
		}else if(className.equalsIgnoreCase("IDRef")){
			return createIDRefArray( name, value, length );
		}else if(className.equalsIgnoreCase("IDRefs")){
			return createIDRefsArray( name, value, length );
		}else if(className.equalsIgnoreCase("NCName")){
			return  createNCNameArray( name, value, length );
		}else if(className.equalsIgnoreCase("UnsignedInt")){
			return createUnsignedIntArray( name, value, length );
		}else if(className.equalsIgnoreCase("UnsignedLong")){
			return createUnsignedLongArray( name, value, length );
		}else if(className.equalsIgnoreCase("UnsignedByte")){
			return createUnsignedByteArray( name, value, length );
		}else if(className.equalsIgnoreCase("NMToken")){
			return createNMTokenArray( name, value, length );
		}else if(className.equalsIgnoreCase("NMTokens")){
			return createNMTokensArray( name, value, length );
		}
		// Reached for any unrecognised type name, including "Boolean", since only "Bool" is
		// listed. Callers must handle the null Parameter.
		return null;
	}

	/**
	 * For Nested Array Craetion
	 * @param className
	 * @param name
	 * @param value
	 * @param length
	 * @param currentPosition
	 * @param parentLength
	 * @param parentPosition
	 * @return
	 */
	private Parameter getSimpleArrayParam(String className,String subType,String name,String value,int length,int currentPosition,int parentLength,int parentPosition){

		// Same type mapping as the flat overload above. The three position arguments are passed
		// through unchanged to the chosen creator.
		if(className.equalsIgnoreCase("Int")){
			return  createIntArray( name, value, length, currentPosition, parentLength, parentPosition );
		}else if(className.equalsIgnoreCase("String")){
			return createStringArray( name, value, length, currentPosition,parentLength, parentPosition );
		}else if(className.equalsIgnoreCase("Long")){
			return  createLongArray( name, value, length, currentPosition,parentLength, parentPosition );
		}else if(className.equalsIgnoreCase("Short")){
			return createShortArray( name, value, length, currentPosition,parentLength, parentPosition );
		}else if(className.equalsIgnoreCase("Float")){
			return  createFloatArray( name, value, length, currentPosition,parentLength, parentPosition);
		}else if(className.equalsIgnoreCase("Bool")){
			return createBoolArray( name, value, length, currentPosition,parentLength, parentPosition );
		}else if(className.equalsIgnoreCase("Double")){
			return createDoubleArray( name, value, length, currentPosition,parentLength, parentPosition );
		}else if(className.equalsIgnoreCase("Decimal")){
			return  createDecimalArray( name, value, length, currentPosition, parentLength, parentPosition );
		}else if(className.equalsIgnoreCase("Integer")){
			return  createIntegerArray( name, value, length, currentPosition, parentLength, parentPosition );
		}else if(className.equalsIgnoreCase("Byte")){
			if(subType.equals("base64Binary")){
				return createbase64BinaryArray(name, value, length,currentPosition,parentLength, parentPosition);
			}else if(subType.equals("hexBinary")){
				return createhexBinaryArray(name, value, length,currentPosition,parentLength, parentPosition);
			}
			return createByteArray( name, value, length, currentPosition,parentLength, parentPosition );
		}else if(className.equalsIgnoreCase("Image")){
			return  createImageArray( name, value, length, currentPosition, parentLength, parentPosition );
		}else if(className.equalsIgnoreCase("dateTime")){
			return createDateTimeArray( name, value, length, currentPosition,parentLength, parentPosition );
		}else if(className.equalsIgnoreCase("NonPositiveInteger")){
			return createNonPositiveIntegerArray( name, value, length, currentPosition,parentLength, parentPosition );
		}else if(className.equalsIgnoreCase("PositiveInteger")){
			return  createPositiveIntegerArray( name, value, length, currentPosition,parentLength, parentPosition );
		}else if(className.equalsIgnoreCase("NegativeInteger")){
			return createNegativeIntegerArray( name, value, length, currentPosition,parentLength, parentPosition );
		}else if(className.equalsIgnoreCase("NonNegativeInteger")){
			return createNonNegativeIntegerArray( name, value, length, currentPosition,parentLength, parentPosition );
		}else if(className.equalsIgnoreCase("Name")){
			return  createNameArray( name, value, length, currentPosition,parentLength, parentPosition );
		}else if(className.equalsIgnoreCase("Language")){
			return createLanguageArray( name, value, length, currentPosition,parentLength, parentPosition );
		}else if(className.equalsIgnoreCase("Entity")){
			return  createEntityArray( name, value, length, currentPosition,parentLength, parentPosition );
		}else if(className.equalsIgnoreCase("Entities")){
			return createEntitiesArray( name, value, length, currentPosition,parentLength, parentPosition );
		}else if(className.equalsIgnoreCase("IDRef")){
			return createIDRefArray( name, value, length, currentPosition,parentLength, parentPosition );
		}else if(className.equalsIgnoreCase("IDRefs")){
			return createIDRefsArray( name, value, length, currentPosition,parentLength, parentPosition );
		}else if(className.equalsIgnoreCase("NCName")){
			return  createNCNameArray( name, value, length, currentPosition,parentLength, parentPosition );
		}else if(className.equalsIgnoreCase("UnsignedInt")){
			return createUnsignedIntArray( name, value, length, currentPosition,parentLength, parentPosition );
		}else if(className.equalsIgnoreCase("UnsignedLong")){
			return createUnsignedLongArray( name, value, length, currentPosition,parentLength, parentPosition );
		}else if(className.equalsIgnoreCase("UnsignedByte")){
			return createUnsignedByteArray( name, value, length, currentPosition,parentLength, parentPosition );
		}else if(className.equalsIgnoreCase("NMToken")){
			return createNMTokenArray( name, value, length, currentPosition,parentLength, parentPosition );
		}else if(className.equalsIgnoreCase("NMTokens")){
			return createNMTokensArray( name, value, length, currentPosition,parentLength, parentPosition );
		}
		return null;
	}

	private String getCorrectedValue(String currentValue){
		String corValue = "";
		return corValue;
	}

	private String getCorrectedValue(String currentValue,int length){
		String corValue = "";
		return corValue;
	}

	private String getCorrectedValue(String currentValue,int currentPositon,int parentLength,int parentPosition){
		String corValue = "";

		return corValue;
	}

	private String getCorrectedValue(String currentValue,int currentLength,int currentPositon,int parentLength,int parentPosition){
		String corValue = "";
		return corValue;
	}

	/**
	 *
	 * @param strLen -- Value Length
	 * @param currentLength -- Selected Array Length
	 * @param currentPositon -- Array Custom Length
	 * @param parentLength -- Parent field Length
	 * @param parentPosition -- Parent field Postition
	 * @return
	 */
	public int getPosition(int strLen,int currentLength,int currentPositon,int parentLength,int parentPosition){
		int pos = -1;
		int curLen = 0;
		// When there are fewer values than parent entries, index 0 is returned, so the first value
		// is used.
		if(strLen < parentLength){
			AMLog.debug("Data inSufficient in parameterization.Please enter sufficient Dta in Parameterization Screen.");
			AMLog.debug("Data inSufficient in parameterization.Please enter sufficient Dta in Parameterization Screen. Currently first value taken.");
			return 0;
		}

		if(parentLength != 0 ){
			curLen = strLen / parentLength;
		}else{
			curLen = 1;
		}
		// The loop leaves pos at currentLength * parentPosition, the start of the parent's block.
		// A negative parentPosition skips the loop, and pos stays -1.
		for(int i=0;i<=parentPosition;i++){
			pos = currentLength*i;
		}
		// Adds the offset inside the parent's block. For example, currentLength 3, parentPosition
		// 2 and currentPositon 1 give 3*2 + 3*1 = 9.
		pos = pos + (currentLength*currentPositon) ;
		// A negative position is only logged, not corrected. It is still returned, so callers must
		// check it before indexing.
		if(pos < 0){
			AMLog.debug("Unable to Parameterize.");
			AMLog.debug("Unable to Parameterize.");
			AMLog.debug("##################################");
			AMLog.debug("currentPositon :: "+currentPositon);
			AMLog.debug("parentLength :: "+parentLength);
			AMLog.debug("parentPosition :: "+parentPosition);
			AMLog.debug("position ::: "+pos);
			AMLog.debug("##################################");
		}
		AMLog.debug(" [ Parameterization ] Position to retrive Data : "+pos);
		return pos;
	}

	// ### PrimitiveCreation

	/**
	 * createString creates a String Parameter for SOAP axis Call. Associated XML type for String is String.
	 * @param name Display Name of the type of Parameter String
	 * @param value text value
	 * @return Parameter with String type
	 */
	public Parameter createString(String name,String value){
		// The value is stored exactly as given, including null.
		Parameter param = new Parameter();
		param.setValue(value);
		param.setCls(String.class);
		return param;
	}

	/**
	 * createInt creates Parameter with Int datatype. Associated XML type for int is int.
	 * @param name Display name of type of Parameter with Int
	 * @param value 34
	 * @return Parameter with int value as 34
	 */
	public Parameter createInt(String name,String value){
		int intValue = 0;
		String corValue = value;
		// An empty string yields 0. A null value throws NullPointerException here, and text that
		// is not an int throws NumberFormatException, which is not caught.
		if(!corValue.equals("")){
			intValue = Integer.parseInt(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(intValue);
		// The primitive int.class is recorded here, while createInteger records the wrapper
		// Integer.class.
		param.setCls(int.class);
		return param;
	}

	/**
	 * createInteger creates Parameter with Integer datatype. Associated XML type for Integer is integer.
	 * @param name Display name of type of Parameter with Integer
	 * @param value 34
	 * @return Parameter with Integer value as 34
	 */
	public Parameter createInteger(String name,String value){
		// Empty input yields Integer 0. Non-numeric text throws NumberFormatException from the
		// constructor.
		Integer intValue = new Integer("0");
		String corValue = value;
		if(!corValue.equals("")){
			intValue = new Integer(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(intValue);
		param.setCls(Integer.class);
		return param;
	}

	
	/**
	 * createLong creates Parameter with Long datatype. Associated XML type for long is long.
	 * @param name Display Name of type of Parameter with long
	 * @param value 351
	 * @return Parameter with long value as 351
	 */
	public Parameter createLong(String name,String value){
		long longValue = 0;
		String corValue = value;
		if(!corValue.equals("")){
			// Text such as "351" becomes 351L. Values beyond the long range throw
			// NumberFormatException.
			longValue = Long.parseLong(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(longValue);
		param.setCls(long.class);
		return param;
	}

	/**
	 * createShort creates Parameter with Short datatype. Associated XML type for short is short.
	 * @param name Display Name of Parameter with short
	 * @param value 32
	 * @return Parameter with short value as 32
	 */
	public Parameter createShort(String name,String value){
		short shortValue = 0;
		String corValue = value;
		if(!corValue.equals("")){
			// Values outside -32768..32767, such as "40000", throw NumberFormatException instead
			// of wrapping around.
			shortValue = Short.parseShort(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(shortValue);
		param.setCls(short.class);
		return param;
	}

	/**
	 * createFloat creates Parameter with float datatype. Associated XML type for float is float.
	 * @param name Display Name of type Parameter with float
	 * @param value 34.04
	 * @return Parameter with float 34.04
	 */
	public Parameter createFloat(String name,String value){
		float floatValue = 0;
		String corValue = value;
		if(!corValue.equals("")){
			// The text is parsed to the nearest float, so "34.04" is held as a binary
			// approximation.
			floatValue = Float.parseFloat(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(floatValue);
		param.setCls(float.class);
		return param;
	}

	/**
	 * createDouble creates Parameter with double datatype. Associated XML type for double is double.
	 * @param name Display Name of type of Parameter with double
	 * @param value 3.40
	 * @return Parameter with double value as 3.40
	 */
	public Parameter createDouble(String name,String value){
		double doubleValue = 0.0;
		String corValue = value;
		if(!corValue.equals("")){
			doubleValue = Double.parseDouble(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(doubleValue);
		param.setCls(double.class);
		return param;
	}

	/**
	 * createDecimal creates Parameter with BigDecimal Datatype. Associated XML Type for BigDecimal is decimal.
	 * @param name Display Name of type of Parameter with BigDecimal
	 * @param value 34.040
	 * @return Parameter with BigDecimal value as 34.040
	 */
	public Parameter createDecimal(String name,String value){
		// Built from the double 0.0, this default is zero with scale 0. Parsed text keeps its own
		// scale, so "34.040" has scale 3.
		BigDecimal bdValue = new BigDecimal(0.0);
		String corValue = value;
		if(!corValue.equals("")){
			bdValue = new BigDecimal(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(bdValue);
		param.setCls(java.math.BigDecimal.class);
		return param;
	}

	/**
	 * createBool creates Parameter with bool Datatype. Associated XML Type for bool is boolean.
	 * @param name Display Name of Parameter with boolean
	 * @param value false
	 * @return Parameter with bool value as false
	 */
	public Parameter createBool(String name,String value){
		boolean boolValue = false;
		String corValue = value;
		if(!corValue.equals("")){
			// parseBoolean never throws. Only "true", in any case, gives true, while "yes" or "1"
			// give false.
			boolValue = Boolean.parseBoolean(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(boolValue);
		param.setCls(boolean.class);
		return param;
	}

	/**
	 * createBoolean creates Parameter with Boolean Datatype. Associated XML Type for  Boolean is Boolean.
	 * @param name Display Name of Parameter with Boolean
	 * @param value false
	 * @return Parameter with Boolean value as false
	 */
	public Parameter createBoolean(String name,String value){
		// Unlike createBool, empty input leaves the value null. The declared class is still
		// boolean.class.
		Boolean boolValue = null;
		String corValue = value;
		if(!corValue.equals("")){
			boolValue = Boolean.parseBoolean(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(boolValue);
		param.setCls(boolean.class);
		return param;
	}

	/**
	 * createNonPositiveInteger creates Parameter with Non-PositiveInteger Datatype
	 * @param name Display Name of Parameter with Non-PositiveInteger
	 * @param value 0
	 * @return Parameter with Non-PositiveInteger value as 0
	 */
	public Parameter createNonPositiveInteger(String name,String value){
		// Empty input yields 0, the largest value this type allows. A positive value makes the
		// Axis constructor throw, and the exception is not caught here.
		NonPositiveInteger nonpositiveintegervalue = new NonPositiveInteger("0");
		String corValue = value;
		if(!corValue.equals("")){
			nonpositiveintegervalue = new NonPositiveInteger(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(nonpositiveintegervalue);
		param.setCls(org.apache.axis.types.NonPositiveInteger.class);
		return param;
	}

	/**
	 * createPositiveInteger creates Parameter with Positive Integer Datatype.
	 * @param name Display name of Parameter with PositiveInteger
	 * @param value 2
	 * @return Parameter with PositiveInteger value as 2
	 */
	public Parameter createPositiveInteger(String name,String value){
		// Integer.toBinaryString(1) is "1", so empty input yields 1, the smallest positive value.
		PositiveInteger positiveintegervalue = new PositiveInteger(Integer.toBinaryString(1));
		String corValue = value;
		if(!corValue.equals("")){
			positiveintegervalue = new PositiveInteger(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(positiveintegervalue);
		param.setCls(org.apache.axis.types.PositiveInteger.class);
		return param;
	}

	/**
	 * createNegativeInteger creates Parameter with Negative Integer Datatype.
	 * @param name Display name of Parameter of Negative Integer
	 * @param value -1
	 * @return Parameter with Negative Integer value as -1
	 */
	public Parameter createNegativeInteger(String name,String value){
		// -1 is the largest negative value, and it is used when the input is empty.
		NegativeInteger negativeintegervalue = new NegativeInteger("-1");
		String corValue = value;
		if(!corValue.equals("")){
			negativeintegervalue = new NegativeInteger(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(negativeintegervalue);
		param.setCls(org.apache.axis.types.NegativeInteger.class);
		return param;
	}

	/**
	 * createNonNegativeInteger creates Parameter with Non-Negative Integer Datatype
	 * @param name Display Name of Parameter with Non-Negative Integer
	 * @param value 0
	 * @return Parameter with Non-Negative Integer value as 0
	 */
	public Parameter createNonNegativeInteger(String name,String value){
		// Empty input yields 0, the smallest value this type allows.
		NonNegativeInteger nonnegativeintegervalue = new NonNegativeInteger("0");
		String corValue = value;
		if(!corValue.equals("")){
			nonnegativeintegervalue = new NonNegativeInteger(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(nonnegativeintegervalue);
		param.setCls(org.apache.axis.types.NonNegativeInteger.class);
		return param;
	}

	/**
	 * createName creates Parameter with Name Datatype
	 * @param name Display Name of the Parameter with Name
	 * @param value abc
	 * @return Parameter with Name value as abc
	 */
	public Parameter createName(String name,String value){
		Name namevalue = new Name("");
		String corValue = value;
		if(!corValue.equals("")){
			namevalue = new Name(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(namevalue);
		param.setCls(org.apache.axis.types.Name.class);
		return param;
	}
	
	/**
	* createMimeMultipart creates Parameter with Mime Multipart Type
	* @param name Display Name of the Parameter with Mime Multi part
	* @param value comma separated file paths
	* @return Parameter with MimeMultipart
	*/
	public Parameter createMimeMultipart(String name,String value){
		String values = null;
		Parameter param = new Parameter();
		// Any failure inside this block is swallowed. The Parameter is then returned with neither
		// value nor class set.
		try{
			String corValue = value;
			// Each comma separated path becomes one body part, in the same order. Paths are not
			// trimmed, so a space after a comma becomes part of the file name.
			String[] newval = corValue.split(",");
			MimeMultipart mpRoot = new MimeMultipart();
			for (int i=0; i<newval.length;i++){
			values = newval[i];
			// FileDataSource does not open the file here. A missing file only fails once the
			// part's content is read.
			DataHandler dh = new DataHandler(new FileDataSource(values));

			// A part whose headers cannot be set is dropped inside addBodyPart, so the multipart
			// can hold fewer parts than paths.
			addBodyPart(mpRoot, dh);
			}
			param.setValue(mpRoot);
			param.setCls(javax.mail.internet.MimeMultipart.class);
		}catch(Exception E){}
		return param;
	}
	
	/**
	* createOctetStream creates Parameter with Octet Stream Type
	* @param name Display Name of the Parameter with Octet Stream
	* @param value file path; only the first of comma separated paths is read
	* @return Parameter with OctetStream Type
	*/
	public Parameter createOctetStream(String name,String value){
		Parameter param = new Parameter();
		InputStream in = null;
		ByteArrayOutputStream baos = null;
		// Missing or unreadable files are swallowed here. The returned Parameter then has no value
		// or class.
		try{
			String values = null;
			String corValue = value;
			String[] newval = corValue.split(",");
			// Only the first path is read, and the rest are ignored.
			values = newval[0];
			DataHandler dh = new DataHandler(new FileDataSource(values));
			in = dh.getInputStream();
			baos = new ByteArrayOutputStream();
			int byte1 = -1;
			// The whole file is copied into memory one byte at a time before the OctetStream is
			// built, so a large file costs its full size in heap.
			while((byte1 = in.read()) != -1) {
			baos.write(byte1);
			}
			if (baos != null){
			OctetStream os = new OctetStream(baos.toByteArray());
			param.setValue(os);
			param.setCls(org.apache.axis.attachments.OctetStream.class);
			}
		}catch(Exception E){
		}finally{
		// Close failures are ignored, and whatever Parameter was built above is still returned.
		try{
			if(baos!=null){
				baos.close();
			}
			if(in!=null){
				in.close();
			}
		}
		catch(Exception E2){}
		}
		return param;
	}
	
	/**
	* createDataHandler creates Parameter with DataHandler Type
	* @param name Display Name of the Parameter with DataHandler
	* @param value file path; only the first of comma separated paths is used
	* @return Parameter with DataHandler Type
	*/
	public Parameter createDataHandler(String name,String value){
		String values = null;
		Parameter param = new Parameter();
		try{
		String corValue = value;
		String[] newval = corValue.split(",");
		// Only the first path is used, and it is not trimmed.
		values = newval[0];
		// The file is not opened here. A missing file only shows up when the DataHandler's stream
		// is opened.
		DataHandler input = new DataHandler(new FileDataSource(values));
		param.setValue(input);
		param.setCls(DataHandler.class);
		}catch(Exception E){}
		return param;
	}
	
	/**
	 * Wraps one DataHandler in a body part and appends it to mp. A MessagingException is printed,
	 * the part is not added, and nothing is thrown to the caller.
	 */
	private static void addBodyPart(MimeMultipart mp, DataHandler dh) {
		MimeBodyPart messageBodyPart = new MimeBodyPart();
		try {
			messageBodyPart.setDataHandler(dh);
			String contentType = dh.getContentType();
			// A missing or blank content type falls back to application/octet-stream, so every
			// part carries a Content-Type header.
			if (contentType == null || contentType.trim().length() == 0) {
				contentType = "application/octet-stream";
			}
			messageBodyPart.setHeader("Content-Type",contentType);
			// Marks the part as binary, so its bytes are written without base64 or
			// quoted-printable encoding.
			messageBodyPart.setHeader("Content-Transfer-Encoding","binary");
			mp.addBodyPart(messageBodyPart);
		} catch (MessagingException e) {
			e.printStackTrace();
		}
	}

	/**
	* createURI creates Parameter with Uniform Resource Identifier Type
	* @param name Display Name of the Parameter with Uniform Resource Identifier
	* @param value abc
	* @return Parameter with Uniform Resource Identifier
	*/
	public Parameter createURI(String name,String value){
		Parameter param = new Parameter();
		try{
		URI urivalue = null;
		String corValue = value;
		// Empty input leaves the value null with the URI class still set. Malformed text throws
		// inside the try, so the Parameter comes back with neither value nor class.
		if(!corValue.equals("")){
			urivalue = new URI(corValue);
		}
		param.setValue(urivalue);
		param.setCls(org.apache.axis.types.URI.class);
		}catch(Exception E){}
		return param;
	}

	/**
	* createNotation creates Parameter with Notation Type
	* @param name Display Name of the Parameter with Notation
	* @param value name, public URI and system URI, comma separated
	* @return Parameter with Notation
	*/
	public Parameter createNotation(String name,String value){
		URI publicuri = null;
		URI systemuri = null;
		NCName ncnamevalue = new NCName("");
		Notation notationvalue = null ;
		Parameter param = new Parameter();
		try{
		String notationvalues =(String)value;
		// The value needs at least three comma separated fields: name, public URI, system URI.
		// Fewer fields throw ArrayIndexOutOfBoundsException, which is swallowed and leaves the
		// Parameter empty, and fields beyond the third are ignored.
		String[] newval = notationvalues.split(",");
		ncnamevalue = new NCName(newval[0]);
		publicuri = new URI(newval[1]);
		systemuri = new URI(newval[2]);
		// This check runs only after all three fields have been parsed.
		if(!notationvalues.equals("")){
			notationvalue = new Notation(ncnamevalue,publicuri,systemuri);
		}
		param.setValue(notationvalue);
		param.setCls(org.apache.axis.types.Notation.class);
		}catch(Exception E){}
		return param;
	}

	/**
	* createLanguage creates Parameter with Language Type
	* @param name Display Name of the Parameter with Language
	* @param value abc
	* @return Parameter with Language
	*/
	public Parameter createLanguage(String name,String value){
		Language langvalue = new Language("");
		String corValue = value;
		if(!corValue.equals("")){
			langvalue = new Language(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(langvalue);
		param.setCls(org.apache.axis.types.Language.class);
		return param;
	}

	/**
	* createEntity creates Parameter with Entity Type
	* @param name Display Name of the Parameter with Entity
	* @param value abc
	* @return Parameter with Entity type
	*/
	public Parameter createEntity(String name,String value){
		Entity entityvalue = new Entity("");
		String corValue = "";
		corValue = getCorrectedValue(value);
		if(!corValue.equals("")){
			entityvalue = new Entity(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(entityvalue);
		param.setCls(org.apache.axis.types.Entity.class);
		return param;

	}

	/**
	* createEntities creates Parameter with Entities Type
	* @param name Display Name of the Parameter with Entities
	* @param value abc
	* @return Parameter with Entities type
	*/
	public Parameter createEntities(String name,String value){
		Entities entitiesvalue = new Entities("");
		String corValue = value;
		if(!corValue.equals("")){
			entitiesvalue = new Entities(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(entitiesvalue);
		param.setCls(org.apache.axis.types.Entities.class);
		return param;

	}

	/**
	* createIDRef creates Parameter with ID Reference Type
	* @param name Display Name of the Parameter with ID Reference
	* @param value abc
	* @return Parameter with ID Reference
	*/
	public Parameter createIDRef(String name,String value){
		IDRef idrefvalue = new IDRef("");
		String corValue = value;
		if(!corValue.equals("")){
			idrefvalue = new IDRef(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(idrefvalue);
		param.setCls(org.apache.axis.types.IDRef.class);
		return param;
	}

	/**
	* createIDRefs creates Parameter with ID References Type
	* @param name Display Name of the Parameter with ID References
	* @param value abc
	* @return Parameter with ID References
	*/
	public Parameter createIDRefs(String name,String value){
		IDRefs idrefsvalue = new IDRefs("");
		String corValue = value;
		if(!corValue.equals("")){
			idrefsvalue = new IDRefs(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(idrefsvalue);
		param.setCls(org.apache.axis.types.IDRefs.class);
		return param;
	}

	/**
	* createNCName creates Parameter with NCName Type
	* @param name Display Name of the Parameter with NCName
	* @param value abc
	* @return Parameter with NCName
	*/
	public Parameter createNCName(String name,String value){
		NCName ncnamevalue = new NCName("");
		String corValue = value;
		if(!corValue.equals("")){
			ncnamevalue = new NCName(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(ncnamevalue);
		param.setCls(org.apache.axis.types.NCName.class);
		return param;
	}

	/**
	* createDuration creates Parameter with Duration Type
	* @param name Display Name of the Parameter with Duration
	* @param value duration text
	* @return Parameter with Duration Type
	*/
	public Parameter createDuration(String name,String value){
		Duration duration = null;
		String corValue = value;
		// Empty input leaves the value null with Duration.class still set. Text that is not a
		// valid duration makes the Axis constructor throw, and the exception is not caught here.
		if(!corValue.equals("")){
			duration = new Duration(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(duration);
		param.setCls(org.apache.axis.types.Duration.class);
		return param;
	}

}

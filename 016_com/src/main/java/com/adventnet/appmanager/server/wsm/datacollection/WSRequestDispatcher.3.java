package com.adventnet.appmanager.server.wsm.datacollection;
import com.adventnet.appmanager.server.wsm.util.Parameter;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.internet.MimeMultipart;
import javax.xml.namespace.QName;
import org.apache.axis.attachments.OctetStream;
import org.apache.axis.types.Day;
import org.apache.axis.types.Duration;
import org.apache.axis.types.Entities;
import org.apache.axis.types.Entity;
import org.apache.axis.types.IDRef;
import org.apache.axis.types.IDRefs;
import org.apache.axis.types.Id;
import org.apache.axis.types.Language;
import org.apache.axis.types.Month;
import org.apache.axis.types.MonthDay;
import org.apache.axis.types.NCName;
import org.apache.axis.types.NMToken;
import org.apache.axis.types.NMTokens;
import org.apache.axis.types.Name;
import org.apache.axis.types.NegativeInteger;
import org.apache.axis.types.NonNegativeInteger;
import org.apache.axis.types.NonPositiveInteger;
import org.apache.axis.types.Notation;
import org.apache.axis.types.PositiveInteger;
import org.apache.axis.types.Time;
import org.apache.axis.types.URI;
import org.apache.axis.types.UnsignedByte;
import org.apache.axis.types.UnsignedInt;
import org.apache.axis.types.UnsignedLong;
import org.apache.axis.types.UnsignedShort;
import org.apache.axis.types.Year;
import org.apache.axis.types.YearMonth;

/**
 * This class takes the parameters names and values from which it creates the proper object
 */
public class WSRequestDispatcher
{

	/**
	 * This method creates a QName object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 */
	public Parameter createQName(String name, String value)
	{
		// The value is comma separated: three parts give namespace, local part and prefix, two
		// give namespace and local part, and one gives the local part only. For example
		// "urn:calc,add,c" yields namespace "urn:calc", local part "add" and prefix "c". Any other
		// part count keeps the default built here. A null value throws NullPointerException at the
		// split.
		QName qnamevalue=new QName("");
		String corValue=value;
		// String.split drops trailing empty strings, so "urn:calc,add," has length 2 and builds a
		// QName without a prefix. An empty value splits to a single element, and the guard in that
		// branch keeps the default.
		String[] newval=corValue.split(",");
		int length=newval.length;
		String namespacevalue="";
		String localpart="";
		String prefixpart="";
		if(length==3)
		{
			namespacevalue=newval[0];
			localpart=newval[1];
			prefixpart=newval[2];

		if(!corValue.equals(""))
		{
			qnamevalue=new QName(namespacevalue,localpart,prefixpart);
		}
		}
		if(length==2)
		{
			namespacevalue=newval[0];
			localpart=newval[1];
		if(!corValue.equals(""))
		{
			qnamevalue=new QName(namespacevalue,localpart);
		}
		}
		if(length==1)
		{
			localpart=newval[0];
		if(!corValue.equals(""))
		{
			qnamevalue=new QName(localpart);
		}
		}
		// The class is recorded next to the value so the caller knows its declared type even when
		// the value is null.
		Parameter param = new Parameter();
		param.setValue(qnamevalue);
		param.setCls(QName.class);
		return param;
	}

	/**
	 * This method creates a UnsignedInt object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 */
	public Parameter createUnsignedInt(String name, String value)
	{
		// An empty value keeps 0. Otherwise the text must be a whole number from 0 to 4294967295,
		// the unsignedInt range. A null value throws NullPointerException at the equals check.
		UnsignedInt unsignedintvalue=new UnsignedInt(0L);
		String corValue=value;
		if(!corValue.equals(""))
		{
			unsignedintvalue=new UnsignedInt(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(unsignedintvalue);
		param.setCls(UnsignedInt.class);
		return param;
	}

	/**
	 * This method creates a UnsignedShort object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 */
	public Parameter createUnsignedShort(String name, String value)
	{
		// An empty value keeps 0. The unsignedShort range is 0 to 65535, so "70000" is out of
		// range.
		UnsignedShort unsignedshortvalue=new UnsignedShort(0L);
		String corValue=value;
		if(!corValue.equals(""))
		{
			unsignedshortvalue=new UnsignedShort(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(unsignedshortvalue);
		param.setCls(UnsignedShort.class);
		return param;
	}

	/**
	 * This method creates a UnsignedLong object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 */
	public Parameter createUnsignedLong(String name, String value)
	{
		// An empty value keeps 0. The unsignedLong range is 0 to 18446744073709551615, wider than
		// a Java long.
		UnsignedLong unsignedlongvalue=new UnsignedLong(0L);
		String corValue=value;
		if(!corValue.equals(""))
		{
			unsignedlongvalue=new UnsignedLong(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(unsignedlongvalue);
		param.setCls(UnsignedLong.class);
		return param;
	}

	/**
	 * This method creates a UnsignedByte object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 */
	public Parameter createUnsignedByte(String name, String value)
	{
		// An empty value keeps 0. The unsignedByte range is 0 to 255, so "256" is out of range.
		UnsignedByte unsignedbytevalue=new UnsignedByte(0L);
		String corValue=value;
		if(!corValue.equals(""))
		{
			unsignedbytevalue=new UnsignedByte(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(unsignedbytevalue);
		param.setCls(UnsignedByte.class);
		return param;
	}

	/**
	 * This method creates a BigInteger object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 */
	public Parameter createBigInteger(String name, String value)
	{

		// The text must be a base-10 integer. "1.5" throws NumberFormatException, and nothing here
		// catches it.
		BigInteger intValue=new BigInteger("0");
		String corValue=value;
		if(!corValue.equals(""))
		{
			intValue=new BigInteger(corValue);
		}

		Parameter param = new Parameter();
		param.setValue(intValue);
		param.setCls(BigInteger.class);
		return param;
	}

	/**
	 * This method creates a BigDecimal object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 */
	public Parameter createBigDecimal(String name, String value)
	{

		// Accepts forms such as "1.50" and "1E+3". The scale follows the text, so "1.50" keeps two
		// decimal places.
		BigDecimal intValue=new BigDecimal("0");
		String corValue=value;
		if(!corValue.equals(""))
		{
			intValue=new BigDecimal(corValue);
		}

		Parameter param = new Parameter();
		param.setValue(intValue);
		param.setCls(BigDecimal.class);
		return param;
	}

	/**
	 * This method creates a Id object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 */
	public Parameter createId(String name, String value)
	{
		Id idvalue=new Id("");
		String corValue=value;
		if(!corValue.equals(""))
		{
			idvalue=new Id(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(idvalue);
		param.setCls(Id.class);
		return param;
	}

	/**
	 * This method creates a Date object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 */
	public Parameter createDate(String name, String value)
	{
		// Stays null for an empty value or when parsing fails. The Parameter still records
		// Date.class, so the caller gets a typed null rather than an exception.
		Date date=null;
		String corValue=value;
        try
        {
			if(!corValue.equals(""))
			{
				// The value carries a SimpleDateFormat pattern and the text to parse, joined by
				// ":-:" with the pattern first. Without the separator, newval[1] throws and the
				// catch below leaves date null.
				String[] newval=corValue.split(":-:");
				String dateFormat=newval[0];
				String dateValue=newval[1];
				SimpleDateFormat dateAndTime=new SimpleDateFormat(dateFormat);
				date=dateAndTime.parse(dateValue);
			}
       }
	   catch(Exception e)
       {
		// Bad patterns and unparseable text are only printed, and execution continues to build the
		// Parameter.
		e.printStackTrace();
       }
        Parameter param = new Parameter();
        param.setValue(date);
        param.setCls(Date.class);
        return param;

	}

	/**
	 * This method creates a Day object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 */
	public Parameter createDay(String name, String value)
	{
	// Unlike most methods here there is no empty-string guard. The raw value goes straight to the
	// constructor, and any exception it throws reaches the caller.
	String dayvalues=value;
	Day dayvalue=null;
		dayvalue=new Day(dayvalues);
	Parameter param = new Parameter();
	param.setValue(dayvalue);
	param.setCls(Day.class);
	return param;
	}

	/**
	 * This method creates a Month object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 */
	public Parameter createMonth(String name, String value)
	{
	// No empty-string guard: the raw value goes straight to the constructor, and its exceptions
	// reach the caller.
	String monthvalues=value;
	Month monthvalue=null;
		monthvalue=new Month(monthvalues);
	Parameter param = new Parameter();
	param.setValue(monthvalue);
	param.setCls(Month.class);
	return param;
	}

	/**
	 * This method creates a MonthDay object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 */
	public Parameter createMonthDay(String name, String value)
	{
	// No empty-string guard: the raw value goes straight to the constructor, and its exceptions
	// reach the caller.
	String monthdayvalues=value;
	MonthDay monthdayvalue=null;
		monthdayvalue=new MonthDay(monthdayvalues);
	Parameter param = new Parameter();
	param.setValue(monthdayvalue);
	param.setCls(MonthDay.class);
	return param;
	}

	/**
	 * This method creates a Time object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 */
	public Parameter createTime(String name, String value)
	{
		// An empty value leaves timevalue null, yet Time.class is still set. Parse errors from the
		// constructor are not caught.
		Time timevalue=null;
		String corValue=value;
		if(!corValue.equals(""))
		{
			timevalue=new Time(corValue);
		}
	    Parameter param = new Parameter();
	    param.setValue(timevalue);
	    param.setCls(Time.class);
	    return param;
	}

	/**
	 * This method creates a Year object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 */
	public Parameter createYear(String name, String value)
	{
	// No empty-string guard: the raw value goes straight to the constructor, and its exceptions
	// reach the caller.
	String yearvalues=value;
	Year yearvalue=null;
		yearvalue=new Year(yearvalues);
	Parameter param = new Parameter();
	param.setValue(yearvalue);
	param.setCls(Year.class);
	return param;
	}

	/**
	 * This method creates a YearMonth object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 */
	public Parameter createYearMonth(String name, String value)
	{
	// No empty-string guard: the raw value goes straight to the constructor, and its exceptions
	// reach the caller.
	String yearmonthvalues=value;
	YearMonth yearmonthvalue=null;
		yearmonthvalue=new YearMonth(yearmonthvalues);
	Parameter param = new Parameter();
	param.setValue(yearmonthvalue);
	param.setCls(YearMonth.class);
	return param;
	}

	/**
	 * This method creates a NMToken object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 */
	public Parameter createNMToken(String name, String value)
	{
		NMToken nmtokenvalue=new NMToken("");
		String corValue=value;
		if(!corValue.equals(""))
		{
			nmtokenvalue=new NMToken(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(nmtokenvalue);
		param.setCls(NMToken.class);
		return param;
	}

	/**
	 * This method creates a NMTokens object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 */
	public Parameter createNMTokens(String name, String value)
	{
		// NMTOKENS holds several tokens separated by whitespace in one string, for example "a b
		// c".
		NMTokens nmtokensvalue=new NMTokens("");
		String corValue=value;
		if(!corValue.equals(""))
		{
			nmtokensvalue=new NMTokens(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(nmtokensvalue);
		param.setCls(NMTokens.class);
		return param;
	}

	/**
	 * This method creates a String object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createString(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{
		// No empty-string default applies here, so the corrected value is stored exactly as
		// returned.
		String stringValue=getCorrectedValue(value,currentPositon,parentLength,parentPosition);

		Parameter param = new Parameter();
		param.setValue(stringValue);
		param.setCls(String.class);
		return param;
	}

	/**
	 * This method creates a Int object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createInt(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{
		// The class recorded is int.class, a primitive, unlike createInteger, which records
		// Integer.class for the same digits. A non-numeric or out-of-range value throws
		// NumberFormatException to the caller, because nothing is caught here.
		int intValue=0;
		String corValue=getCorrectedValue(value,currentPositon,parentLength,parentPosition);
		if(!corValue.equals(""))
			intValue=Integer.parseInt(corValue);

		Parameter param = new Parameter();
		param.setValue(intValue);
		param.setCls(int.class);
		return param;
	}

	/**
	 * This method creates a Integer object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createInteger(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{

		// The class recorded is the wrapper Integer.class. Bad input throws NumberFormatException
		// to the caller.
		Integer intValue=new Integer("0");
		String corValue=getCorrectedValue(value,currentPositon,parentLength,parentPosition);
		if(!corValue.equals(""))
		{
			intValue=new Integer(corValue);
		}

		Parameter param = new Parameter();
		param.setValue(intValue);
		param.setCls(Integer.class);
		return param;
	}

	/**
	 * This method creates a Long object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createLong(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{
		// The class recorded is long.class. Values outside the range of long, such as
		// "9223372036854775808", throw NumberFormatException.
		long longValue=0l;
		String corValue=getCorrectedValue(value,currentPositon,parentLength,parentPosition);
		if(!corValue.equals(""))
			longValue=Long.parseLong(corValue);

		Parameter param = new Parameter();
		param.setValue(longValue);
		param.setCls(long.class);
		return param;
	}

	/**
	 * This method creates a Short object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createShort(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{
		// Short.parseShort accepts only -32768 to 32767, so "40000" throws NumberFormatException.
		short shortValue=0;
		String corValue=getCorrectedValue(value,currentPositon,parentLength,parentPosition);
		if(!corValue.equals(""))
			shortValue=Short.parseShort(corValue);

		Parameter param = new Parameter();
		param.setValue(shortValue);
		param.setCls(short.class);
		return param;
	}

	/**
	 * This method creates a Float object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createFloat(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{
		// parseFloat also accepts forms such as "1e3" and "NaN". Other text throws
		// NumberFormatException.
		float floatValue=0.0f;
		String corValue=getCorrectedValue(value,currentPositon,parentLength,parentPosition);
		if(!corValue.equals(""))
			floatValue=Float.parseFloat(corValue);

		Parameter param = new Parameter();
		param.setValue(floatValue);
		param.setCls(float.class);
		return param;
	}

	/**
	 * This method creates a Double object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createDouble(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{
		// parseDouble accepts the same forms as parseFloat, with double precision.
		double doubleValue=0.0;
		String corValue=getCorrectedValue(value,currentPositon,parentLength,parentPosition);
		if(!corValue.equals(""))
			doubleValue=Double.parseDouble(corValue);

		Parameter param = new Parameter();
		param.setValue(doubleValue);
		param.setCls(double.class);
		return param;
	}

	/**
	 * This method creates a Decimal object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createDecimal(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{
		// Zero is the default when the value is empty. Non-empty text is parsed the same way as in
		// createBigDecimal, including its scale.
		BigDecimal bdValue=new BigDecimal(0.0);
		String corValue=getCorrectedValue(value,currentPositon,parentLength,parentPosition);
		if(!corValue.equals(""))
			bdValue=new BigDecimal(corValue);

		Parameter param = new Parameter();
		param.setValue(bdValue);
		param.setCls(BigDecimal.class);
		return param;
	}

	/**
	 * This method creates a Bool object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createBool(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{
		// Boolean.parseBoolean never throws. "true" in any letter case gives true, and every other
		// text, such as "yes" or "1", gives false.
		boolean boolValue=false;
		String corValue=getCorrectedValue(value,currentPositon,parentLength,parentPosition);
		if(!corValue.equals(""))
			boolValue=Boolean.parseBoolean(corValue);

		Parameter param = new Parameter();
		param.setValue(boolValue);
		param.setCls(boolean.class);
		return param;
	}

	/**
	 * This method creates a Boolean object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createBoolean(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{
		// An empty value leaves boolValue null. Any other text is parsed as in createBool and
		// boxed.
		Boolean boolValue=null;
		String corValue=getCorrectedValue(value,currentPositon,parentLength,parentPosition);
		if(!corValue.equals(""))
			boolValue=Boolean.parseBoolean(corValue);

		Parameter param = new Parameter();
		param.setValue(boolValue);
		param.setCls(boolean.class);
		return param;
	}

	/**
	 * This method creates a NonPositiveInteger object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createNonPositiveInteger(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{
		// Zero is the largest value allowed for a non-positive integer. A positive value such as
		// "5" is outside the type's range.
		NonPositiveInteger nonpositiveintegervalue=new NonPositiveInteger("0");
		String corValue=getCorrectedValue(value,currentPositon,parentLength,parentPosition);
		if(!corValue.equals(""))
		{
			nonpositiveintegervalue=new NonPositiveInteger(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(nonpositiveintegervalue);
		param.setCls(NonPositiveInteger.class);
		return param;
	}

	/**
	 * This method creates a PositiveInteger object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createPositiveInteger(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{
		// Integer.toBinaryString(1) is "1", so the default is 1, the smallest positive integer.
		PositiveInteger positiveintegervalue=new PositiveInteger(Integer.toBinaryString(1));
		String corValue=getCorrectedValue(value,currentPositon,parentLength,parentPosition);
		if(!corValue.equals(""))
		{
			positiveintegervalue=new PositiveInteger(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(positiveintegervalue);
		param.setCls(PositiveInteger.class);
		return param;
	}

	/**
	 * This method creates a NegativeInteger object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createNegativeInteger(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{
		// The default is -1 because zero is not a negative integer. Zero serves as the default for
		// the non-positive and non-negative types instead.
		NegativeInteger negativeintegervalue=new NegativeInteger("-1");
		String corValue=getCorrectedValue(value,currentPositon,parentLength,parentPosition);
		if(!corValue.equals(""))
		{
			negativeintegervalue=new NegativeInteger(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(negativeintegervalue);
		param.setCls(NegativeInteger.class);
		return param;
	}

	/**
	 * This method creates a NonNegativeInteger object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createNonNegativeInteger(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{
		// Zero is the smallest value allowed for a non-negative integer. A negative value such as
		// "-5" is outside the type's range.
		NonNegativeInteger nonnegativeintegervalue=new NonNegativeInteger("0");
		String corValue=getCorrectedValue(value,currentPositon,parentLength,parentPosition);
		if(!corValue.equals(""))
		{
			nonnegativeintegervalue=new NonNegativeInteger(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(nonnegativeintegervalue);
		param.setCls(NonNegativeInteger.class);
		return param;
	}

	/**
	 * This method creates a Name object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createName(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{
		Name namevalue=new Name("");
		String corValue=getCorrectedValue(value,currentPositon,parentLength,parentPosition);
		if(!corValue.equals(""))
		{
			namevalue=new Name(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(namevalue);
		param.setCls(Name.class);
		return param;
	}

	/**
	 * This method creates a MimeMultipart object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createMimeMultipart(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{
		// The value lists file paths separated by ":-:", and each path becomes one body part of a
		// single multipart. Any exception is swallowed, leaving param with neither value nor class
		// set, so the caller must handle a Parameter without a class.
		Parameter param = new Parameter();
		try
		{
		String values=null;
        String corValue=getCorrectedValue(value,currentPositon,parentLength,parentPosition);
        String[] newval=corValue.split(":-:");
        MimeMultipart mpRoot=new MimeMultipart();
        for(int i=0;i<newval.length;i++)
        {
        // FileDataSource only records the path. The file itself is opened when the part's content
        // is read.
        DataHandler dh = new DataHandler(new FileDataSource(newval[i]));
        addBodyPart(mpRoot,dh);
        }
        param.setValue(mpRoot);
        param.setCls(MimeMultipart.class);
       }
	   catch(Exception e)
       {

       }

        return param;


	}

	/**
	 * This method creates a OctetStream object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createOctetStream(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{
		// Only the first ":-:" separated path is used. The whole file is copied into memory, so
		// the file size bounds heap use. On any failure param comes back with neither value nor
		// class set.
		Parameter param = new Parameter();
		ByteArrayOutputStream baos=null;
		InputStream in=null;
		try
		{
		String values=null;
        String corValue=getCorrectedValue(value,currentPositon,parentLength,parentPosition);
        String[] newval=corValue.split(":-:");
        DataHandler dh = new DataHandler(new FileDataSource(newval[0]));
            in = dh.getInputStream();
            baos = new ByteArrayOutputStream();
            int byte1 = -1;
			// Reads one byte per call until end of stream, so the OctetStream always holds the
			// complete file content.
			while ((byte1 = in.read()) != -1)
            {
            baos.write(byte1);
            }
	       if(baos==null){return null;}
	       OctetStream os=new OctetStream(baos.toByteArray());
           param.setValue(os);
           param.setCls(OctetStream.class);
       }
	   catch(Exception e)
       {
	   }
	   finally
	   {
	   // Both streams are closed whether or not reading succeeded, the output stream first.
	   // Failures while closing are ignored.
	   try
	   {
		    if(baos!=null)
	    	baos.close();
	    	if(in!=null)
	    	in.close();
	   }
	   catch(Exception e){}
       }

       return param;


	}

	/**
	 * This method creates a DataHandler object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createDataHandler(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{

		// Only the first ":-:" separated path is used. The file is not opened here, so a missing
		// file surfaces only when the handler's content is read.
		Parameter param = new Parameter();
		try
		{
		String values=null;
         String corValue=getCorrectedValue(value,currentPositon,parentLength,parentPosition);
        String[] newval=corValue.split(":-:");
       DataHandler input = new DataHandler(new FileDataSource(newval[0]));
       param.setValue(input);
       param.setCls(DataHandler.class);
       }
	   catch(Exception e)
	   {

	   }
       return param;
	}

	/**
	 * This method creates a URI object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createURI(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{
		// The two outcomes differ. An empty value gives a null value with URI.class set, while a
		// malformed URI is caught and leaves neither value nor class set.
		Parameter param = new Parameter();
		try
		{
		URI urivalue=null;
		String corValue=getCorrectedValue(value,currentPositon,parentLength,parentPosition);
		if(!corValue.equals(""))
		{
			urivalue=new URI(corValue);
		}

        param.setValue(urivalue);
        param.setCls(URI.class);
       }
	   catch(Exception e)
	   {
	   }
       return param;
	}

	/**
	 * This method creates a Notation object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createNotation(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{
		NCName ncnamevalue=new NCName("");
		URI publicuri=null;
		URI systemuri=null;
		Notation notationvalue=null;
		Parameter param = new Parameter();
		try
		{
		// The value must hold three ":-:" separated parts: the NCName, the public URI and the
		// system URI. With fewer parts the index access throws, and the catch leaves param with
		// neither value nor class set.
		String notationvalues=getCorrectedValue(value,currentPositon,parentLength,parentPosition);
		String[] newval=notationvalues.split(":-:");
		int length=newval.length;
		ncnamevalue=new NCName(newval[0]);
		publicuri=new URI(newval[1]);
		systemuri=new URI(newval[2]);

		if(!notationvalues.equals(""))
		{
			notationvalue=new Notation(ncnamevalue,publicuri,systemuri);
		}
		param.setValue(notationvalue);
        param.setCls(Notation.class);
       }
	   catch(Exception e)
	   {

	   }
       return param;
	}

	/**
	 * This method creates a Language object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createLanguage(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{
		Language langvalue=new Language("");
		String corValue=getCorrectedValue(value,currentPositon,parentLength,parentPosition);
		if(!corValue.equals("")){
			langvalue=new Language(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(langvalue);
		param.setCls(Language.class);
		return param;
	}

	/**
	 * This method creates a Entity object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createEntity(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{
		Entity entityvalue=new Entity("");
		String corValue=getCorrectedValue(value,currentPositon,parentLength,parentPosition);
		if(!corValue.equals("")){
			entityvalue=new Entity(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(entityvalue);
		param.setCls(Entity.class);
		return param;
	}

	/**
	 * This method creates a Entities object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createEntities(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{
		// ENTITIES holds several entity names separated by whitespace in one string.
		Entities entitiesvalue=new Entities("");
		String corValue=getCorrectedValue(value,currentPositon,parentLength,parentPosition);
		if(!corValue.equals("")){
			entitiesvalue=new Entities(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(entitiesvalue);
		param.setCls(Entities.class);
		return param;
	}

	/**
	 * This method creates a IDRef object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createIDRef(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{
		IDRef idrefvalue=new IDRef("");
		String corValue=getCorrectedValue(value,currentPositon,parentLength,parentPosition);
		if(!corValue.equals("")){
			idrefvalue=new IDRef(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(idrefvalue);
		param.setCls(IDRef.class);
		return param;
	}

	/**
	 * This method creates a IDRefs object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createIDRefs(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{
		// IDREFS holds several references separated by whitespace in one string.
		IDRefs idrefsvalue=new IDRefs("");
		String corValue=getCorrectedValue(value,currentPositon,parentLength,parentPosition);
		if(!corValue.equals("")){
			idrefsvalue=new IDRefs(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(idrefsvalue);
		param.setCls(IDRefs.class);
		return param;
	}

	/**
	 * This method creates a NCName object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createNCName(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{
		NCName ncnamevalue=new NCName("");
		String corValue=getCorrectedValue(value,currentPositon,parentLength,parentPosition);
		if(!corValue.equals("")){
			ncnamevalue=new NCName(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(ncnamevalue);
		param.setCls(NCName.class);
		return param;
	}

	/**
	 * This method creates a Duration object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createDuration(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{
	// An empty value leaves duration null with Duration.class still set. Otherwise the text is an
	// ISO 8601 duration such as "P1DT2H".
	Duration duration=null;
	String corValue=getCorrectedValue(value,currentPositon,parentLength,parentPosition);
	if(!corValue.equals(""))
	{
		duration=new Duration(corValue);
	}
	Parameter param = new Parameter();
	param.setValue(duration);
	param.setCls(Duration.class);
	return param;
	}

}

package com.adventnet.appmanager.server.wsm.datacollection;
import com.adventnet.appmanager.server.wsm.util.Parameter;

import java.awt.Image;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import javax.imageio.ImageIO;
import javax.xml.namespace.QName;
import org.apache.axis.types.Day;
import org.apache.axis.types.Entity;
import org.apache.axis.types.Id;
import org.apache.axis.types.Language;
import org.apache.axis.types.Month;
import org.apache.axis.types.MonthDay;
import org.apache.axis.types.NMToken;
import org.apache.axis.types.NMTokens;
import org.apache.axis.types.Name;
import org.apache.axis.types.NegativeInteger;
import org.apache.axis.types.NonNegativeInteger;
import org.apache.axis.types.NonPositiveInteger;
import org.apache.axis.types.PositiveInteger;
import org.apache.axis.types.Time;
import org.apache.axis.types.UnsignedByte;
import org.apache.axis.types.UnsignedInt;
import org.apache.axis.types.UnsignedLong;
import org.apache.axis.types.UnsignedShort;
import org.apache.axis.types.Year;
import org.apache.axis.types.YearMonth;

/**
 * Builds Parameter objects for web-service call arguments from text, pairing each value with the
 * class set alongside it. Scalar builders clean the text through getCorrectedValue first; array
 * builders split the raw text on commas without that step.
 */
public class WSRequestDispatcher {

    public Parameter createQName(String name, String value,int currentLength,int currentPositon,int parentLength,int parentPosition) {
        QName qnamevalue = new QName("");
        String corValue = getCorrectedValue(value,currentPositon,parentLength,parentPosition);
        // Parts are namespace, local part and prefix, in that order. Example: "urn:a:-:item:-:p"
        // gives QName("urn:a", "item", "p"). String.split drops trailing empty parts, so
        // "urn:a:-:item:-:" counts as two. Four or more parts leave the empty QName.
        String[] newval = corValue.split(":-:");
        int length = newval.length;
        String namespacevalue = "";
        String localpart = "";
        String prefixpart = "";
        if (length == 3) {
            namespacevalue = newval[0];
            localpart = newval[1];
            prefixpart = newval[2];
            if (!corValue.equals("")) {
                qnamevalue = new QName(namespacevalue, localpart, prefixpart);
            }
        }
        if (length == 2) {
            namespacevalue = newval[0];
            localpart = newval[1];
            if (!corValue.equals("")) {
                qnamevalue = new QName(namespacevalue, localpart);
            }
        }
        // Empty corrected text also splits to one part, so the equals check is what keeps the
        // QName("") default here.
        if (length == 1) {
            localpart = newval[0];
            if (!corValue.equals("")) {
                qnamevalue = new QName(localpart);
            }
        }
        Parameter param = new Parameter();
        param.setValue(qnamevalue);
        param.setCls(QName.class);
        return param;
    }

    //unsigned int
    public Parameter createUnsignedInt(String name, String value,int currentLength,int currentPositon,int parentLength,int parentPosition) {
        // Empty corrected text yields zero rather than null. Any exception from the parsing
        // constructor is not caught here.
        UnsignedInt unsignedintvalue = new UnsignedInt(0L);
        String corValue = getCorrectedValue(value,currentPositon,parentLength,parentPosition);
        if (!corValue.equals("")) {
            unsignedintvalue = new UnsignedInt(corValue);
        }
        Parameter param = new Parameter();
        param.setValue(unsignedintvalue);
        param.setCls(UnsignedInt.class);
        return param;
    }

    //unsigned short
    public Parameter createUnsignedShort(String name, String value,int currentLength,int currentPositon,int parentLength,int parentPosition) {
        UnsignedShort unsignedshortvalue = new UnsignedShort(0L);
        String corValue = getCorrectedValue(value,currentPositon,parentLength,parentPosition);
        if (!corValue.equals("")) {
            unsignedshortvalue = new UnsignedShort(corValue);
        }
        Parameter param = new Parameter();
        param.setValue(unsignedshortvalue);
        param.setCls(UnsignedShort.class);
        return param;
    }

    //unsigned long
    public Parameter createUnsignedLong(String name, String value,int currentLength,int currentPositon,int parentLength,int parentPosition) {
        UnsignedLong unsignedlongvalue = new UnsignedLong(0L);
        String corValue = getCorrectedValue(value,currentPositon,parentLength,parentPosition);
        if (!corValue.equals("")) {
            unsignedlongvalue = new UnsignedLong(corValue);
        }
        Parameter param = new Parameter();
        param.setValue(unsignedlongvalue);
        param.setCls(UnsignedLong.class);
        return param;
    }

    //unsigned byte
    public Parameter createUnsignedByte(String name, String value,int currentLength,int currentPositon,int parentLength,int parentPosition) {
        UnsignedByte unsignedbytevalue = new UnsignedByte(0L);
        String corValue = getCorrectedValue(value,currentPositon,parentLength,parentPosition);
        if (!corValue.equals("")) {
            unsignedbytevalue = new UnsignedByte(corValue);
        }
        Parameter param = new Parameter();
        param.setValue(unsignedbytevalue);
        param.setCls(UnsignedByte.class);
        return param;
    }

    //bigint
    public Parameter createBigInteger(String name, String value,int currentLength,int currentPositon,int parentLength,int parentPosition) {
        // Empty corrected text yields zero. Non-numeric text throws NumberFormatException to the
        // caller.
        BigInteger intValue = new BigInteger("0");
        String corValue = getCorrectedValue(value,currentPositon,parentLength,parentPosition);
        if (!corValue.equals("")) {
            intValue = new BigInteger(corValue);
        }
        Parameter param = new Parameter();
        param.setValue(intValue);
        param.setCls(BigInteger.class);
        return param;
    }

    public Parameter createBigDecimal(String name, String value,int currentLength,int currentPositon,int parentLength,int parentPosition) {
        // Empty corrected text yields zero. Non-numeric text throws NumberFormatException to the
        // caller.
        BigDecimal intValue = new BigDecimal("0");
        String corValue = getCorrectedValue(value,currentPositon,parentLength,parentPosition);
        if (!corValue.equals("")) {
            intValue = new BigDecimal(corValue);
        }
        Parameter param = new Parameter();
        param.setValue(intValue);
        param.setCls(BigDecimal.class);
        return param;
    }

    public Parameter createId(String name, String value,int currentLength,int currentPositon,int parentLength,int parentPosition) {
        Id idvalue = new Id("");
        String corValue = getCorrectedValue(value,currentPositon,parentLength,parentPosition);
        if (!corValue.equals("")) {
            idvalue = new Id(corValue);
        }
        Parameter param = new Parameter();
        param.setValue(idvalue);
        param.setCls(Id.class);
        return param;
    }

    public Parameter createDate(String name, String value,int currentLength,int currentPositon,int parentLength,int parentPosition) {
        Date date = null;
        String corValue = getCorrectedValue(value,currentPositon,parentLength,parentPosition);
        try {
            if (!corValue.equals("")) {
                // Part 0 is a SimpleDateFormat pattern and part 1 the text to parse with it. A
                // missing second part, a bad pattern or unparsable text is caught below and leaves
                // the date null.
                String[] newval = corValue.split(":-:");
                String dateFormat = newval[0];
                String dateValue = newval[1];
                SimpleDateFormat dateAndTime = new SimpleDateFormat(dateFormat);
                // SimpleDateFormat.parse reads from the start and ignores trailing text that does
                // not fit the pattern.
                date = dateAndTime.parse(dateValue);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        Parameter param = new Parameter();
        param.setValue(date);
        param.setCls(Date.class);
        return param;
    }

    public Parameter createDay(String name, String value,int currentLength,int currentPositon,int parentLength,int parentPosition) {
        String dayvalues = getCorrectedValue(value,currentPositon,parentLength,parentPosition);
        Day dayvalue = null;
        // This branch tests the raw value, not the corrected one. Only text starting with
        // "constant" gets the split and integer parsing below.
        if (value.startsWith("constant")) {
            String[] newval = dayvalues.split(":-:");
            int length = newval.length;
            // The part count comes from the corrected text, but the numbers are re-read from the
            // raw value's third ":;:" field. Both must carry the same number of ":-:" parts.
            if (length > 1) {
                String[] values = value.split(":;:");
                String[] timevalue = values[2].split(":");
                int dayval = Integer.parseInt(timevalue[0]);
                // The third ":;:" field is split on every colon, so the ":-:" separator leaves a
                // "-" at index 1. Example: "5:-:+05:30" splits to 5, -, +05, 30, giving day 5 and
                // zone "+05:30". A zone without a colon leaves index 3 missing and throws.
                String finaltimevalue = timevalue[2] + ":" + timevalue[3];
                if (!value.equals("")) {
                    dayvalue = new Day(dayval, finaltimevalue);
                }
            }
            else {
                if (!value.equals("")) {
                    dayvalue = new Day(Integer.parseInt(dayvalues));
                }
            }
        }
        else {
            // Unlike the constant branch, the corrected text goes straight to the parsing
            // constructor with no empty check.
            dayvalue = new Day(dayvalues);
        }
        Parameter param = new Parameter();
        param.setValue(dayvalue);
        param.setCls(Day.class);
        return param;
    }

    public Parameter createMonth(String name, String value,int currentLength,int currentPositon,int parentLength,int parentPosition) {
        String monthvalues = getCorrectedValue(value,currentPositon,parentLength,parentPosition);
        Month monthvalue = null;
        if (value.startsWith("constant")) {
            String[] newval = monthvalues.split(":-:");
            int length = newval.length;
            if (length > 1) {
                String[] values = value.split(":;:");
                String[] timevalue = values[2].split(":");
                int monthval = Integer.parseInt(timevalue[0]);
                // Same colon layout as createDay: index 0 is the month, indexes 2 and 3 rebuild
                // the zone.
                String finaltimevalue = timevalue[2] + ":" + timevalue[3];
                if (!value.equals("")) {
                    monthvalue = new Month(monthval, finaltimevalue);
                }
            }
            else {
                if (!value.equals("")) {
                    monthvalue = new Month(Integer.parseInt(monthvalues));
                }
            }
        }
        else {
            monthvalue = new Month(monthvalues);
        }
        Parameter param = new Parameter();
        param.setValue(monthvalue);
        param.setCls(Month.class);
        return param;
    }

    public Parameter createMonthDay(String name, String value,int currentLength,int currentPositon,int parentLength,int parentPosition) {
        String monthdayvalues = getCorrectedValue(value,currentPositon,parentLength,parentPosition);
        MonthDay monthdayvalue = null;
        if (value.startsWith("constant")) {
            String[] newval = monthdayvalues.split(":-:");
            int length = newval.length;
            int monthval = 0;
            int dayval = 0;
            String timeval = "";
            String[] values = value.split(":;:");
            // The third ":;:" field of the raw value is split on ":-:". Example: "3:-:14:-:Z"
            // gives month 3, day 14, zone "Z". If the corrected text has any part count other than
            // 2 or 3, the value stays null.
            String[] monthdayvaluesarray = values[2].split(":-:");
            if (length == 3) {
                monthval = Integer.parseInt(monthdayvaluesarray[0]);
                dayval = Integer.parseInt(monthdayvaluesarray[1]);
                timeval = monthdayvaluesarray[2];
                if (!value.equals("")) {
                    monthdayvalue = new MonthDay(monthval, dayval, timeval);
                }
            }
            else if (length == 2) {
                monthval = Integer.parseInt(monthdayvaluesarray[0]);
                dayval = Integer.parseInt(monthdayvaluesarray[1]);
                if (!value.equals("")) {
                    monthdayvalue = new MonthDay(monthval, dayval);
                }
            }
        }
        else {
            monthdayvalue = new MonthDay(monthdayvalues);
        }

        Parameter param = new Parameter();
        param.setValue(monthdayvalue);

        param.setCls(MonthDay.class);

        return param;
    }

    public Parameter createTime(String name, String value,int currentLength,int currentPositon,int parentLength,int parentPosition) {
        // Unlike the numeric builders, empty corrected text leaves this null rather than a
        // default.
        Time timevalue = null;
        String corValue = getCorrectedValue(value,currentPositon,parentLength,parentPosition);
        if (!corValue.equals("")) {
            timevalue = new Time(corValue);
        }
        Parameter param = new Parameter();
        param.setValue(timevalue);
        param.setCls(Time.class);
        return param;
    }

    public Parameter createYear(String name, String value,int currentLength,int currentPositon,int parentLength,int parentPosition) {
        String yearvalues = getCorrectedValue(value,currentPositon,parentLength,parentPosition);
        Year yearvalue = null;
        if (value.startsWith("constant")) {
            String[] newval = yearvalues.split(":-:");
            int length = newval.length;
            if (length > 1) {
                String[] values = value.split(":;:");
                String[] timevalue = values[2].split(":");
                int yearval = Integer.parseInt(timevalue[0]);
                // Same colon layout as createDay: index 0 is the year, indexes 2 and 3 rebuild the
                // zone.
                String finaltimevalue = timevalue[2] + ":" + timevalue[3];
                if (!value.equals("")) {
                    yearvalue = new Year(yearval, finaltimevalue);
                }
            }
            else {
                if (!value.equals("")) {
                    yearvalue = new Year(Integer.parseInt(yearvalues));
                }
            }
        }
        else {
            yearvalue = new Year(yearvalues);
        }
        Parameter param = new Parameter();
        param.setValue(yearvalue);
        param.setCls(Year.class);
        return param;
    }

    public Parameter createYearMonth(String name, String value,int currentLength,int currentPositon,int parentLength,int parentPosition) {
        String yearmonthvalues = getCorrectedValue(value,currentPositon,parentLength,parentPosition);
        YearMonth yearmonthvalue = null;
        if (value.startsWith("constant")) {
            String[] newval = yearmonthvalues.split(":-:");
            int length = newval.length;
            int yearval = 0;
            int monthval = 0;
            String timeval = "";
            String[] values = value.split(":;:");
            // Layout matches createMonthDay: year, month and an optional zone, separated by ":-:".
            // Other part counts leave the value null.
            String[] yearmonthvaluesarray = values[2].split(":-:");
            if (length == 3) {
                yearval = Integer.parseInt(yearmonthvaluesarray[0]);
                monthval = Integer.parseInt(yearmonthvaluesarray[1]);
                timeval = yearmonthvaluesarray[2];
                if (!value.equals("")) {
                    yearmonthvalue = new YearMonth(yearval, monthval, timeval);
                }
            }
            else if (length == 2) {
                yearval = Integer.parseInt(yearmonthvaluesarray[0]);
                monthval = Integer.parseInt(yearmonthvaluesarray[1]);
                if (!value.equals("")) {
                    yearmonthvalue = new YearMonth(yearval, monthval);
                }
            }
        }
        else {
            yearmonthvalue = new YearMonth(yearmonthvalues);
        }
        Parameter param = new Parameter();
        param.setValue(yearmonthvalue);
        param.setCls(YearMonth.class);
        return param;
    }

    public Parameter createNMToken(String name, String value,int currentLength,int currentPositon,int parentLength,int parentPosition) {
        // Empty corrected text keeps an empty-string token.
        NMToken nmtokenvalue = new NMToken("");
        String corValue = getCorrectedValue(value,currentPositon,parentLength,parentPosition);
        if (!corValue.equals("")) {
            nmtokenvalue = new NMToken(corValue);
        }
        Parameter param = new Parameter();
        param.setValue(nmtokenvalue);
        param.setCls(NMToken.class);
        return param;
    }

    public Parameter createNMTokens(String name, String value,int currentLength,int currentPositon,int parentLength,int parentPosition) {
        NMTokens nmtokensvalue = new NMTokens("");
        String corValue = getCorrectedValue(value,currentPositon,parentLength,parentPosition);
        if (!corValue.equals("")) {
            nmtokensvalue = new NMTokens(corValue);
        }
        Parameter param = new Parameter();
        param.setValue(nmtokensvalue);
        param.setCls(NMTokens.class);
        return param;
    }

    public Parameter createFloatArray(String name, String val,int length) {
    	String corValue = val;
    	// String.split drops trailing empty parts, so "1,2," gives two values. Empty input gives
    	// one empty element, which fails to parse. Float parsing tolerates surrounding spaces.
    	String[] values = corValue.split(",");
    	int arrLen = values.length;
        float farray[] = new float[arrLen];
        for (int i = 0; i < arrLen; i++) {
            farray[i] = new Float(values[i]);
        }
        Parameter param = new Parameter();
        param.setValue(farray);
        param.setCls(float[].class);
        return param;
    }

    public Parameter createIntArray(String name, String val, int length) {
    	String corValue = val;
    	// Integer parsing rejects spaces, so "1, 2" throws NumberFormatException. A value beyond
    	// the int range also throws.
    	String[] values = corValue.split(",");
        int arrLen = values.length;
        int[] iarray = new int[arrLen];
        for (int i = 0; i < arrLen; i++) {
            iarray[i] = new Integer(values[i]);
        }
        Parameter param = new Parameter();
        param.setValue(iarray);
        param.setCls(int[].class);
        return param;
    }

    public Parameter createStringArray(String name, String val, int length){
	   	String corValue = val;
	   	// Empty input yields a one-element array holding "". Spaces after commas stay in the
	   	// elements.
	   	String[] values = corValue.split(",");
        Parameter param = new Parameter();
        param.setValue(values);
        param.setCls(String[].class);
        return param;

    }

    public Parameter createLongArray(String name, String val, int length){
	   	String corValue = val;
	   	String[] values = corValue.split(",");
        int arrLen = values.length;
    	long[] iarray = new long[arrLen];
        for (int i = 0; i < arrLen; i++) {
            // Long parsing rejects spaces around an element.
            iarray[i] = new Long(values[i]);
        }
        Parameter param = new Parameter();
        param.setValue(iarray);
        param.setCls(long[].class);
        return param;
    }

    public Parameter createShortArray(String name, String val, int length){
	   	String corValue = val;
	   	String[] values = corValue.split(",");
        int arrLen = values.length;
    	short[] iarray = new short[arrLen];
        for (int i = 0; i < arrLen; i++) {
            // Each element must fit the short range, -32768 to 32767, or the constructor throws.
            iarray[i] = new Short(values[i]);
        }
        Parameter param = new Parameter();
        param.setValue(iarray);
        param.setCls(short[].class);
        return param;
    }

    public Parameter createBoolArray(String name, String val, int length){
	   	String corValue = val;
	   	String[] values = corValue.split(",");
        int arrLen = values.length;
        boolean[] iarray = new boolean[arrLen];
        for (int i = 0; i < arrLen; i++) {
            // Only "true", in any case, gives true. Anything else, including " true" with a space,
            // silently gives false.
            iarray[i] = Boolean.valueOf(values[i]);
        }
        Parameter param = new Parameter();
        param.setValue(iarray);
        param.setCls(boolean[].class);
        return param;
    }

    public Parameter createDoubleArray(String name, String val, int length){
	   	String corValue = val;
	   	String[] values = corValue.split(",");
        int arrLen = values.length;
    	double[] iarray = new double[arrLen];
        for (int i = 0; i < arrLen; i++) {
            // Double parsing tolerates surrounding spaces, unlike the integer-type builders.
            iarray[i] = new Double(values[i]);
        }
        Parameter param = new Parameter();
        param.setValue(iarray);
        param.setCls(double[].class);
        return param;
    }

    public Parameter createDecimalArray(String name, String val, int length){
	   	String corValue = val;
	   	String[] values = corValue.split(",");
        int arrLen = values.length;
    	BigDecimal[] iarray = new BigDecimal[arrLen];
        for (int i = 0; i < arrLen; i++) {
            // BigDecimal rejects spaces and empty elements with NumberFormatException.
            iarray[i] = new BigDecimal(values[i]);
        }
        Parameter param = new Parameter();
        param.setValue(iarray);
        param.setCls(BigDecimal[].class);
        return param;
    }

    public Parameter createIntegerArray(String name, String val, int length){
	   	String corValue = val;
	   	String[] values = corValue.split(",");
        int arrLen = values.length;
    	Integer[] iarray = new Integer[arrLen];
        for (int i = 0; i < arrLen; i++) {
            iarray[i] = new Integer(values[i]);
        }
        Parameter param = new Parameter();
        param.setValue(iarray);
        param.setCls(Integer[].class);
        return param;
    }

	public Parameter createByteArray(String name, String val){
	   	String corValue = val;
	   	String[] values = corValue.split(",");
        int arrLen = values.length;
    	byte[] iarray = new byte[arrLen];
        for (int i = 0; i < arrLen; i++) {
            // Each element must lie in -128 to 127. "200" throws, so values are signed bytes, not
            // unsigned.
            iarray[i] = new Byte(values[i]);
        }
        Parameter param = new Parameter();
        param.setValue(iarray);
        param.setCls(byte[].class);
        return param;
    }

    public Parameter createByteArray(String name, String val,int length){
	   	String corValue = val;
	   	String[] values = corValue.split(",");
        int arrLen = values.length;
    	byte[] iarray = new byte[arrLen];
        for (int i = 0; i < arrLen; i++) {
            // Same parsing as the two-argument overload: signed bytes, -128 to 127.
            iarray[i] = new Byte(values[i]);
        }
        Parameter param = new Parameter();
        param.setValue(iarray);
        param.setCls(byte[].class);
        return param;
    }

    public Parameter createImageArray(String name, String val,int length){
	   	String corValue = val;
	   	String[] values = corValue.split(",");
        int arrLen = values.length;
    	Image[] iarray = new Image[arrLen];
        for (int i = 0; i < arrLen; i++) {
			try {
				// Each element is fetched as a URL. A failure is printed and leaves that slot null
				// while the rest still load.
				iarray[i] = ImageIO.read(new URL(values[i]));
			} catch (Exception ex) {
                            ex.printStackTrace();
			}
        }
        Parameter param = new Parameter();
        param.setValue(iarray);
        param.setCls(Image[].class);
        return param;
    }

    public Parameter createDateTimeArray(String name, String val,int length){
	   	String corValue = val;
	   	String[] values = corValue.split(",");
        int arrLen = values.length;
    	Calendar[] iarray = new Calendar[arrLen];
        for (int i = 0; i < arrLen; i++) {
			try {
				// Each comma-separated element is "pattern value" split on single spaces, so
				// neither the pattern nor the value may contain a space or a comma. A bad element
				// leaves a null slot.
				String[] valArr = values[i].split(" ");
				String dateFormat = valArr[0];
				String dateValue = valArr[1];
				SimpleDateFormat dateAndTime = new SimpleDateFormat(dateFormat);
				Date date = dateAndTime.parse(dateValue);
				// The Calendar uses the default time zone and locale, and the parse uses the same
				// default zone.
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				iarray[i] = cal;
			} catch (Exception e) {
                            e.printStackTrace();
			}

        }
        Parameter param = new Parameter();
        param.setValue(iarray);
        param.setCls(Calendar[].class);
        return param;
    }

	public Parameter createNonPositiveIntegerArray(String name, String val,int length){
	   	String corValue = val;
	   	String[] values = corValue.split(",");
        int arrLen = values.length;
    	NonPositiveInteger[] iarray = new NonPositiveInteger[arrLen];
        for (int i = 0; i < arrLen; i++) {
            // Construction is not wrapped, so one element that fails makes the whole call throw
            // and no array is returned.
            iarray[i] = new NonPositiveInteger(values[i]);
        }
        Parameter param = new Parameter();
        param.setValue(iarray);
        param.setCls(NonPositiveInteger[].class);
        return param;
    }

    public Parameter createPositiveIntegerArray(String name, String value,int length){
	   	String corValue = value;
	   	String[] values = corValue.split(",");
        int arrLen = values.length;
    	PositiveInteger[] iarray = new PositiveInteger[arrLen];
        for (int i = 0; i < arrLen; i++) {
            // Construction is not wrapped, so one element that fails makes the whole call throw
            // and no array is returned.
            iarray[i] = new PositiveInteger(values[i]);
        }
        Parameter param = new Parameter();
        param.setValue(iarray);
        param.setCls(PositiveInteger[].class);
        return param;
    }

    public Parameter createNegativeIntegerArray(String name, String value,int length){
	   	String corValue = value;
	   	String[] values = corValue.split(",");
        int arrLen = values.length;
    	NegativeInteger[] iarray = new NegativeInteger[arrLen];
        for (int i = 0; i < arrLen; i++) {
            // Construction is not wrapped, so one element that fails makes the whole call throw
            // and no array is returned.
            iarray[i] = new NegativeInteger(values[i]);
        }
        Parameter param = new Parameter();
        param.setValue(iarray);
        param.setCls(NegativeInteger[].class);
        return param;
    }


    public Parameter createNonNegativeIntegerArray(String name, String value,int length){
	   	String corValue = value;
	   	String[] values = corValue.split(",");
        int arrLen = values.length;
    	NonNegativeInteger[] iarray = new NonNegativeInteger[arrLen];
        for (int i = 0; i < arrLen; i++) {
            // Construction is not wrapped, so one element that fails makes the whole call throw
            // and no array is returned.
            iarray[i] = new NonNegativeInteger(values[i]);
        }
        Parameter param = new Parameter();
        param.setValue(iarray);
        param.setCls(NonNegativeInteger[].class);
        return param;
    }

    public Parameter createNameArray(String name, String value,int length){
	   	String corValue = value;
	   	String[] values = corValue.split(",");
        int arrLen = values.length;
    	Name[] iarray = new Name[arrLen];
        for (int i = 0; i < arrLen; i++) {
            // Elements are passed on with any surrounding spaces. An exception from one element
            // ends the whole call.
            iarray[i] = new Name(values[i]);
        }
        Parameter param = new Parameter();
        param.setValue(iarray);
        param.setCls(Name[].class);
        return param;
    }

    public Parameter createLanguageArray(String name, String value,int length){
	   	String corValue = value;
	   	String[] values = corValue.split(",");
        int arrLen = values.length;
    	Language[] iarray = new Language[arrLen];
        for (int i = 0; i < arrLen; i++) {
            // Elements are passed on with any surrounding spaces. An exception from one element
            // ends the whole call.
            iarray[i] = new Language(values[i]);
        }
        Parameter param = new Parameter();
        param.setValue(iarray);
        param.setCls(Language[].class);
        return param;
    }

    public Parameter createEntityArray(String name, String value,int length){
	   	String corValue = value;
	   	String[] values = corValue.split(",");
        int arrLen = values.length;
    	Entity[] iarray = new Entity[arrLen];
        for (int i = 0; i < arrLen; i++) {
            // Elements are passed on with any surrounding spaces. An exception from one element
            // ends the whole call.
            iarray[i] = new Entity(values[i]);
        }
        Parameter param = new Parameter();
        param.setValue(iarray);
        param.setCls(Entity[].class);
        return param;
    }
}

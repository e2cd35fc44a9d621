package com.adventnet.appmanager.util;

import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Format Utility
 */
public class FormatUtil {

    /**
     * The byte-conversion methods change the fraction digits on this shared formatter and then set
     * them back to zero, so formatNumber prints whole numbers only after that reset.
     */
    private static NumberFormat numberFormat = NumberFormat.getInstance();

    /**
     * Takes epoch milliseconds as text and formats them with a medium date and short time in the
     * default locale. Null comes back as null, and text that is not a long comes back unchanged.
     */
    public static String formatDT(String val) {
        if (val == null) { return val; }
        try {
            val = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new java.util.Date(Long.parseLong(val)));
        } catch (Exception e) {}
        return val;
    }

    public static String formatNumber(long val){
        try{
            synchronized (numberFormat) {
                return numberFormat.format(val);
            }
        }catch(Exception e){}
        return String.valueOf(val);
    }

    /**
     * Null gives null. Text that is not a whole number, such as "12.5", comes back as toString().
     * In an English locale, "1212121" becomes "1,212,121".
     */
    public static String formatNumber(Object val) {
        String retStr = "";
        if (val == null) { return null; }
        retStr = val.toString();
        try {
            synchronized (numberFormat) {
                retStr = numberFormat.format(Long.parseLong(val.toString()));
            }
        } catch (Exception e) {}
        return retStr;
    }

    public static String formatBytesToKB(String val) {
        if (val == null) { return val; }
        String retStr = val;
        try {
            double bytes = Double.parseDouble(val); // a value that is no number leaves the formatter as it is
            synchronized (numberFormat) {
                numberFormat.setMinimumFractionDigits(1);
                numberFormat.setMaximumFractionDigits(2);
                // Shows one or two decimals, so "2048" gives "2.0" and "1536" gives "1.5".
                val = numberFormat.format(bytes / 1024);
                numberFormat.setMinimumFractionDigits(0);
                numberFormat.setMaximumFractionDigits(0);
            }
        } catch (Exception e) {}
        return val;
    }
	
	public static String formatBytesToGB(String val) {
        if (val == null) { return val; }
        String retStr = val;
        try {
            double bytes = Double.parseDouble(val);
            synchronized (numberFormat) {
                numberFormat.setMinimumFractionDigits(1);
                numberFormat.setMaximumFractionDigits(2);
                // 1024 * 1024 * 1024 = 1073741824, which still fits in an int, so "1073741824" gives
                // "1.0".
                val = numberFormat.format(bytes / (1024 * 1024 * 1024));
                numberFormat.setMinimumFractionDigits(0);
                numberFormat.setMaximumFractionDigits(0);
            }
        } catch (Exception e) {}
        return val;
    }

    public static String formatBytesToMB(String val) {
        if (val == null) { return val; }
        String retStr = val;
        try {
            double bytes = Double.parseDouble(val);
            synchronized (numberFormat) {
                numberFormat.setMinimumFractionDigits(1);
                numberFormat.setMaximumFractionDigits(2);
                // "1024000000" / 1048576 = 976.5625, which prints as "976.56".
                val = numberFormat.format(bytes / (1024 * 1024));
                numberFormat.setMinimumFractionDigits(0);
                numberFormat.setMaximumFractionDigits(0);
            }
        } catch (Exception e) {}
        return val;
    }


/*
 * Replacing only complete substrings
 */

        public static String replaceStringBySpecifiedString( 	String origString, String patternArg, String insertStringArg,int fromArg )
	{
		// processedString is the StringBuffer with the processed string
		StringBuffer processedString ;

		// The substring to be considered for insertion of pattern
		String currentSubString = "";

		// The pattern to be replaced in the string
		String pattern = patternArg;

		// The string to be inserted instead of pattern
		String insertString = insertStringArg;

		// The index from the searching for pattern is started
		int from = fromArg;

		//The index where the pattern is found
		int to = from;

		//The number of characters to be considered for searching for the pattern
		int offset = pattern.length();

		//The character if the patter is only a character
		int charPattern=0;

		/* Check the length of pattern
		   If it is one then the searching is done by overloaded indexOf(int)
		   function */
		if(offset == 1)
		{
			// A one-character pattern is searched with indexOf(int) instead of indexOf(String).
			charPattern = (int)pattern.charAt(0);
		}
		// Length of the pattern 0 is Invalid
		if(offset == 0)
		{
			return origString;
		}
		// Check for validity of fromArg value
		else if(from < 0 || from > origString.length()-offset)
		{
			// When the string is shorter than the pattern, the limit goes negative and the input
			// comes back unchanged. For example, "abc" with "<br>" gives 3 - 4 = -1.
			return origString;
		}

		// Text before fromArg is copied as is; only matches at or after fromArg are replaced.
		processedString = new StringBuffer(origString.length());

		//Copy the characters upto fromArg
		if(from > 0)
			processedString.append(origString.substring(0,from));

		while (true)
		{
			if(offset == 1)
				to = origString.indexOf(charPattern,from);
			else
		 		to = origString.indexOf(pattern,from);
			//When there is no more occurrence of pattern
			if(to < 0)
			{
				processedString.append(origString.substring(from));
				return processedString.toString();
			}
			currentSubString = origString.substring(from, to);
			//copy the substring upto the pattern occurrence
			processedString.append(currentSubString);
			//Insert the substring at required place
			processedString.append(insertString);
			// The search resumes after the replaced match, so inserted text is never rescanned and
			// matches do not overlap. "aaa" with "aa" -> "b" gives "ba".
			from = to + offset;
		}
	}
    public static String getTruncatedAlertMessage(String messageArg) {
     // The default limit is 55 characters.
     return getTruncatedAlertMessage(messageArg,55);
    }
    public static String getTruncatedAlertMessage(String messageArg,int maxlength) {
    	String message = removeBr(messageArg);
		int length = message.length();
		int indexofdot = message.indexOf(". ");
		if(indexofdot  != -1){
			if(indexofdot < maxlength){
				return message.substring(0, indexofdot);
			}
			return message.substring(0, maxlength);
		}
		if(length < maxlength){
			return message;
		}
		return message.substring(0, maxlength);
    }
    public static String removeBr(String arg){
    	String remove = removeListTags(arg);
    	return replaceStringBySpecifiedString(remove,"<br>","",0);
    }

   /**
    * Only these exact lowercase tags are removed; "<LI>" or "<li class=x>" stay in the text.
    */
   public static String removeListTags(String arg){
    	String removeli =replaceStringBySpecifiedString(arg,"<li>","",0);
    	removeli =replaceStringBySpecifiedString(removeli,"</li>","",0);
    	removeli =replaceStringBySpecifiedString(removeli,"<ol>","",0);
    	removeli =replaceStringBySpecifiedString(removeli,"</ol>","",0);
    	return removeli;
    }


    /**
     * The result, including "...", is exactly lengthOfTrimmedString long: "abcdefghij" with 6
     * gives "abc...". Longer text needs a limit of at least 3, or substring throws.
     */
    public static String getTrimmedText(String stringToTrim, int lengthOfTrimmedString) {

        if (stringToTrim != null && lengthOfTrimmedString > 0) {
            if (stringToTrim.length() > lengthOfTrimmedString) {
                return stringToTrim.substring(0, lengthOfTrimmedString-3) +"...";
            }
        }
        return stringToTrim;
    }


	 /**
	  * Keeps the first half of the limit, "...", and the last lastPartStartsfrom characters.
	  * "abcdefghijkl" with 8 and 3 gives "abcd...jkl". lastPartStartsfrom must not exceed the
	  * string length.
	  */
	 public static String getformatedText(String stringToTrim, int lengthOfTrimmedString,int lastPartStartsfrom) {

    	 if (stringToTrim != null) {
             if (stringToTrim.length() > lengthOfTrimmedString) {
                 return stringToTrim.substring(0, lengthOfTrimmedString/2) +"..."+stringToTrim.substring(stringToTrim.length()-lastPartStartsfrom, stringToTrim.length());
             }
         }
         return stringToTrim;
    }


    public static void main(String arg[]) {
		System.out.println(" getTruncatedAlertMessage"+getTruncatedAlertMessage("Resource up.<br> I am up. < 55"));

		System.out.println(" getTruncatedAlertMessage"+getTruncatedAlertMessage("Resource up<br> My length is greater than the maximum length that aasdadas d dasd das d da das da of 55."));
        System.out.println("number "+formatNumber("1212121"));
		System.out.println("date "+formatDT("43331212121"));
		System.out.println("Megabyte"+formatBytesToMB("1024000000"));
	}

        public static String findReplace(String str, String find, String replace) {
          String des = new String();


          while(str.indexOf(find) != -1){
              des += str.substring(0, str.indexOf(find));
              des += replace;
              str = str.substring(str.indexOf(find) + find.length());
              }

          des += str;

          return des;
        }

        /**
         * Reads the whole file into memory and decodes it with the platform default charset. The
         * file is closed even when the read fails, and errors from close are ignored.
         */
        public static String getContentsAsString(String fileNameArg) throws IOException {
       		RandomAccessFile rda = null;
    		try {
    			rda = new RandomAccessFile(fileNameArg,"r");
    			byte bt[] = new byte[(int) rda.length()];
    			rda.readFully(bt);
                return new String(bt);
            }
            finally{
            	if(rda!=null){
            		try{
            			rda.close();
            		}catch(Exception ex){
            		}
            	}
            }
        }

	public static String getString(String i18nKey){
		return NmsUtil.GetString(i18nKey);
	}

	/**
	 * The looked-up text is a MessageFormat pattern, so {0}, {1} are filled from the array and
	 * single quotes act as escapes.
	 */
	/** getString with the message's arguments given one by one. */
	public static String getString(String i18nKey, String... replaceableParams) {
		return getString(i18nKey, (Object[]) replaceableParams);
	}

	public static String getString(String i18nKey, Object[] replaceableParams) {
		return MessageFormat.format(NmsUtil.GetString(i18nKey), replaceableParams);
	}

    /**
     * Never returns null: null or "" gives an empty list. Empty items are skipped, so "C:,,D:"
     * gives [C:, D:]. Items are not trimmed.
     */
    public static ArrayList getIgnoredDisks(String disk)
    {
        ArrayList ar = new ArrayList();
        try{
            if (disk==null || disk.equals(""))
            {
                return ar;
            }
            StringTokenizer st = new StringTokenizer(disk, ",");
            while(st.hasMoreTokens())
            {
                ar.add(st.nextToken());
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return ar;
    }
public static void printQueryChange(String filename,String oldq,String newq)
{
}


    /*
     * Method to convert string array to a single line string.
     */
    public static String convertArrayToString(Vector data){
        // Every element must be a String and the Vector must not be empty; otherwise result stays
        // null and lastIndexOf throws. ["a","b"] gives "a,b".
        String result=null;
        String param="";
        Iterator i=data.iterator();
        while(i.hasNext()){
            param=(String)i.next();
            if(result==null){
                result=param + ",";
            }else{
                result=result + param + ",";
            }
        }
        int index=result.lastIndexOf(",");
        result=result.substring(0, index);
        return result;
    }
	 public static String findAndReplaceAll(String str, String find, String replace) {
	  StringBuffer des = new StringBuffer("");
	  // Null or blank input gives "", never null.
	  if(str != null && str.trim().length() > 0 ) {
		while(str.indexOf(find) != -1){
		  des.append(str.substring(0, str.indexOf(find)));
		  des.append(replace);
		  str = str.substring(str.indexOf(find) + find.length());
		  }

		des.append(str);
	  }
	  return des.toString();
      }

	 /**
	  * Null gives null. Blank entries are dropped and kept entries are not trimmed. A null element
	  * throws.
	  */
	 public static Vector<String> convertArrayToVector(String[] entitys) {
		if(entitys == null){
		return null;
		}
		Vector<String> toReturn = new Vector<String>();
		for (String entity : entitys) {
	        if (!entity.trim().equals("")) {
				toReturn.add(entity);
			}
		}
		return toReturn;
	 }


	/**
	 * With ellipsis the text is trimmed as by getTrimmedText(String, int); without, it is only cut
	 * to the length.
	 */
	public static String getTrimmedText(String stringToTrim, int lengthOfTrimmedString, boolean ellipsis) {
		if (ellipsis || stringToTrim == null || lengthOfTrimmedString <= 0 || stringToTrim.length() <= lengthOfTrimmedString) {
			return getTrimmedText(stringToTrim, lengthOfTrimmedString);
		}
		return stringToTrim.substring(0, lengthOfTrimmedString);
	}

	private static Properties englishStrings = null;

	/**
	 * The English text of a key (html/EnglishToNative.properties), whatever the server's
	 * language; the key itself when it has none.
	 */
	public static synchronized String getStringEn(String i18nKey) {
		if (englishStrings == null) {
			englishStrings = new Properties();
			try (FileInputStream in = new FileInputStream(new File(PureUtils.rootDir + "html", "EnglishToNative.properties"))) {
				englishStrings.load(in);
			} catch (IOException e) {
				System.err.println("FormatUtil : English strings not read : " + e.getMessage());
			}
		}
		return i18nKey == null ? null : englishStrings.getProperty(i18nKey, i18nKey);
	}

	private static final Pattern SENSITIVE_VALUE = Pattern.compile("(?i)((?:password|passwd|pwd|secret|token|apikey|api_key)\\w*\\s*(?:=|like)\\s*)'[^']*'");
	private static final Pattern CRYPT_KEY = Pattern.compile("(?i)((?:aes_encrypt|aes_decrypt|pgp_sym_encrypt|pgp_sym_decrypt|encrypt|decrypt|encode|decode)\\s*\\([^,()]*,\\s*)'[^']*'");

	/**
	 * The text (an SQL statement) for logs: quoted values given to password, secret, token or key
	 * columns and the keys given to the encryption functions become *****.
	 */
	public static String hideSensitiveData(String text) {
		if (text == null) {
			return null;
		}
		String hidden = SENSITIVE_VALUE.matcher(text).replaceAll("$1'*****'");
		return CRYPT_KEY.matcher(hidden).replaceAll("$1'*****'");
	}

	/**
	 * Replaces &, <, >, " and ' with their HTML entities; decodeSplCharacters reverses it.
	 */
	public static String EncodeSplCharacters(String text) {
		if (text == null) {
			return null;
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	public static String decodeSplCharacters(String text) {
		if (text == null) {
			return null;
		}
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
	}

	/**
	 * The text with every HTML tag removed.
	 */
	public static String findAndReplaceHTMLTags(String text) {
		return text == null ? null : text.replaceAll("<[^>]*>", "");
	}

	public static String join(List<String> values, String delimiter) {
		return values == null ? "" : String.join(delimiter, values);
	}

	/**
	 * The current time for a file name: yyyy-MM-dd_HH-mm-ss.
	 */
	public static String getCurrentTimeForFileName() {
		return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
	}

	/**
	 * A time with the server's time zone, e.g. "12 Mar 2025 14:05 IST".
	 */
	public static String formatDateTimeWithZoneID(long millis) {
		return new SimpleDateFormat("dd MMM yyyy HH:mm z").format(new Date(millis));
	}

	public static String millisecondsToDate(long millis, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	/**
	 * Milliseconds of a "yyyy-MM-dd HH:mm:ss" time; -1 when it does not parse.
	 */
	public static long convertTimestampToMillis(String timestamp) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(timestamp.trim()).getTime();
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Milliseconds of an uptime given as days:hours:minutes[:seconds]; -1 when it does not parse.
	 */
	public static long convertIntoMilliSecs(String uptime) {
		try {
			String[] parts = uptime.trim().split(":");
			long[] unit = { 24L * 60 * 60 * 1000, 60L * 60 * 1000, 60L * 1000, 1000L };
			long millis = 0;
			for (int i = 0; i < parts.length && i < unit.length; i++) {
				millis += Long.parseLong(parts[i].trim()) * unit[i];
			}
			return millis;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * The type under which a device type of an integrated product is kept: product-type-, with
	 * the managed server index appended on a managed server.
	 */
	public static String getModifiedType(String type, String prodName) {
		String idToAppend = EnterpriseUtil.isAdminServer() ? "" : String.valueOf(EnterpriseUtil.getManagedServerIndex());
		return prodName + "-" + type + "-" + idToAppend;
	}

	/**
	 * True when the server runs in Chinese (am.server.language zh of AMServer.properties).
	 */
	public static boolean isChinaInstallation() {
		return "zh".equalsIgnoreCase(AMCacheHandler.getAMServerProperties().getProperty("am.server.language"));
	}

	public static boolean isJapanInstallation() {
		return "ja".equalsIgnoreCase(AMCacheHandler.getAMServerProperties().getProperty("am.server.language"));
	}
}

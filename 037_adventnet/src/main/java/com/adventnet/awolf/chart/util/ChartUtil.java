package com.adventnet.awolf.chart.util;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.security.SecureRandom;
import java.util.UUID;

/**
 * Holds the shared chart fonts. They are all swapped for a bundled font when the platform reports
 * no font families.
 */
public class ChartUtil
{
	
	public static boolean useBackupFont = false;
	/**
	 * Decode-style font name (family-style-size); only the backup font is built from it.
	 */
	protected static String msFont = "VERDANA-PLAIN-11";
	/**
	 * The default font to be used for main title
	 */
	private static Font titleFont = new Font("VERDANA", Font.BOLD, 14);
	/**
	 * The default font to be used for sub-titles
	 */
	private static Font subTitleFont = new Font("VERDANA", Font.BOLD, 12);
	
	/**
	 * The default font for legend items
	 */
	private static Font itemFont = new Font("VERDANA", Font.PLAIN, 11);
	/**
	 * The default font to be used for ticklabelfont
	 */
	private static Font tickLabelFont = new Font("VERDANA", Font.PLAIN, 10);
	/**
	 * The default font to be used except ticklabelfont
	 */
	private static Font  defaultFont = new Font("VERDANA", Font.PLAIN, 13);
	
	private static Font backupFont = new Font(msFont, Font.PLAIN, 13);
	
	
	static{
		// This block comes after the field initializers, so the fonts it assigns are not
		// overwritten by them.
		try
		{
			if(!checkDefaultFont()){
				useBackupFont=true;
				initializeBackUpFont();
			}
				
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
	}
	
	/**
	 * @return Returns the subTitleFont.
	 */
	public static Font getSubTitleFont()
	{
		return subTitleFont;
	}
	
	/**
	 * @return Returns the itemFont of the legend.
	 */
	public static Font getItemFont()
	{
		return itemFont;
	}
	
	/**
	 * While the backup font is active, the caller's font is ignored in favour of the shared
	 * itemFont.
	 */
	public static Font getLegendItemFont(Font font){
		if(useBackupFont){
			return itemFont;
		}
		return font;
	}
	/**
	 * @return Returns the tickLabelFont of X and Y axes.
	 */
	public static Font getTickLabelFont()
	{
		return tickLabelFont;
	}
	
	/**
	 * @return the Font to be used by default except the item font 
	 * and tick label font.
	 */
	public static Font getDefaultFont()
	{
		return defaultFont;
	}
	
	/**
	 * 
	 * @return the backup Font.
	 */
	public static Font getBackupFont(){
		return backupFont;
	}
	
	/**
	 * @return titleFont the Font to be used by chart main title.
	 */
	public static Font getTitleFont()
	{
		return titleFont;
	}
		
	/**
	 * Returns false both when no families are listed and when the lookup throws.
	 */
	public static boolean checkDefaultFont(){
		try
		{
			String[] fontFamilies = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
			if(fontFamilies != null && fontFamilies.length > 0){
				return true;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return false;
	}
	
	/**
	 * If the file is missing or fails to load, every font keeps its initial value while
	 * useBackupFont stays true. On success all five fonts share one 13-point face, so titles and
	 * tick labels lose their size differences.
	 */
	public static void initializeBackUpFont(){
		try
		{
			File fontFile = new File(System.getProperty("webnms.rootdir")+File.separator+"webclient"+File.separator+"common"+File.separator+"fonts"+File.separator+"wqy-zenhei.ttf");
			if(fontFile.exists()){
				backupFont = Font.createFont(Font.TRUETYPE_FONT,fontFile);
				backupFont = backupFont.deriveFont(13f);
				
				defaultFont = backupFont;
				tickLabelFont = backupFont;
				itemFont = backupFont;
				subTitleFont = backupFont;
				titleFont = backupFont;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	// Generate random ID
	  public static String generateChartID() {
          // The suffix runs from 0 to 99999, giving for example "<uuid>_4821".
          SecureRandom secureRandom = new SecureRandom();
          // Generate a secure random integer up to 100,000 (exclusive)
          int randomNumber = secureRandom.nextInt(100000);
          return UUID.randomUUID().toString()+"_"+randomNumber;
      }

}

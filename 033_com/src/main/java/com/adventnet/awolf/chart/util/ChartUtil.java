/*
 * Holds the fonts used for chart titles, subtitles, items, tick labels and default text, as static
 * fields with getters. When the class loads, the static block asks the JVM font manager for a
 * default physical font. If there is none, or if that query throws an Error, it loads a TrueType
 * file from under the webnms.rootdir directory. When that file exists, all five fonts are replaced
 * by the one loaded font at 13 points. Getters return whatever the fields hold after this step, so
 * they must not be relied on to return Verdana.
 */
package com.adventnet.awolf.chart.util;

import java.awt.Font;
import java.io.File;

import sun.font.SunFontManager;

public class ChartUtil
{

    /**
     * Becomes true in the static block when the default-font check fails, even if the backup file
     * is then not found.
     */
    public static boolean useBackupFont = false;
    protected static String msFont = "VERDANA-PLAIN-11";
    private static Font titleFont = new Font("VERDANA", 1, 14);
    private static Font subTitleFont = new Font("VERDANA", 1, 12);
    private static Font itemFont = new Font("VERDANA", 0, 11);
    private static Font tickLabelFont = new Font("VERDANA", 0, 10);
    private static Font defaultFont = new Font("VERDANA", 0, 13);
    /**
     * Until initializeBackUpFont succeeds, this is a Font whose family name is the msFont string
     * itself.
     */
    private static Font backupFont = new Font(msFont, 0, 13);

    /**
     * Runs once at class load, after the field initializers above, so the Verdana fonts already
     * exist before they may be overwritten.
     */
    static 
    {
        try
        {
        	if (!checkDefaultFont())
        	{
        	    useBackupFont = true;
        	    initializeBackUpFont();
        	}
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
        }
    }

    public static Font getSubTitleFont()
    {
    	return subTitleFont;
    }
    
    public static Font getItemFont()
    {
	    return itemFont;
    }

    public static Font getTickLabelFont()
    {
		return tickLabelFont;
	}
    
    public static Font getDefaultFont()
    {
	    return defaultFont;
    }
    
    public static Font getBackupFont()
    {
        return backupFont;
    }
    
    public static Font getTitleFont()
    {
    	return titleFont;
    }

    public static boolean checkDefaultFont()
    {
        try
        {
            // No default physical font on this VM means the backup font is needed.
            if (SunFontManager.getInstance().getDefaultPhysicalFont() == null)
            {
        	 	return false;
            }
        }
        catch(Error er){
        	// Any Error from querying the font manager is treated like a missing default font, so
        	// the backup font gets loaded.
        	er.getMessage();
        	return false;
        }
        return true;
    }
    
    public static void initializeBackUpFont()
    {
        try
        {
           // If the webnms.rootdir property is unset, string concatenation puts "null" at the
           // start of the path, the file is not found and nothing changes.
           File f = new File(System.getProperty("webnms.rootdir")+File.separator+"webclient"+File.separator+"common"+File.separator+"fonts"+File.separator+"OpenSans-Regular.ttf"); 
           if(f.exists())
        	{
        	backupFont = Font.createFont(Font.TRUETYPE_FONT,f);
        	// Font.createFont returns a font of size 1, so it is scaled here to 13 points.
        	backupFont = backupFont.deriveFont((float)13);
        	
        	// All five fields now share this one 13-point plain instance, so titles lose their
        	// larger bold style.
        	defaultFont = backupFont;
        	tickLabelFont = backupFont;
        	itemFont = backupFont;
        	subTitleFont = backupFont;
        	titleFont = backupFont;
        	}
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}

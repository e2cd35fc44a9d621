/*
 * Builds JasperReports design and print elements for report layouts: fonts with a locale-dependent
 * PDF font, static texts, text fields, lines, expressions and images. Each element is returned
 * configured, and the caller places it in a band. addPageNumber and drawTableBorder combine these
 * helpers and add elements straight into a given band. getEmptyReport builds a finished one-page
 * print holding only a title and column headers. Its column sizes come from the public static
 * fields, so changing those fields alters every later empty report.
 */
package com.adventnet.appmanager.jreport;

import java.awt.Color;
import java.util.List;

import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.base.JRBasePrintPage;
import net.sf.jasperreports.engine.base.JRBasePrintText;
import net.sf.jasperreports.engine.design.JRDesignBand;
import net.sf.jasperreports.engine.design.JRDesignExpression;
import net.sf.jasperreports.engine.design.JRDesignImage;
import net.sf.jasperreports.engine.design.JRDesignLine;
import net.sf.jasperreports.engine.design.JRDesignReportFont;
import net.sf.jasperreports.engine.design.JRDesignStaticText;
import net.sf.jasperreports.engine.design.JRDesignTextField;

public class JRUtil {
    /**
     * Gives the width of each header cell in getEmptyReport. The field is public and mutable, so
     * any assignment changes the layout of every later call.
     */
    public static int columnWidth = 130;
    public static int columnSpacing = 5;
    public static int groupPad = 5;


    /**
     * The PDF font, encoding and embedding are set only when the locale system property is exactly
     * en_US, zh_CN, ja_JP or ko_KR. Any other value, or none, leaves them at the font's defaults,
     * while the name, size and bold settings still apply.
     */
    public static JRDesignReportFont getJRDesignReportFont(String name, String fontName, int size, boolean bold,
            boolean isDefault) {
        JRDesignReportFont font = new JRDesignReportFont();
        font.setName(name);
        font.setDefault(isDefault);
        font.setFontName(fontName);
        font.setSize(size);
        font.setBold(bold);
        if (System.getProperty("locale") != null) {
            if (System.getProperty("locale").equals("en_US")) {
        	 font.setPdfFontName("Helvetica");
        	 font.setPdfEncoding("Cp1252");
        	 font.setPdfEmbedded(false);
             } else if (System.getProperty("locale").equals("zh_CN")) {
        	 font.setPdfFontName("STSong-Light");
        	 font.setPdfEncoding("UniGB-UCS2-H");
        	 font.setPdfEmbedded(true);
             } else if (System.getProperty("locale").equals("ja_JP")) {
        	 font.setPdfFontName("HeiseiKakuGo-W5");
        	 font.setPdfEncoding("UniJIS-UCS2-H");
        	 font.setPdfEmbedded(true);
             } else if (System.getProperty("locale").equals("ko_KR")) {
        	 font.setPdfFontName("HYSMyeongJo-Medium");
        	 font.setPdfEncoding("UniKS-UCS2-H");
        	 font.setPdfEmbedded(true);
             }
        }
        return font;
    }

    /**
     * A negative alignment byte, or a null font or colour, leaves the matching property unset, so
     * a caller can pass -1 or null to keep the library default. Mode, position type and stretch
     * type are set on every call.
     */
    public static JRDesignStaticText getJRDesignStaticText(String text, int x, int y, int width, int height,
            JRDesignReportFont font, Color backColor, Color foreColor, byte hAlign, byte vAlign) {
        JRDesignStaticText txt = new JRDesignStaticText();
        txt.setX(x);
        txt.setY(y);
        txt.setWidth(width);
        txt.setHeight(height);
        txt.setMode((byte)1);
        txt.setPositionType((byte)2);
        txt.setStretchType((byte)1);
        if (foreColor != null) {
            txt.setForecolor(foreColor);
        }
        if (backColor != null) {
            txt.setBackcolor(backColor);
        }
        txt.setText(text);
        if (font != null) {
            txt.setFont(font);
        }
        if (hAlign >= 0) {
            txt.setTextAlignment(hAlign);
        }
        if (vAlign >= 0) {
            txt.setVerticalAlignment(vAlign);
        }
        return txt;
    }
    
    public static JRDesignTextField getJRDesignTextField(int x, int y, int width, int height, JRDesignReportFont font,
            Color backColor, Color foreColor, byte hAlign, byte vAlign) {
    	 // Delegates with stretching enabled, so the field gets the same stretch type that the
    	 // static texts receive.
    	 return getJRDesignTextField(x, y, width, height, font,
                 backColor, foreColor, hAlign, vAlign,true);
    }

    /**
     * The field stays blank when its expression yields null and may grow when its text overflows.
     * isStrech only decides whether the stretch type is set, and the expression is left for the
     * caller to supply.
     */
    public static JRDesignTextField getJRDesignTextField(int x, int y, int width, int height, JRDesignReportFont font,
            Color backColor, Color foreColor, byte hAlign, byte vAlign,boolean isStrech) {
        JRDesignTextField textField = new JRDesignTextField();
        textField.setBlankWhenNull(true);
        textField.setX(x);
        textField.setY(y);
        textField.setWidth(width);
        textField.setHeight(height);
        textField.setMode((byte)1);
        textField.setStretchWithOverflow(true);
        if(isStrech){
        textField.setStretchType((byte)1);
        }
        textField.setPositionType((byte)2);

        if (font != null) {
            textField.setFont(font);
        }
        if (hAlign >= 0) {
            textField.setTextAlignment(hAlign);
        }
        if (vAlign >= 0) {
            textField.setVerticalAlignment(vAlign);
        }
        if (backColor != null) {
            textField.setBackcolor(backColor);
        }
        if (foreColor != null) {
            textField.setForecolor(foreColor);
        }
        return textField;
    }

    /**
     * Lays out three adjacent elements starting at the band's horizontal middle. With width 500, a
     * page-number field sits at x 250 (20 wide), the static text " of " at 270, and a second
     * page-number field at 290 (40 wide), all at y 4 and 20 high.
     */
    public static void addPageNumber(JRDesignBand band, int width, JRDesignReportFont font) {
        JRDesignExpression exp = new JRDesignExpression();
        exp.setValueClass(String.class);
        exp.setText("$V{PAGE_NUMBER}+\"\"");
        JRDesignTextField txtField = JRUtil.getJRDesignTextField(width / 2, 4, 20, 20, font, null, null, (byte)1,
                (byte)2);
        txtField.setEvaluationTime((byte)1);
        txtField.setExpression(exp);
        band.addElement(txtField);
        JRDesignStaticText txt = JRUtil.getJRDesignStaticText(" of ", width / 2 + 20, 4, 20, 20, font, null,
                Color.BLACK, (byte)2, (byte)2);
        band.addElement(txt);
        exp = new JRDesignExpression();
        exp.setValueClass(String.class);
        exp.setText("$V{PAGE_NUMBER}+\"\"");
        txtField = JRUtil.getJRDesignTextField(width / 2 + 40, 4, 40, 20, font, null, null, (byte)3, (byte)2);
        // Both fields carry the same PAGE_NUMBER expression, so apart from position, width and
        // alignment, the evaluation time is the only setting that separates them.
        txtField.setEvaluationTime((byte)2);
        txtField.setExpression(exp);
        band.addElement(txtField);
    }

    /**
     * Builds a print page directly rather than filling a design, and always produces exactly one
     * page. reportCols must hold Strings, and an empty list yields a page holding at most the
     * title.
     */
    public static JasperPrint getEmptyReport(List reportCols, int width, JRDesignReportFont boldFont,
            JRDesignReportFont titleFont, String title) {
        JasperPrint jasperPrint = new JasperPrint();
        JRPrintPage page = new JRBasePrintPage();

        // A given title fills the full width in a 30-high strip at the top. The header row starts
        // at y 30 whether or not a title exists.
        if (title != null) {
            JRPrintText printTxt = new JRBasePrintText();
            printTxt.setX(0);
            printTxt.setY(0);
            printTxt.setWidth(width);
            printTxt.setFont(titleFont);
            printTxt.setMode((byte)1);
            printTxt.setText(title);
            printTxt.setHeight(30);
            printTxt.setTextAlignment((byte)2);
            printTxt.setVerticalAlignment((byte)2);
            page.addElement(printTxt);
        }
        int x = 20;
        // Each column adds a shaded header cell and a spacer in the same colour, so the header row
        // reads as one continuous band. With the defaults, the first header sits at x 20, its
        // spacer at 150, the second header at 155, and so on in steps of 135.
        for (int i = 0; i < reportCols.size(); i++) {
            String colName = (String) reportCols.get(i);

            JRPrintText printTxt = new JRBasePrintText();
            printTxt.setX(x);
            printTxt.setY(30);
            printTxt.setWidth(columnWidth);
            printTxt.setHeight(20);
            printTxt.setForecolor(Color.BLACK);
            printTxt.setFont(boldFont);
            printTxt.setBackcolor(new Color(204, 217, 238));
            printTxt.setMode((byte)1);
            printTxt.setText(colName);
            printTxt.setTextAlignment((byte)1);
            printTxt.setVerticalAlignment((byte)2);
            page.addElement(printTxt);

            printTxt = new JRBasePrintText();
            printTxt.setX(x + columnWidth);
            printTxt.setY(30);
            printTxt.setWidth(columnSpacing);
            printTxt.setHeight(20);
            printTxt.setBackcolor(new Color(204, 217, 238));
            printTxt.setMode((byte)1);
            x = x + columnWidth + columnSpacing;
            page.addElement(printTxt);
        }
        jasperPrint.addPage(page);
        return jasperPrint;
    }
    
    public static void drawTableBorder(JRDesignBand band,int startx,int starty,int endx,int endy,Color borderColor){
    	System.out.println("startx "+startx+" starty "+starty +"  endx "+endx+" endy"+endy);
    //Top-Line
    JRDesignLine line = new JRDesignLine(); 
    if(borderColor != null){
        line.setBackcolor(borderColor);
        line.setForecolor(borderColor);
    }
    		
    line.setMode((byte)1);//OPAQUE
    line.setDirection((byte)2);
    line.setPositionType((byte)1);
    line.setX(startx);
    line.setY(starty);
    line.setHeight(0);
    line.setWidth(endx-startx);
    band.addElement(line);
    //Bottom Line
    line = new JRDesignLine(); 
    if(borderColor != null){
        line.setBackcolor(borderColor);
        line.setForecolor(borderColor);
    }
    line.setMode((byte)1);//OPAQUE
    line.setPositionType((byte)1);
    line.setDirection((byte)2);
    line.setX(startx);
    line.setY(endy);
    line.setHeight(0);
    line.setWidth(endx-startx);
    band.addElement(line);
    //Left Y-Axis 
    line = new JRDesignLine(); 
    if(borderColor != null){
        line.setForecolor(borderColor);
        line.setBackcolor(borderColor);
    }
    line.setMode((byte)1);
    line.setPositionType((byte)1);
    line.setDirection((byte)1);
    line.setX(startx);
    line.setY(starty);
    // Widths and heights are plain differences, so the caller must pass startx no greater than
    // endx and starty no greater than endy. The method does not reorder the corners.
    line.setHeight(endy-starty);
    line.setWidth(0);
    band.addElement(line);
    //Right 
    line = new JRDesignLine(); 
    if(borderColor != null){
        line.setForecolor(borderColor);
        line.setBackcolor(borderColor);
    }
    line.setMode((byte)1);
    line.setPositionType((byte)1);
    line.setDirection((byte)1);
    line.setX(endx);
    line.setY(starty);
    line.setHeight(endy-starty);
    line.setWidth(0);
    band.addElement(line);
    }

    /**
     * Unlike drawTableBorder, both colours are set even when null, and no mode or position type is
     * set.
     */
    public static JRDesignLine getJRDesignLine(int x, int y, int width, int height, Color backcolor, Color forecolor) {
        JRDesignLine line = new JRDesignLine();
        line.setX(x);
        line.setY(y);
        line.setWidth(width);
        line.setHeight(height);
        line.setDirection((byte)1);
        line.setBackcolor(backcolor);
        line.setForecolor(forecolor);
        return line;
    }

    /**
     * Pairs an expression text with the class its value is declared to have, which is what
     * addPageNumber does inline for its String expressions.
     */
    public static JRDesignExpression getJRDesignExpression(Class exprClass, String expr) {
        JRDesignExpression expression = new JRDesignExpression();
        expression.setValueClass(exprClass);
        expression.setText(expr);
        return expression;
    }

    /**
     * Without scale, the image keeps the library's default scaling, and the image expression is
     * left for the caller to set.
     */
    public static JRDesignImage getJRDesignImage(int x, int y, int width, int height, boolean scale) {
        JRDesignImage image = new JRDesignImage();
        image.setX(x);
        image.setY(y);
        image.setWidth(width);
        image.setHeight(height);
        if(scale){
        image.setScaleImage((byte)1);
            }
        return image;
    }
 
    
}

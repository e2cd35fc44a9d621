/*
 * Builds JFreeChart charts (time series, sparklines, 3D pies, two dials, category and XY area
 * charts, plain and stacked bars) and writes them to JPEG files. Most charts come from the
 * DatasetProducer held by the instance; sparklines come from a list of strings. Callers fill the
 * configuration fields through the setters and set the producer with setDataSet. They then call
 * one of the *AsJPG methods, which builds the chart with its matching generator and hands it to
 * getChartImage, whose absolute file path is the result. The inner renderers and generators read
 * palettes and enclosing fields such as units, decimal, urls and link while the chart is drawn.
 * Some generators write back into the instance (seriesColor, minscale, maxscale,
 * modifyRangeValues, pieDataSet) and into the static TIME_CHART_COLORS array, so later calls see
 * those changes.
 */
package com.adventnet.awolf.chart;

import com.adventnet.awolf.data.DatasetProducer;
import com.adventnet.awolf.plot.AMPiePlot3D;
import com.adventnet.awolf.plot.CustomDateAxis;
import com.adventnet.nms.util.NmsUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.text.AttributedString;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.swing.ImageIcon;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.labels.PieSectionLabelGenerator;
import org.jfree.chart.labels.PieToolTipGenerator;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.plot.dial.DialBackground;
import org.jfree.chart.plot.dial.DialCap;
import org.jfree.chart.plot.dial.DialPlot;
import org.jfree.chart.plot.dial.DialPointer;
import org.jfree.chart.plot.dial.DialTextAnnotation;
import org.jfree.chart.plot.dial.DialValueIndicator;
import org.jfree.chart.plot.dial.StandardDialFrame;
import org.jfree.chart.plot.dial.StandardDialRange;
import org.jfree.chart.plot.dial.StandardDialScale;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.BarRenderer3D;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.StackedBarRenderer;
import org.jfree.chart.renderer.category.StackedBarRenderer3D;
import org.jfree.chart.renderer.xy.DefaultXYItemRenderer;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.urls.StandardPieURLGenerator;
import org.jfree.chart.urls.StandardXYURLGenerator;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.category.DefaultIntervalCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.DefaultValueDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.data.general.SubSeriesDataset;
import org.jfree.data.time.Day;
import org.jfree.data.time.Minute;
import org.jfree.data.time.MovingAverage;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.GradientPaintTransformType;
import org.jfree.ui.HorizontalAlignment;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.StandardGradientPaintTransformer;
import org.jfree.ui.TextAnchor;
import org.jfree.util.Rotation;

public class ChartInfo {

    /**
     * Holds only a producer name as text; the generators read the DatasetProducer object in
     * dataSetProducer instead, which is set through setDataSet.
     */
    protected String datasetproducer = null;
    /**
     * Both sizes are kept as text and parsed with Integer.parseInt by the *AsJPG methods, so they
     * must hold decimal integers such as "400" before an image is written; null or "400px" throws
     * NumberFormatException.
     */
    protected String height = null;
    protected String width = null;
    protected String link = null;
    /**
     * Compared with equals("true"), which is case-sensitive, so "TRUE" or "yes" leaves the legend
     * off in the time, area, XY area and bar charts.
     */
    protected String legend = "true";
    protected String legendanchor = "south";
    /**
     * Name given to the derived moving-average series. movingAverageName is the key of the source
     * series, and generateTimeChart builds the average only when both are non-null and that series
     * exists.
     */
    protected String movingAverage = null;
    protected String movingAverageName = null;
    /**
     * generateTimeChart overwrites this from the static plotGraphValue before reading it, so the
     * time chart follows plotGraphValue rather than an earlier setShape call.
     */
    protected boolean shape = false;
    /**
     * When true, generatePieChart attaches CustomURLGenerator so sections link to their entries in
     * urls.
     */
    protected boolean url = false;
    protected boolean tooltip = true;
    protected boolean circular1 = false;
    /**
     * Chooses the pie label style in CustomLabelGenerator: false truncates to a whole number, true
     * prints exactly two decimals.
     */
    protected boolean decimal = false;
    /**
     * Set by generatePieChart when the dataset's text names DefaultPieDataset. While it is true,
     * getColors builds colors from the legend keys instead of returning the colors field, and no
     * method here sets it back to false.
     */
    protected boolean pieDataSet = false;
    /**
     * Font.decode text in name-style-size form. Titles use it through deriveFont at bold 14 or 12
     * point, while axis and pie labels use it as is only when the "locale" system property is
     * en_US.
     */
    protected String msFont= "VERDANA-PLAIN-11";
    /**
     * Appended to pie section labels. In the pie tooltip, an empty value selects percent format;
     * otherwise the text is passed to NmsUtil.GetString and the result is appended. In the
     * threshold dial, "%" stops the scale from growing past 100.
     */
    protected String units = "";
	/**
	 * Read once when the instance is created; setNodatamessage replaces it.
	 */
	protected String nodatamessage = NmsUtil.GetString("am.webclient.manager.slatab.nodatamessage.text");
	private boolean nodata = false;
	protected boolean customDateAxis= false;
	protected double customAngle= 0.39269908169872414/* PI/8 */;
	/**
	 * -1 means no zoom. Any other value is a percentage by which getChartImage grows both image
	 * sides, or shrinks them when it is negative.
	 */
	protected float zoomLevel=-1;
	protected String zoomName=null;
    /**
     * SimpleDateFormat pattern for the time chart's date axis. While it is null, getDateFormat
     * reports "HH:mm" but generateTimeChart leaves the axis formatter unchanged; it is also passed
     * over when timezoneid is set.
     */
    private String dateformat=null;
	protected String timezoneid=null;
	/**
	 * Sparkline color index: 0 to 4 pick fixed colors and other values fall back to blue. Values
	 * above 100 also tint the plot background, and the field itself is reduced by 100.
	 */
	private int seriesColor = 0;
        /**
         * Static, so every instance shares it; it is parsed as an integer and multiplied by 24 to
         * give the moving-average period count.
         */
        public static String sevenThirtyMAValue = "1";
		/**
		 * Static and shared. "false" turns off point markers on every later time chart; any other
		 * value, including null, turns them on.
		 */
		public static String plotGraphValue = null;
        /**
         * Paint of the first series in the XY area chart.
         */
        private Paint seriesPaintColor=Color.red;
        protected String chartTitle="";
        protected String subTitle="";
        
         /**
          * "SubSeriesDataset" tells generateXYAreaChart that the producer returns a
          * SubSeriesDataset whose parent is charted; any other value means the producer returns a
          * TimeSeriesCollection directly.
          */
         protected String dataSetType= "TimeSeriesCollection";
         
         /**
          * "cpucore" switches the time chart to a black plot with green gridlines; any other text
          * keeps the light styling.
          */
         private String timeChartBGImage="default";
         
         /**
          * When true, generateTimeChart orders the series by key before scaling.
          */
         private boolean sortgraph=false;
         
         
         /**
          * "noscale" leaves values alone. "userdefined" and "autoscale" rescale each series whose
          * peak exceeds maxscale, and "autoscale" first resets minscale and maxscale to "0" and
          * "100".
          */
         private String graphscale="noscale";
         /**
          * Parsed with Double.valueOf when scaling. maxscale is both the peak above which a series
          * is rescaled and, under "userdefined", the top that the overall peak plus 5% is mapped
          * onto.
          */
         private String minscale="0";
         private String maxscale="100";
         /**
          * Y axis unit; "%" together with the "cpucore" background caps the time chart range at
          * 100.
          */
         private String yAixsUnit="default";
		 /**
		  * Computed once per instance and used to color the upper-cased titles of the time and XY
		  * area charts.
		  */
		 private float[] headinghsbvals = Color.RGBtoHSB(89, 89, 89, null); 
        /**
         * generateTimeChart sets this to whether any series was rescaled, and the range axis is
         * pinned to minscale..maxscale only while it is true.
         */
        private boolean modifyRangeValues=false;

	public String getDateFormat()
	{
		if(dateformat==null)
			return "HH:mm";
		return dateformat;
	}

	public void setDateFormat(String s)
	{
		dateformat=s;
	}

	public DatasetProducer getDataSet()
	{
		return dataSetProducer;
	}

	public void setDataSet(DatasetProducer dataSetProducer)
	{
		this.dataSetProducer=dataSetProducer;
	}

	/**
	 * Data source of every generator except the sparkline. The time, area, XY area, dial and bar
	 * generators return null while it is null.
	 */
	private DatasetProducer dataSetProducer=null;

       	public void setModifyRangeValues(boolean range){
		  modifyRangeValues=range;
		 }
		
	    public boolean getModifyRangeValues(){
		 return modifyRangeValues;
		}
		
		public boolean getNodata()
		{
			return nodata;
		}
		public void setNodata(boolean isdatapresent)
		{
			nodata=isdatapresent;
		}
		public String getNodatamessage()
		{
			return nodatamessage;
		}
		public void setNodatamessage(String message)
		{
			nodatamessage=message;
		}
		 public String getUnits()
		{
			return units;
		}
		
		public void setUnits(String units)
		{
			this.units=units;
		}
		
		public String getFont()
		{
			return msFont;
		}
		public void setFont(String font)
		{
			msFont=font;
		}
		public void setCustomDateAxis(boolean flag)
		{
			customDateAxis=flag;
		}
		public boolean getCustomDateAxis()
		{
			return customDateAxis;
		}
		public void setCustomAngle(double value)
		{
			customAngle=value;
		}
		public double getCustomAngle()
		{
			return customAngle;
		}
        public void setBgImage(String image) {
            this.timeChartBGImage=image;
        }
        public String getBgImage() {
            return this.timeChartBGImage;
        }
         public void setSortgraph(boolean widget) {
            this.sortgraph=widget;
        }
         
         
         public void setGraphscale(String scale) {
            this.graphscale=scale;
        }
         public String getGraphscale() {
            return this.graphscale;
        }
           public void setYaxisUnit(String unit) {
            this.yAixsUnit=unit;
        }
           
             
         public void setMinscale(String min) {
            this.minscale=min;
             
        }public void setMaxscale(String max) {
            this.maxscale=max;
             
        }
         public String getMinscale() {
            return this.minscale;
             
        }public String getMaxscale() {
            return this.maxscale;
             
        }
         
           public String getYaxisUnit() {
            return  this.yAixsUnit;
        }
           
             protected String attributeId = "";
           public String getAttributeId()
    {
        return attributeId;
    }
    public void setAttributeId(String attributeId)
    {
        this.attributeId = attributeId;
    }
     
           
           protected String resourceId = "";

    public String getResourceId()
    {
        return resourceId;
    }
    public void setResourceId(String resourceId)
    {
        this.resourceId = resourceId;
    }
    
     /**
      * Maps a pie section key to its link text for CustomURLGenerator; while the table is null, no
      * section gets a link.
      */
     protected Hashtable urls = null;

      /**
       * Eight entries of one color, so bars drawn with this default palette share a single fill
       * whichever index selects them.
       */
      public static final  Paint[] BAR_CHART_COLORS= { new Color(71, 190, 250),new Color(71, 190, 250) ,
                      new Color(71, 190, 250),new Color(71, 190, 250), new Color(71, 190, 250), new Color(71, 190, 250), new Color(71, 190, 250),
         new Color(71, 190, 250) };

     public static final Paint[] PIE_CHART_COLORS = { new Color(0,255,0),  new Color(255,0,0), new Color(255,255,198),new Color(165, 231, 231),
                    new Color(255, 132, 132), new Color(198, 198, 255), new Color(99, 0, 132), new Color(0, 132, 198)};

     /**
      * Default palette of the stacked bars: series 0 takes the first entry and series 1 the
      * second.
      */
     public static final Paint BAR_CHART_UP_DOWN_COLORS[]={ new Color(152, 255, 150), new Color(255, 89, 89)};

     /**
      * Eleven entries indexed by series. The array reference is final but its entries are not, so
      * generateTimeChart's rewrite of entry 0 is seen by every instance afterwards.
      */
     public static final  Paint[] TIME_CHART_COLORS = {Color.GREEN.darker(),Color.BLUE.darker(),Color.MAGENTA.darker(),Color.CYAN.darker(),
                                                        Color.PINK.darker(),Color.DARK_GRAY.darker(),Color.ORANGE.darker(),Color.YELLOW.darker(),Color.RED.darker(),Color.BLACK.darker(),new Color(71, 190, 250)};
     protected String xAxisLabel = "";
     protected String yAxisLabel = "";

    public String getXaxisLabel() {
        return xAxisLabel;
    }
    public void setXaxisLabel(String xAxisLabel) {
        this.xAxisLabel = xAxisLabel;
    }

     public String getYaxisLabel() {
        return yAxisLabel;
    }
    public void setYaxisLabel(String yAxisLabel) {
        this.yAxisLabel = yAxisLabel;
    }

    public void setUrl(boolean url)
    {
        this.url = url;
    }
    public boolean getUrl()
    {
        return url;
    }

     public void setTooltip(boolean tooltip)
    {
        this.tooltip = tooltip;
    }
    public boolean getTooltip()
    {
        return tooltip;
    }

    public void setLegend(String legend)
    {
        this.legend = legend;
    }
    public String getLegend()
    {
        return legend;
    }

    public String getDataSetProducer()
    {
        return datasetproducer;
    }
    public void setDataSetProducer(String datasetproducer)
    {
        this.datasetproducer = datasetproducer;
    }

    public void setWidth(String width)
    {
        this.width = width;
    }
    public String getWidth()
    {
        return width;
    }

    public void setHeight(String height)
    {
        this.height = height;
    }
    public String getHeight()
    {
        return height;
    }

    public void setLegendanchor(String args)
    {
        legendanchor = args;
    }
      
    public String getLegendanchor()
    {
        return legendanchor;
    }


    public void setCircular(boolean circular)
    {
        this.circular1 = circular;
    }
    public boolean getCircular()
    {
        return circular1;
    }

      public void setDecimal(boolean decimal)
      {
          this.decimal  = decimal;
      }
      public boolean getDecimal()
      {
          return decimal;
      }

    /**
     * Resolves the web root from the AWOLF_ROOTDIR system property, falling back to a path
     * relative to the working directory. It creates the webclient/temp folder there if absent and
     * returns that folder's absolute path.
     */
    protected static String getTempDir()
    {
           String tempdirname = System.getProperty("java.io.tmpdir");

           String rootdir = System.getProperty("AWOLF_ROOTDIR");

           if (rootdir == null) {
               rootdir = "../webapps/ROOT";
           }

           File tempDir = new File(rootdir + "/webclient/temp/");
           String path =  tempDir.getAbsolutePath();
           if(!tempDir.exists()){
			   tempDir.mkdirs();
		   }

           // Points java.io.tmpdir at that folder for the whole JVM, so any later reader of the
           // property in the same process gets this path.
           System.setProperty("java.io.tmpdir", path);

           return path;
    }
	public int getSeriesColor() {
		return seriesColor;
	}
	public void setSeriesColor(int seriesColor) {
		this.seriesColor = seriesColor;
	}

	/**
	 * Inner, non-static class, so each label reads the enclosing instance's current decimal and
	 * units when the pie is drawn.
	 */
	public class CustomLabelGenerator implements PieSectionLabelGenerator {
        /**
         * Generate a label for a pie section.
           *
         * @param dataset  the dataset.
         * @param key  the section key.
         *
         * @return The label (possibly null).
           */
        public String generateSectionLabel(PieDataset dataset, Comparable key) {

            if (dataset != null) {
                // Default-locale formatter fixed at two decimals; only the decimal branch uses it.
                NumberFormat nf =  NumberFormat.getInstance();
				nf.setMaximumFractionDigits(2);
				nf.setMinimumFractionDigits(2);
                Object obj = dataset.getValue(key);
                if(!decimal)
                {
                   // Truncates toward zero: 42.9 with units " ms" gives "42 ms".
                   Number num1 = new Integer(dataset.getValue(key).intValue());
                   return num1+units;
                }
                else
                {
					// The value is cast to Double, so this branch needs Double values in the
					// dataset; 42.9 gives "42.90" followed by units.
					double dbl=((Double) obj).doubleValue();
					String val = nf.format(dbl);
					return val+units;
				}
           }
            // A null dataset yields a null label, leaving the section unlabeled.
            return null;
        }
                public AttributedString generateAttributedSectionLabel(PieDataset dataset, Comparable key) {
            return null;
        }
          }


    /**
     * Pie URL generator backed by the enclosing instance's urls table.
     */
    public class CustomURLGenerator extends StandardPieURLGenerator {

        public CustomURLGenerator() {
            super();
        }

        /**
         * Looks the section key up in urls; pieIndex is not used. A null table or a missing key
         * yields null, and that section gets no link.
         */
        public String generateURL(PieDataset dataset, Comparable key, int pieIndex) {
            if(dataset != null)
            {
                if(urls != null)
                {
                    String temp = (String) urls.get(key);
                    return temp;
                }
            }
            return null;
        }
    }
	
	/**
	 * XY URL generator that gives every item the same target.
	 */
	public class CustomXYURLGenerator extends StandardXYURLGenerator {
        public CustomXYURLGenerator() {
            super();
        }

        /**
         * Returns the enclosing link for any series and item, or null when link or the dataset is
         * null.
         */
        public String generateURL(XYDataset dataset, int key, int index) {
            if(dataset != null)
            {
                if(link != null) {
                    String temp = link;
                    return temp;
                }
            }
            return null;
        }
    }



    /**
     * 3D bar renderer that takes bar colors from a given palette instead of the renderer's own
     * paint lookup.
     */
    protected static class CustomRenderer extends BarRenderer3D{
        private Paint[] colors;
        public CustomRenderer(Paint[] colors)
        {
            this.colors = colors;
        }

        /**
         * True colors bars by category column, false by series row.
         */
        private boolean onedimentional=true;
        public void setDimention(boolean b)
        {
            this.onedimentional = b;
        }

         /**
          * Picks by column or by row and wraps with modulo: with eight colors, column 9 gets
          * colors[1].
          */
         public Paint getItemPaint(int row, int column)
         {
             if(onedimentional){
            return this.colors[column % this.colors.length];
             }
             return this.colors[row % this.colors.length];
         }
         /**
          * Series paint wraps by row, whichever dimension the items use.
          */
         public Paint getSeriesPaint(int row)
         {
             return this.colors[row % this.colors.length];
         }
    }

    /**
     * Flat-bar twin of CustomRenderer, using the same column-or-row color rule.
     */
    protected static class CustomRenderer2D  extends BarRenderer{
        private Paint[] colors;
        public CustomRenderer2D(Paint[] colors)
        {
            this.colors = colors;
        }
        private boolean onedimentional=true;
        public void setDimention(boolean b)
        {
            this.onedimentional = b;
        }
        
         public Paint getItemPaint(int row, int column)
         {
             if(onedimentional)
            return this.colors[column % this.colors.length];
             return this.colors[row % this.colors.length];
         }
         public Paint getSeriesPaint(int row)
         {
             return this.colors[row % this.colors.length];
         }
    }

    /**
     * Stacked 3D renderer that colors every segment of one series alike.
     */
    protected static class StackedCustomRenderer  extends StackedBarRenderer3D{
        private Paint[] colors;
        public StackedCustomRenderer(Paint[] colors)
        {
            this.colors = colors;
        }
       

         /**
          * Indexes by row with no wrap, so the palette needs at least as many entries as the
          * dataset has series.
          */
         public Paint getItemPaint(int row, int column)
         {
            return this.colors[row];
         }

         /**
          * Rows past the palette fall back to the inherited series paint.
          */
         public Paint getSeriesPaint(int row)
         {
             if(row < colors.length){
                return this.colors[row];
             }else{
                 return super.getSeriesPaint(row);
             }
         }
    }
     /**
      * Flat stacked twin, with the same row-based colors.
      */
     protected static class StackedCustomRenderer2D  extends StackedBarRenderer{
        private Paint[] colors;
        public StackedCustomRenderer2D(Paint[] colors)
        {
            this.colors = colors;
        }

         public Paint getItemPaint(int row, int column)
         {
            return this.colors[row];
         }
         public Paint getSeriesPaint(int row)
         {
             if(row < colors.length){
                return this.colors[row];
             }else{
                 return super.getSeriesPaint(row);
             }
         }

    }



	/**
	 * Line renderer for the time chart that takes series colors from a given palette while
	 * usecolor is true.
	 */
	protected static class MyXYCustomRenderer extends DefaultXYItemRenderer{
        private Paint[] colors;
		/**
		 * Public switch; generateTimeChart clears it when there are more than ten series, which
		 * returns the renderer to its inherited paints.
		 */
		public boolean usecolor = true;

        public MyXYCustomRenderer(Paint[] colors)
        {
            this.colors = colors;
        }
        /**
         * Item paint wraps by series row: with eleven colors, row 12 gets colors[1].
         */
        public Paint getItemPaint(int row, int column)
         {
            if(usecolor)
				return this.colors[row % this.colors.length];
			else
				return super.getItemPaint(row,column);
         }

        /**
         * Unlike the item paint, this lookup does not wrap, so while usecolor is true the row must
         * be below the palette length.
         */
        public Paint getSeriesPaint(int row)
         {
			if(usecolor)
				return this.colors[row];
			else
				return super.getSeriesPaint(row);
         }
    }

  public float getZoomLevel(){
      return zoomLevel;
  }
  public void setZoomLevel(float zoomLevel){
      this.zoomLevel  = zoomLevel;
  }
  public String getZoomName(){
      return zoomName;
  }
  public void setZoomName(String zoomName){
      this.zoomName  = zoomName;
  }



  /**
   * Builds the time chart and writes it as a JPEG at the configured width and height. Returns the
   * file path, or null when no chart was produced.
   */
  public String getTimeChartAsJPG() throws Exception
    {

	 JFreeChart chart = generateTimeChart();
	 if(chart==null)
		 return null;
     String path= getChartImage(chart,Integer.parseInt(getWidth()), Integer.parseInt(getHeight()),new ChartRenderingInfo());
     return path;
    }
            
           /**
            * Sparkline counterpart of the method above; valueList is passed straight to
            * generateSparkSeriesChart.
            */
           public String getSparkSeriesChartAsJPG(ArrayList valueList) throws Exception
    {

	 JFreeChart chart = generateSparkSeriesChart(valueList);
	 if(chart==null)
		 return null;
     String path= getChartImage(chart,Integer.parseInt(getWidth()), Integer.parseInt(getHeight()),new ChartRenderingInfo());
     return path;
    }  
             
            
            
             /**
              * Draws a bare line from "time#value" strings, where time is epoch milliseconds and
              * value is a number. A "-" standing for the whole entry or for the value marks
              * missing data. Axes, gridlines, title and legend are hidden, and any failure is
              * printed and yields null.
              */
             public JFreeChart generateSparkSeriesChart(ArrayList valueList) throws Exception {
		
		JFreeChart chart = null;
		
		try{
			TimeSeriesCollection dataSet = new TimeSeriesCollection();			
            
			Day datetime = new Day();
			
			// Uses Minute periods, so points less than a minute apart can share one period.
			TimeSeries data = new TimeSeries("Sparkline",Minute.class);
                        // true when every available value is zero; such a line is drawn in gray
                        boolean isZero=false;
                        // This first pass only decides isZero: ["1000#0", "2000#-", "-"] leaves it
                        // true, while ["1000#0", "2000#5"] ends false at the 5 and stops.
                        for (int i = 0; i < valueList.size(); i++) {
				String values = valueList.get(i).toString();
                           if(!"-".equals(values)){
				String[] temp = values.split("#");
                                try {
                                 String time = temp[0];
                           String val = temp[1];
                            if(!"-".equals(val)){
                                // The double negation is true exactly when the value equals zero.
                                if(!(Double.parseDouble(val)!=0)){
                                    isZero=true;
                                }else{
                                    isZero=false;
                                    break;
                                }
                            }                                  
                                } catch (Exception ee) {
                                    // A malformed entry, such as one without "#" or with a
                                    // non-numeric value, is printed and skipped in this pass only.
                                    ee.printStackTrace();
                                }                       
			}
                        }
			// This second pass fills the series. A malformed entry here throws out to the outer
			// catch, and the method returns null.
			for (int i = 0; i < valueList.size(); i++) {
				String values = valueList.get(i).toString();
                                if(!"-".equals(values)){
				String[] temp = values.split("#");
				String time = temp[0];
                           String val = temp[1];
                           // A missing value is plotted as zero, so gaps show as drops to the
                           // baseline.
                           if("-".equals(val)){
                              val="0";  
                           }                          
				Date date = new Date(Long.parseLong(time));					
				// addOrUpdate replaces rather than rejects a second point in the same minute, so
				// the later entry in the list wins.
				data.addOrUpdate(new Minute(date),Double.parseDouble(val));

			}
                        }
		
			dataSet.addSeries(data);						
                        
			 // Both axes are built invisible, so the line fills the image.
			 DateAxis x = new DateAxis();
			 x.setTickUnit(new DateTickUnit(1,1));
			 x.setTickLabelsVisible(false);
			 x.setTickMarksVisible(false);
			 x.setAxisLineVisible(false);
                         x.setNegativeArrowVisible(false);
                         x.setPositiveArrowVisible(false);
                         x.setVisible(false);

			 NumberAxis y = new NumberAxis();
			 y.setTickLabelsVisible(false);
			 y.setTickMarksVisible(false);
			 y.setAxisLineVisible(false);
                         y.setNegativeArrowVisible(false);
                         y.setPositiveArrowVisible(false);
                         y.setVisible(false);
						 
                        
			XYPlot plot = new XYPlot();	
			plot.setInsets(new RectangleInsets(-1,-1,0,0));
			plot.setDataset(dataSet);				 
			 plot.setDomainAxis(x);						 
			 plot.setDomainGridlinesVisible(false);			
			 plot.setDomainCrosshairVisible(false);		
			 plot.setRangeGridlinesVisible(false);			
			 plot.setRangeCrosshairVisible(false);
			 plot.setRangeAxis(y);
                         // Values above 100 carry a background flag: 102 tints the background and
                         // leaves 2, which then selects black below. The field keeps 2 for later
                         // calls.
                         if(getSeriesColor() > 100){
                            plot.setBackgroundPaint(new Color(249,231,227) );
                            setSeriesColor(getSeriesColor()-100);
                         }
			 
			// Lines only, without point markers.
			XYItemRenderer XY  = new StandardXYItemRenderer(StandardXYItemRenderer.LINES);
			plot.setRenderer(XY);

			if(this.getSeriesColor() == 0)
				XY.setSeriesPaint(0, Color.BLUE);
			else if(this.getSeriesColor() == 1)
				XY.setSeriesPaint(0, Color.MAGENTA);
			else if(this.getSeriesColor() == 2)
				XY.setSeriesPaint(0, Color.BLACK);
			else if(this.getSeriesColor() == 3)
				XY.setSeriesPaint(0, Color.CYAN);
			else if(this.getSeriesColor() == 4)
				XY.setSeriesPaint(0, Color.ORANGE);	
			else
				XY.setSeriesPaint(0, Color.BLUE);	
                        // Gray overrides the color chosen above.
                        if(isZero)
				XY.setSeriesPaint(0, Color.GRAY);	  
				
			// No title and no legend.
			chart = new JFreeChart(null,JFreeChart.DEFAULT_TITLE_FONT,plot,false);		

                      
                        chart.setBorderVisible(false);	
		}catch(Throwable ex){
			// The chart is assigned only at the end of the try block, so it is still null here
			// when anything failed.
			ex.printStackTrace();
		}	
		return chart;
	}
                  
            
          /**
           * Largest value of the series, starting from 0: values 3, 7, 5 give 7, and a series of
           * only negative values gives 0.
           */
          private Number getMaxSeriesValue(TimeSeries series) {      
			
		Number num = 0;
		for(int i=0;i<series.getItemCount();i++){
			Number max = (Number)series.getValue(i);
			if(max.doubleValue()>num.doubleValue()){
				num = max;
			}
		}
	return num;
}
  /**
   * Rescales one series so that maxValue plus 5% maps onto the scale top, and renames the series
   * to show the factor used.
   */
  private void updatetimeSeries(double maxValue,TimeSeries series){     
            // With maxValue 200, addValue is 10 and maxValue becomes 210.
            double  addValue=maxValue*5/100;
            maxValue=maxValue+addValue;
		// The top is 100 unless graphscale is "userdefined", in which case maxscale is used.
		double maxScaleValue=100;
                if(graphscale.equals("userdefined")){
                       maxScaleValue  = Double.valueOf(maxscale);
                }                        
		String appendScale= (series.getKey()).toString();
		DecimalFormat df = new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.ROOT));
		// With top 100 the factor is 210 / 100 = 2.1; with a user top of 50 it is 4.2.
		double scale = (double)maxValue/maxScaleValue;
		// The factor is rounded to three decimals through DecimalFormat before it goes into the
		// series key text.
		scale =  Double.valueOf(df.format(scale));
               // The message pattern receives the original key and the factor text as its two
               // arguments.
               series.setKey(MessageFormat.format(NmsUtil.GetString("am.mypage.widgets.customscale.text"), appendScale,String.valueOf(scale)));
            for(int i=0;i<series.getItemCount();i++){
			Number value = (Number)series.getValue(i);
			// Each value becomes value * top / maxValue: with top 100 and maxValue 210, 200
			// becomes about 95.24 and 105 becomes 50.
			series.update(i, ((value.doubleValue()*maxScaleValue)/maxValue));
		}
	   
	}
  
        /**
         * Finds each series' peak and the overall peak, then rescales by the overall peak every
         * series whose own peak exceeds maxscale. Returns whether any series changed.
         */
        private boolean updateTimeseriesCollection(TimeSeriesCollection col){
                boolean updateSeries=false;
                double maxSeriesValue=0;
           try {
                 HashMap seriesValues  = new HashMap();

                for (int i = 0; i < col.getSeriesCount(); i++) {
                    TimeSeries series = col.getSeries(i);
                    Number maxNum = getMaxSeriesValue(series);
                    seriesValues.put(i, maxNum);
				  if(maxNum.doubleValue()>maxSeriesValue){
					  maxSeriesValue=maxNum.doubleValue();
				  }
                }            
                    // HashMap order is unspecified, but each series is handled on its own, so the
                    // order does not change the result.
                    Iterator it =  seriesValues.keySet().iterator();
                   
                    while(it.hasNext()){
                        Object key   = it.next();
                        int numb   =   (Integer) key;
                        TimeSeries series = col.getSeries(numb);
                        Number maxNum = (Number) seriesValues.get(key);                        
                       // With maxscale 100, peaks 250 and 80 give an overall peak of 250. The
                       // first series is divided by 262.5 and multiplied by 100; the second keeps
                       // its raw values.
                       if(maxNum.doubleValue() > Double.valueOf(maxscale)){
                            updateSeries=true;
							updatetimeSeries(maxSeriesValue, series);
                                 
                        }
                    }
                    
           } catch (Exception ex) {
               // A failure is printed; series already rescaled keep their new values, and the flag
               // reports what was reached.
               ex.printStackTrace();
           }
  return updateSeries;             
  }
  /**
   * Returns a SubSeriesDataset over a new collection that holds the same series ordered by key
   * through a TreeMap.
   */
  private SubSeriesDataset sortGraphValues(TimeSeriesCollection collect){
  
           List<TimeSeries> seriesList  = collect.getSeries();
            Map sortedSeries  = new  TreeMap();
		 for (int i = 0; i < seriesList.size(); i++) {
			 TimeSeries series = seriesList.get(i);
			 Object listName = (Object)series.getKey();
			 // Two series with equal keys collapse into one entry, and the later one is kept.
			 sortedSeries.put(listName, series);
		 }
		 // The caller's collection is left as it was; only the new collection is ordered.
		 collect =  new TimeSeriesCollection();
		 Iterator it = sortedSeries.keySet().iterator();
		 while(it.hasNext())
		  {
			  TimeSeries ser =(TimeSeries) sortedSeries.get(it.next());
			collect.addSeries(ser);		
		}
		
		// Selects every series of the sorted collection, by index 0 to count - 1.
		int[] x = new int[collect.getSeriesCount()];
		 for (int c = 0; c < collect.getSeriesCount(); c++) {
				x[c] = c;
                }
		SubSeriesDataset dataset = new SubSeriesDataset(collect, x);
		return dataset;        
    }
  
  
  
  /**
   * Builds the multi-series time chart: fetch the SubSeriesDataset, optionally add a moving
   * average, optionally sort, optionally rescale, then create the chart and style titles, axes,
   * legend, colors, markers and date format. Returns null when there is no producer or no dataset.
   */
  public JFreeChart generateTimeChart() throws Exception
    {
        DatasetProducer dsp = getDataSet();

	if(dsp==null)
		return null;

        // The cast requires the producer to return a SubSeriesDataset; any other type throws
        // ClassCastException.
        SubSeriesDataset dataset = (SubSeriesDataset)dsp.produceDataset(null);

		if(dataset==null)
			return null;

	// The moving average is added to this parent collection, and scaling rewrites it.
	TimeSeriesCollection col = (TimeSeriesCollection)dataset.getParent();

        String seriesName = this.getMovingAverageName();
        TimeSeries newseries= null;

	int periodcount=24;
        if((this.getMovingAverage()!=null) && (seriesName!=null) )
        {
           
            TimeSeries ts = col.getSeries(seriesName);
            // "1" gives 24 periods and "7" gives 168.
            periodcount=24*Integer.parseInt(this.sevenThirtyMAValue);

            if( ts !=null){

            // the moving average is added as an extra series of the collection
            newseries = MovingAverage.createMovingAverage(ts, this.getMovingAverage(), periodcount, 0);
            col.addSeries(newseries);

	    // Selects every series of the collection, including the average appended above.
	    int[] mySubSeries = new int[col.getSeriesCount()];
	    for (int c = 0; c < mySubSeries.length; c++) {
	        mySubSeries[c] = c;
	    }

	    dataset = new SubSeriesDataset(col,mySubSeries);
            }
        }
        // Sorting runs after the average was added, so the average series is ordered by key along
        // with the rest.
        if(sortgraph){
            dataset = sortGraphValues(col);
        }
        if(graphscale.equals("userdefined") || graphscale.equals("autoscale")){
            if(graphscale.equals("autoscale")){
                // Autoscale discards any user bounds by writing "0" and "100" into the fields
                // themselves.
                minscale="0";
                maxscale="100";
            }
            // Takes getParent of the current dataset, so after sorting the sorted collection is
            // scaled; it holds the same series objects as the original.
            setModifyRangeValues(updateTimeseriesCollection((TimeSeriesCollection)dataset.getParent()));
        }

			// Legend follows the legend field, tooltips are on and URLs are off.
			JFreeChart chart = ChartFactory.createTimeSeriesChart
				(  this.chartTitle,
				this.xAxisLabel,
				this.yAxisLabel,
				dataset, this.legend.equals("true") ,true,false);

			// Style 1 in deriveFont is bold, and the title is shown upper-cased.
			TextTitle customTitle = new TextTitle(chartTitle.toUpperCase(),Font.decode(msFont).deriveFont(1, 14f));
			customTitle.setPaint(Color.getHSBColor(headinghsbvals[0],headinghsbvals[1],headinghsbvals[2]));
        	customTitle.setTextAlignment(HorizontalAlignment.CENTER);
        	TextTitle subTitle = new TextTitle(this.subTitle,Font.decode(msFont).deriveFont(1, 12f));
        	subTitle.setTextAlignment(HorizontalAlignment.CENTER);
	      	chart.setTitle(customTitle);
	      	chart.addSubtitle(subTitle);
        	chart.setBackgroundPaint(Color.white);
		XYPlot plot = chart.getXYPlot();
        
           //setting the plot colors
            if(timeChartBGImage.equals("cpucore")){
            plot.setAxisOffset(new RectangleInsets(0, 0, 0, 0));
            plot.setForegroundAlpha(0.75F);
               plot.setDomainGridlinesVisible(true);
               plot.setDomainGridlinePaint(Color.GREEN);
               plot.setRangeGridlinesVisible(true);
               plot.setRangeGridlinePaint(Color.GREEN);
               plot.setBackgroundPaint(Color.BLACK);
               plot.setOutlinePaint(Color.GRAY);
               // Replaces entry 0 of the shared static palette. The other branch sets it back, so
               // the most recently styled chart decides the first series' color.
               TIME_CHART_COLORS[0]=Color.GREEN.brighter();
                }else{
               plot.setAxisOffset(new RectangleInsets(0, 0, 0, 0));
            plot.setForegroundAlpha(0.75F);
               plot.setDomainGridlinePaint(Color.lightGray);
               plot.setRangeGridlinesVisible(true);
               plot.setRangeGridlinePaint(Color.lightGray);
               plot.setOutlinePaint(Color.lightGray);
               TIME_CHART_COLORS[0]=Color.GREEN.darker();
                }

		// Configured only when the legend was created; the item font changes only under the en_US
		// locale property.
		if("true".equals(this.legend))
		{
				LegendTitle legend = chart.getLegend();
				if(System.getProperty("locale") != null && System.getProperty("locale").equalsIgnoreCase("en_US"))
				legend.setItemFont(new Font("VERDANA", Font.PLAIN, 11));
				legend.setItemPaint(Color.GRAY);
				legend.setMargin(new RectangleInsets(1.0,1.0,1.0,1.0));
				legend.setBorder(0.25,0.25 ,0.25,0.25);
		}
        setCustomDateAxis(false);

      if (this.getCustomDateAxis()) {
                 CustomDateAxis timeAxis = new CustomDateAxis(NmsUtil.GetString("Time"));
                 timeAxis.setAngle(Math.PI / 3.0);
                 plot.setDomainAxis(timeAxis);
             }
		ValueAxis axis = plot.getDomainAxis();
		ValueAxis rangeaxis = plot.getRangeAxis();
		// Axis lines are hidden on both axes, and tick labels and axis labels are grayed.
		rangeaxis.setAxisLineVisible(false);
		axis.setAxisLineVisible(false);

		////////////tick values/labels and axis labels
		rangeaxis.setTickLabelPaint(Color.GRAY);
		axis.setTickLabelPaint(Color.GRAY);
		rangeaxis.setTickLabelFont(new Font("VERDANA",0,10));
		
		if(System.getProperty("locale") != null && System.getProperty("locale").equalsIgnoreCase("en_US"))
		axis.setTickLabelFont(new Font("VERDANA",0,10));
		
		rangeaxis.setLabelPaint(Color.GRAY);
		axis.setLabelPaint(Color.GRAY);
		// Pins the range to minscale..maxscale only when a series was actually rescaled.
		if(getModifyRangeValues() && (getGraphscale().equals("autoscale") || getGraphscale().equals("userdefined")) ){
   
                rangeaxis.setRange(Double.valueOf(minscale), Double.valueOf(maxscale));
                
                }

		if(System.getProperty("locale") != null && System.getProperty("locale").equalsIgnoreCase("en_US"))
				{
				//change the default font for axes label
				axis.setLabelFont(Font.decode(msFont));
				rangeaxis.setLabelFont(Font.decode(msFont));
		}

		DefaultXYItemRenderer renderer=null;
		XYDataset ds =  plot.getDataset();

                Paint[] time_chart_colors;

                // The colors table overrides palette entries by series index on a copy, leaving
                // the static palette as it is.
                if(colors!=null)
                {
                    time_chart_colors = new Paint[TIME_CHART_COLORS.length];
                    System.arraycopy(TIME_CHART_COLORS,0,time_chart_colors,0,TIME_CHART_COLORS.length);
                    Enumeration enumeration = colors.keys();
                    int i=0;

                    while(enumeration.hasMoreElements())
                    {
                        String id = (String)enumeration.nextElement();
                        String color = (String)colors.get(id);
                        // Indexes at or above the palette length of 11 are ignored.
                        if(Integer.parseInt(id)<TIME_CHART_COLORS.length){
                        // Colors are "#RRGGBB" text: "#1A2B3C" gives red 26, green 43 and blue 60.
                        time_chart_colors[Integer.parseInt(id)] = new Color(Integer.parseInt(color.substring(1, 3), 16),
                         Integer.parseInt(color.substring(3, 5), 16),
                         Integer.parseInt(color.substring(5, 7), 16));
                        }
                    }
                    renderer = new MyXYCustomRenderer(time_chart_colors);
                }
				else {
                    renderer = new MyXYCustomRenderer(TIME_CHART_COLORS);
                }

				// With more than ten series the palette is turned off, and the renderer uses its
				// inherited paints.
				if(ds.getSeriesCount()>10)
					((MyXYCustomRenderer)renderer).usecolor = false;

		// Tooltips read "series: (date, value)", with the date in the default locale and the value
		// to at most three decimals.
		SimpleDateFormat simpledateformat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm", java.util.Locale.getDefault());
		NumberFormat numberformat = NumberFormat.getInstance();
		numberformat.setMinimumFractionDigits(0);
		numberformat.setMaximumFractionDigits(3);
		StandardXYToolTipGenerator standardxytooltipgenerator = new StandardXYToolTipGenerator("{0}: ({1}, {2})", simpledateformat, numberformat);
		renderer.setToolTipGenerator(standardxytooltipgenerator);

        if(ds == null)
            return null;



		// The static plotGraphValue decides markers for this chart.
		if("false".equals(plotGraphValue))
		{
			this.setShape(false);
		}
		else
		{
			this.setShape(true);
		}

		// Markers start hidden, so lines are drawn alone.
		renderer.setShapesFilled(false);
		renderer.setDrawOutlines(false);
		
                renderer.setBaseStroke(new BasicStroke(1.7F));
		DateAxis dateaxis = (DateAxis)plot.getDomainAxis();
                if(ds.getSeriesCount() >0){
                    // Only the first series' item count is checked. A single point has no line
                    // segment to draw, so markers are switched on to make it visible.
                    if(ds.getItemCount(0) == 1)
                    {
                        renderer.setShapesVisible(true);
                        renderer.setShapesFilled(true);
                        renderer.setDrawOutlines(true);
                    }
                    else if(isShape())
                    {
                        renderer.setShapesVisible(true);
                        renderer.setShapesFilled(true);
                        renderer.setDrawOutlines(true);
                    }
                }
                ValueAxis rangeAxis = plot.getRangeAxis();
                // Integer tick units keep range ticks on whole numbers.
                rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

                if (dateformat!=null){
				}
		// A time zone takes precedence: the axis then shows the default time-only format in that
		// zone, and dateformat is not used.
		String temptimezoneid=getTimezoneid();
		if(temptimezoneid!=null){
			DateFormat df=DateFormat.getTimeInstance();
			df.setTimeZone(TimeZone.getTimeZone(temptimezoneid));
			dateaxis.setDateFormatOverride(df);
		}
		else if (dateformat!=null)
				dateaxis.setDateFormatOverride(new SimpleDateFormat(dateformat));

               // percentage graphs of CPU cores are shown up to 100
                if((timeChartBGImage.equals("cpucore")) && this.yAixsUnit.equals("%")){
                rangeAxis.setUpperBound(100);
               }                                

		// Bounds that are equal after truncation would give a flat axis. For example, 5.2..5.8
		// truncate to 5 and 5, so the range is widened to 4.2..6.8.
		if ((long) rangeAxis.getUpperBound()== (long)rangeAxis.getLowerBound()){
			rangeAxis.setUpperBound(rangeAxis.getUpperBound()+1);
			rangeAxis.setLowerBound(rangeAxis.getLowerBound()-1);
		}
		// Adds 15% padding above and below the data.
		rangeAxis.setLowerMargin(0.15);
		rangeAxis.setUpperMargin(0.15);
		if (url)
		{
		}

        // The configured renderer replaces the plot's default one just before returning.
        plot.setRenderer(renderer);

        return chart;
    }
	/**
	 * Pie dataset of the latest generatePieChart call; getColors reads its keys.
	 */
	DefaultPieDataset data = null;
	/**
	 * Index-to-"#RRGGBB" table set through setColors. generateTimeChart reads it directly, and
	 * getColors returns it for non-pie data.
	 */
	private Hashtable colors ;

	/**
	 * Builds a 3D pie from the producer's DefaultPieDataset, with custom labels, optional tooltips
	 * and URLs, and section colors from getColors.
	 */
	protected JFreeChart generatePieChart() throws Exception 
	{

        // The producer must be set before this call, and its result must be a DefaultPieDataset or
        // the cast throws.
        data = (DefaultPieDataset) ((DefaultPieDataset)getDataSet().produceDataset(null));
             String methodName= data.toString();
             
          // The object's toString text is searched for the class name, and a match sets pieDataSet
          // for getColors.
          if((methodName.indexOf("DefaultPieDataset"))!= -1  ){
           
            pieDataSet = true;
                   
                 }
           
        

        AMPiePlot3D plot = new AMPiePlot3D(data);
         plot.setInsets(new RectangleInsets(0.0D, 5D, 5D, 5D));

        if (url)
	{
        	CustomURLGenerator sanpie = new CustomURLGenerator();
        	plot.setURLGenerator(sanpie);
		}
 		
        // AMToolTipGenerator formats each section tooltip according to units.
        if (tooltip)
        {
            plot.setToolTipGenerator(new AMToolTipGenerator());
        }            

        // The pie uses the same "true" text test for its legend; the title passed here is replaced
        // by customTitle below.
        JFreeChart chart = new JFreeChart(chartTitle,JFreeChart.DEFAULT_TITLE_FONT,plot,this.legend.equals("true"));

        TextTitle customTitle = new TextTitle(chartTitle.toUpperCase(),Font.decode(msFont).deriveFont(1, 14f));
        customTitle.setTextAlignment(HorizontalAlignment.CENTER);
        TextTitle subTitle = new TextTitle(this.subTitle,Font.decode(msFont).deriveFont(1, 12f));
        subTitle.setTextAlignment(HorizontalAlignment.CENTER);
        chart.setTitle(customTitle);
        chart.addSubtitle(subTitle);
        chart.setBackgroundPaint(Color.white);
		LegendTitle legend = chart.getLegend();
		// there is no legend when it is switched off
		if(legend != null)
		{
		if(System.getProperty("locale") != null && System.getProperty("locale").equalsIgnoreCase("en_US"))
		legend.setItemFont(new Font("VERDANA", Font.PLAIN, 11));	
		legend.setItemPaint(Color.GRAY);
		legend.setMargin(new RectangleInsets(1.0,1.0,1.0,1.0));
		legend.setBorder(0.25,0.25 ,0.25,0.25);
		}

        data.getKeys();

        float transparency = (float)1;
        plot.setForegroundAlpha     (transparency);
        plot.setOutlinePaint        (Color.white);
        plot.setInteriorGap         (0.08);
        plot.setDepthFactor         (0.10);
        plot.setShadowXOffset       (0);
        plot.setShadowYOffset       (0);
        // Labels come from CustomLabelGenerator, drawn on an opaque white background.
        plot.setLabelGenerator(new CustomLabelGenerator());
        plot.setLabelBackgroundPaint(new Color(255, 255, 255, 255));
		plot.setForegroundAlpha(0.4F);
		if(System.getProperty("locale") != null && System.getProperty("locale").equalsIgnoreCase("en_US"))
		plot.setLabelFont(Font.decode(msFont));
		plot.setLabelGap(0.0);
		plot.setLabelLinkMargin(0.0D);
		plot.setLabelPaint(Color.GRAY);
		plot.setLabelLinkPaint(Color.GRAY);
		// Drawing starts at 290 degrees and runs clockwise.
		plot.setStartAngle(290);
		plot.setDirection(Rotation.CLOCKWISE);
		// A tiny minimum arc angle keeps very small sections drawn instead of skipped.
		plot.setMinimumArcAngleToDraw(0.00001D);

		plot.setLegendItemShape((AMPiePlot3D.DEFAULT_LEGEND_ITEM_BOX));
		if(circular1)
			plot.setCircular(true);

		String color="";
		String id="";

	     // Local value from getColors, which for pie data is the status-based table rather than
	     // the colors field.
	     Hashtable colors = this.getColors();

		if(colors!=null)
                {
                    Enumeration enumeration = colors.keys();
                    int count=0;

                    while(enumeration.hasMoreElements())
                    {
                        id = (String)enumeration.nextElement();
                        color = (String)colors.get(id);

                        StringTokenizer tokenizer = new StringTokenizer(color,",");
                        
                        // The table key is a section index: "2" with "#1A2B3C" paints the third
                        // section red 26, green 43, blue 60.
                        plot.setSectionPaint(Integer.parseInt(id),
                                             new Color(Integer.parseInt(color.substring(1,3),16),
                                                       Integer.parseInt(color.substring(3,5),16),
                                                       Integer.parseInt(color.substring(5,7),16)));
                    }

				}
				 
		return chart;
    }

/**
 * For pie data, maps each legend key's position to a fixed color chosen by the key's prefix;
 * otherwise returns the colors field as set.
 */
protected Hashtable getColors()
{
    if(pieDataSet) {
         Hashtable colors = new Hashtable();

    try {
       List keys         =    data.getKeys();
            String legendValue = null;
            Iterator iterator  = keys.iterator();
            int i            =0;
            while (iterator.hasNext()) {
                legendValue = (String) iterator.next();
                // Keys are tested against several texts from NmsUtil.GetString. A key matching
                // more than one keeps the last match, and a key matching none gets no entry and
                // keeps the plot's own paint.
                if(legendValue.startsWith(NmsUtil.GetString("am.reporttab.availablityreport.downtime.text"))){
                    colors.put(Integer.toString(i),"#FF0000");
                }
                if(legendValue.startsWith(NmsUtil.GetString("am.webclient.historydata.uptime.text"))){
                    colors.put(Integer.toString(i), "#00FF00");
                }
                if(legendValue.startsWith(NmsUtil.GetString("am.reporttab.availablityreport.unmanaged.text"))){
                    colors.put(Integer.toString(i),"#0066CC");
                }

                if(legendValue.startsWith(NmsUtil.GetString("am.reporttab.availablityreport.scheduled.text"))){
                    colors.put(Integer.toString(i),"#FF00FF");
                }

                // i counts every key, so the indexes follow the dataset's key order.
                i++;
            }

    }
    catch(NullPointerException e){
          // A NullPointerException during the scan is printed, and the colors found so far are
          // returned.
          e.printStackTrace();

    }
    return colors;
    }
    else {
        // Outside pie data the table given to setColors is returned as it is, or null if none was
        // set.
        return colors ;
     }
}
public void setColors(Hashtable colors) {
       this.colors=colors;
}

 /**
  * Writes the chart as a JPEG under a random six-character name in
  * ../working/webclient/temp/images/, resolved against the working directory, and returns the
  * absolute path.
  */
 protected String getChartImage(JFreeChart chart,int width, int height,ChartRenderingInfo info)  throws IOException{

               String fileName=null;
               int newheight=0;
               int newwidth=0;

               String zoomedfile =null;

               if(zoomLevel!=-1){

                // Zoom grows each side by its percentage: height 300 at zoomLevel 25 gives inc 75
                // and height 375, and width 400 becomes 500.
                float inc= (height*zoomLevel)/100;
                newheight=height+(int)inc;
                inc=(width*zoomLevel)/100;
                newwidth=width+(int)inc;
                width=newwidth;
                height=newheight;

               }

                File f = new File("../working/webclient/temp/images/"+genRanWd(6)+".jpg");
                // A null info means no rendering details are collected.
                if(info == null)
					ChartUtilities.saveChartAsJPEG(f, chart, width, height);
                else
                    ChartUtilities.saveChartAsJPEG(f, chart, width, height,info);

				// Both paths are printed to standard output.
				System.out.println(f.getCanonicalPath());
				System.out.println(f.getAbsolutePath());
                return f.getAbsolutePath();
	                        
		}

	/**
	 * generatePieChart either returns a chart or throws, so its result is passed straight on.
	 */
	public String getPieChartAsJPG() throws Exception
	    {
		 JFreeChart chart = generatePieChart();
		 String path = getChartImage(chart,Integer.parseInt(getWidth()), Integer.parseInt(getHeight()),new ChartRenderingInfo());
		 return path;
		}


	/**
	 * Builds a random word of len characters drawn from the 56-character alphabet below.
	 */
	private String genRanWd(int len)
	{
		Random rnd = new Random();
        String ran = "ABCDEFGHJKMNOPQRSTUVWXYZabdefghjkmnpqrstuvwxyz0123456789";
        String ranWord = "";
        int dummy;
        for(int i = 0; i < len; i++)
        {
            int rInt = rnd.nextInt();
            Integer a = new Integer(rInt);
            a = new Integer(Math.abs(a.intValue()));
            // The absolute value modulo 56, the alphabet length, picks the character.
            dummy = (a.intValue()%56);
            ranWord = ranWord + ran.charAt(dummy);
        }
        return ranWord;

	}

	/**
	 * Pie tooltip of the form "key:value".
	 */
	protected class AMToolTipGenerator implements PieToolTipGenerator
        {

            /**
             * Generates the tool tip.
             *
             * @param dataset  the dataset.
             * @param key  the key.
             *
             * @return The tool tip text.
             */
            public String generateToolTip(PieDataset dataset, Comparable key) {
                String val=null;
                  try {
                      // Empty units mean the stored value is already a percentage: 12.5 becomes
                      // 0.125 and prints as "12.5%".
                      if (units.equals("")){
                         java.text.NumberFormat nf =  NumberFormat.getPercentInstance();
                       nf.setMaximumFractionDigits(2);
                       val = nf.format(dataset.getValue(key).doubleValue()/100);
                   }
                      else
                      {
                       // With units set, the number keeps at most two decimals; in an English
                       // default locale 1234.567 prints "1,234.57", followed by a space and the
                       // text NmsUtil.GetString returns for units.
                       NumberFormat nf = NumberFormat.getNumberInstance();
                       nf.setMaximumFractionDigits(2);
                       val = nf.format((dataset.getValue(key).doubleValue()))+" "+NmsUtil.GetString(units);
                      }
                      return key + ":" + val;
                } catch (Exception e) {
                    e.printStackTrace();
                    // On any failure only the key is shown.
                    return key + "";
                }
            }

       }

	public String getTimezoneid() {
		return timezoneid;
	}
	public void setTimezoneid(String timezoneid) {
		this.timezoneid = timezoneid;
	}


	/**
	 * Builds a threshold dial for one value. The scale grows for large values, colored bands come
	 * from the threshold configuration of resourceId_attributeId when it can be read, and a needle
	 * and background image are added. Returns null with no producer or a value of -1.
	 */
	public JFreeChart createCustomMeterChart() throws Exception{
		DatasetProducer dsp = getDataSet();
                // Default scale runs from 0 to 100 with major ticks every 25.
                double dialupperBound = 100.0;
                int majortickIncrement = 25;
		if(dsp==null)
			return null;

		// The background image is read from images/dial-apm.png under the webnms.rootdir system
		// property.
		String Root_Dir = System.getProperty("webnms.rootdir");
		Root_Dir=Root_Dir+"/images/dial-apm.png";

		DefaultValueDataset data = (DefaultValueDataset)dsp.produceDataset(null);
		// The value is truncated to an int.
		int dataVal =  (data.getValue()).intValue();
		// -1 means no value, and no chart is built.
		if(dataVal == -1){
			return null;
                        }
                if(!"%".equals(units) && dataVal > 100){
                   // Outside percent units, a value above 100 grows the scale by 5% using integer
                   // division: 250 gives 250 + 12 = 262, with major ticks every 262 / 4 = 65.
                   dialupperBound= dataVal+((dataVal*5)/100);
                   majortickIncrement = (int)dialupperBound/4;
                }
		Image logo = null;
		ImageIcon icon = null;
		icon = new ImageIcon(Root_Dir);
		logo = icon.getImage();
		DialPlot dialplot = new DialPlot();
		dialplot.setDataset(data);
		dialplot.setBackgroundImage(logo);

                float[] hsbvals = Color.RGBtoHSB(77, 77, 77, null);
		StandardDialFrame dialFrame=new StandardDialFrame();
                dialFrame.setBackgroundPaint(Color.lightGray);
                dialFrame.setForegroundPaint(Color.darkGray);
                dialFrame.setVisible(false);
		dialplot.setDialFrame(dialFrame);
		DialValueIndicator dvi = new DialValueIndicator(0);
		dvi.setFont(new Font("Dialog", Font.BOLD, 12));
		dvi.setOutlinePaint(Color.darkGray);
		dvi.setBackgroundPaint(Color.DARK_GRAY);
                dvi.setPaint(Color.YELLOW);
                dvi.setRadius(0.70);
		dvi.setAngle(270);

		DialTextAnnotation dialtextannotation = new DialTextAnnotation("%");
		dialtextannotation.setFont(new Font("Dialog", Font.BOLD, 12));
		dialtextannotation.setRadius(0.69);
		dialtextannotation.setAngle(280);
                dialtextannotation.setPaint(Color.YELLOW);
		
                 // Scale from 0 to dialupperBound, starting at -120 degrees and sweeping -300,
                 // with no minor ticks.
                 StandardDialScale standarddialscale = new StandardDialScale(0, dialupperBound, -120D, -300D,majortickIncrement , 0);

                 standarddialscale.setUpperBound(dialupperBound);
                 standarddialscale.setTickRadius(0.85);
                 standarddialscale.setTickLabelOffset(0.15);
		standarddialscale.setTickLabelFormatter(new DecimalFormat("##"));
		standarddialscale.setMajorTickStroke(new BasicStroke(0));
		standarddialscale.setTickLabelFont(new Font("Verdena", Font.BOLD, 12));
                standarddialscale.setVisible(true);
                standarddialscale.setMajorTickPaint(Color.LIGHT_GRAY);
                standarddialscale.setMajorTickLength(0.0);
		
                dialplot.addScale(0, standarddialscale);                
		DialCap cap = new DialCap();
		cap.setRadius(0.03);
                cap.setFillPaint(Color.LIGHT_GRAY);
                cap.setOutlinePaint(Color.LIGHT_GRAY);
		dialplot.setCap(cap);
                
                
                
                   // Key for the threshold lookup; resource "10" and attribute "7" give "10_7".
                   String entity =resourceId+"_"+attributeId;
		HashMap thprof=null;
			try{
				// The cache handler class is looked up by name at run time, and its static
				// getThresholdConfiguration is called with the key. Any failure is printed and
				// leaves thprof null, which draws the plain gray band instead.
				Class AMCacheHandler = Class.forName("com.adventnet.appmanager.dbcache.AMCacheHandler");
				thprof = (HashMap)AMCacheHandler.getMethod("getThresholdConfiguration",new Class[] { String.class}).invoke(null,new Object[] {new String(entity)});
			}catch(Exception e1){e1.printStackTrace(); }

     
		if(thprof!=null){
			int clearVal = 0,warningVal = 0,criticalVal = 0;
			String clear = "",warning = "",critical = "";
			Paint colorCl = Color.GREEN,
				colorW = Color.ORANGE,
				colorCr = Color.RED;
			try{
				// Each threshold is read with Integer.parseInt. A failure stops the reading and
				// keeps what was read, leaving later conditions as "", which can skip both band
				// layouts below.
				clearVal = Integer.parseInt(thprof.get("INFOTHRESHOLDVALUE").toString());
				clear = thprof.get("INFOTHRESHOLDCONDITION").toString();
				warningVal = Integer.parseInt(thprof.get("WARNINGTHRESHOLDVALUE").toString());
				warning = thprof.get("WARNINGTHRESHOLDCONDITION").toString();
				criticalVal = Integer.parseInt(thprof.get("CRITICALTHRESHOLDVALUE").toString());
				critical = thprof.get("CRITICALTHRESHOLDCONDITION").toString();

				int thresholdValue = 0;
				// Picks the largest of the three thresholds, falling back to clearVal on ties;
				// with 50, 70 and 90 it picks 90.
				if(criticalVal>clearVal && criticalVal>warningVal){
					thresholdValue = criticalVal;
				}
				else if(warningVal>clearVal && warningVal>criticalVal){
					thresholdValue = warningVal;
				}
				else {
					thresholdValue = clearVal;
				}
				// A threshold above both the value and 100 grows the scale to hold it: 300 gives a
				// top of 315 and ticks every 78.
				if((thresholdValue>dataVal) && (thresholdValue > 100) ){
                                    dialupperBound= thresholdValue+((thresholdValue*5)/100);
				    StandardDialScale dialtestPlot=(StandardDialScale)dialplot.getScale(0);
                                    dialtestPlot.setUpperBound(dialupperBound);
                                    dialtestPlot.setMajorTickIncrement((int)dialupperBound/4);
                                }

			}catch(Exception e){e.printStackTrace();}
			
			// Condition codes in this group put the clear band low: with 50, 70, 90 and top 100
			// the bands are 0..50, 70..90 and 90..100.
			if(clear.equals("LE") || (clear.equals("LT") && warning.equals("LE")) || (warning.equals("LT") && critical.equals("GE")) || critical.equals("GT")){
				StandardDialRange rangeCl = new StandardDialRange(0, clearVal, colorCl);
                                rangeCl.setInnerRadius(0.92);
                                rangeCl.setOuterRadius(0.93);
				dialplot.addLayer(rangeCl);
				StandardDialRange rangeW = new StandardDialRange(warningVal, criticalVal, colorW);
                rangeW.setInnerRadius(0.92);
                rangeW.setOuterRadius(0.93);
                dialplot.addLayer(rangeW);
                StandardDialRange rangeCr = new StandardDialRange(criticalVal, dialupperBound, colorCr);
                rangeCr.setInnerRadius(0.92);
                rangeCr.setOuterRadius(0.93);
                dialplot.addLayer(rangeCr);
			}
			else if(clear.equals("GE") || (clear.equals("GT") && warning.equals("GE")) || (warning.equals("GT") && critical.equals("LE"))  || critical.equals("LT")){
				// Condition codes in this group put the clear band high: with clear 80, critical
				// 20 and top 100 the bands are 80..100, 20..80 and 0..20.
				StandardDialRange rangeCl = new StandardDialRange(clearVal, dialupperBound, colorCl);
				rangeCl.setInnerRadius(0.92);
				rangeCl.setOuterRadius(0.93);
				dialplot.addLayer(rangeCl);
				StandardDialRange rangeW = new StandardDialRange(criticalVal, clearVal, colorW);
				rangeW.setInnerRadius(0.92);
				rangeW.setOuterRadius(0.93);
				dialplot.addLayer(rangeW);
				StandardDialRange rangeCr = new StandardDialRange(0, criticalVal, colorCr);
				rangeCr.setInnerRadius(0.92);
		rangeCr.setOuterRadius(0.93);
				dialplot.addLayer(rangeCr);
			}

		}
		else{
			// Without a threshold configuration, one light gray band spans the whole scale.
			StandardDialRange range = new StandardDialRange(0.0D, dialupperBound, Color.lightGray);
			range.setInnerRadius(1);
			range.setOuterRadius(1);
			dialplot.addLayer(range);
		}
		// The needle is added as a layer over the bands.
		DialPointer.Pointer needle = new DialPointer.Pointer();
		needle.setRadius(0.93);
		needle.setVisible(true);
                needle.setFillPaint(Color.LIGHT_GRAY);
                needle.setWidthRadius(0.02);
                needle.setOutlinePaint(java.awt.Color.LIGHT_GRAY);
		dialplot.addLayer(needle);

		try{
			// The chart has no legend, and its background image is the same one set on the plot.
			JFreeChart chart = new JFreeChart("Custom Dial Chart",new Font("Verdena",Font.BOLD,0) ,dialplot,false);
			chart.setBackgroundPaint(Color.white);
			chart.setBackgroundImageAlpha(1.0f);
			chart.setPadding(new RectangleInsets(0,3,2,2));

			chart.setBackgroundImage(logo);
			return chart;
		}catch(Exception e){e.printStackTrace();return null;}

	}

	/**
	 * Writes the threshold dial as a JPEG, or returns null when createCustomMeterChart built none.
	 */
	public String getCustomMeterChartAsJPG() throws Exception
    {
		 JFreeChart chart = createCustomMeterChart();
		 if(chart==null)
			 return null;
		 String path= getChartImage(chart,Integer.parseInt(getWidth()), Integer.parseInt(getHeight()),new ChartRenderingInfo());
		 return path;

	}


/**
 * Builds a response-time dial with a red band over its last major tick step. The scale is 0..100,
 * or for values above 100 a power of ten chosen from the length of the value's text.
 */
public JFreeChart createEumMeterChart() throws Exception
 {

	    DatasetProducer dsp = getDataSet();
		if(dsp==null)
			return null;

		DefaultValueDataset data = (DefaultValueDataset)dsp.produceDataset(null);
		
	    DialPlot dialplot = new DialPlot();
        dialplot.setView(0.0, 0.0, 1.0, 1.0);
        dialplot.setDataset(data);
        StandardDialFrame standarddialframe = new StandardDialFrame();
        standarddialframe.setBackgroundPaint(Color.lightGray);
        standarddialframe.setForegroundPaint(Color.white);
        GradientPaint gradientpaint = new GradientPaint(new Point(), new Color(255, 255, 255), new Point(), new Color(230, 230, 250));
        DialBackground dialbackground = new DialBackground(gradientpaint);
        dialbackground.setGradientPaintTransformer(new StandardGradientPaintTransformer(GradientPaintTransformType.VERTICAL));
        dialplot.setBackground(dialbackground);
        standarddialframe.setRadius(0.65);
        dialplot.setDialFrame(standarddialframe);
        DialTextAnnotation dialtextannotation = new DialTextAnnotation("ResponseTime (ms)");
        dialtextannotation.setFont(new Font("Dialog", Font.BOLD, 10));
        dialtextannotation.setRadius(0.49);
	    dialplot.addLayer(dialtextannotation);
        DialValueIndicator dialvalueindicator = new DialValueIndicator(0);
        dialvalueindicator.setFont(new Font("Dialog", Font.PLAIN, 10));
        dialvalueindicator.setOutlinePaint(Color.darkGray);
        dialvalueindicator.setRadius(0.15);
        dialvalueindicator.setAngle(-90);
        dialplot.addLayer(dialvalueindicator);
        // Default scale 0..100 with ticks every 10 and 5 minor ticks, and a red band from 90 to
        // 100.
        StandardDialScale standarddialscale = new StandardDialScale(0, 100, -120D, -300D, 10D, 5);
        double dialrangeLower = 90.0;
        double dialrangeUpper = 100.0;
        int dataVal =(data.getValue()).intValue();
        if(dataVal > 100){
            double upperBound;
            double tickIncrement;
            // The digit count comes from the value's toString text. A Double 150.0 reads "150.0",
            // length 5, so the top is 1000, ticks fall every 100 and the red band is 900..1000.
            int length = (data.getValue()).toString().length();
            upperBound = Math.pow(10, length-2);
            tickIncrement = Math.pow(10, length-3);
            standarddialscale.setUpperBound(upperBound);
            standarddialscale.setMajorTickIncrement(tickIncrement);
            dialrangeLower = upperBound - tickIncrement;
            dialrangeUpper = upperBound;
        }
        standarddialscale.setTickRadius(0.57);
        standarddialscale.setTickLabelOffset(0.15);
        standarddialscale.setTickLabelFont(new Font("Dialog", Font.PLAIN, 10));
        dialplot.addScale(0, standarddialscale);
        StandardDialRange standarddialrange = new StandardDialRange(dialrangeLower, dialrangeUpper, Color.red);
        standarddialrange.setScaleIndex(0);
        standarddialrange.setInnerRadius(0.3);
        standarddialrange.setOuterRadius(0.3);
        dialplot.addLayer(standarddialrange);
        DialPointer.Pointer pointer = new DialPointer.Pointer();
        pointer.setRadius(0.57);
        pointer.setWidthRadius(0.01);
        pointer.setOutlinePaint(Color.gray);
        pointer.setFillPaint(Color.gray);
        dialplot.addPointer(pointer);
        DialCap dialcap = new DialCap();
        dialcap.setRadius(0.02);
        dialcap.setFillPaint(Color.gray);
        dialcap.setOutlinePaint(Color.gray);
        dialplot.setCap(dialcap);

		try{
			JFreeChart jfreechart = new JFreeChart(this.chartTitle,new Font("Dialog",Font.PLAIN,8),dialplot,false);
			jfreechart.setBackgroundPaint(Color.white);
			jfreechart.setBackgroundImageAlpha(1.0f);

			return jfreechart;
		}catch(Exception e){e.printStackTrace();return null;}

	}

	/**
	 * Writes the response-time dial as a JPEG and returns its path; the producer must be set, as
	 * the chart goes straight to getChartImage.
	 */
	public String getEumMeterChartAsJPG() throws Exception
    {
		 JFreeChart chart = createEumMeterChart();
		 String path= getChartImage(chart,Integer.parseInt(getWidth()), Integer.parseInt(getHeight()),new ChartRenderingInfo());
		 return path;

	}

       public String getLink()
    {
        return link;
    }
    public void setLink(String link)
    {
        this.link = link;
    }

    public String getMovingAverageName()
    {
	return movingAverageName;
    }

    public void setMovingAverageName(String movingAverageName)
    {
	this.movingAverageName = movingAverageName;
    }

    public String getMovingAverage()
    {
	return movingAverage;
    }

    public void setMovingAverage(String movingAverage)
    {
	this.movingAverage = movingAverage;
    }

      public boolean isShape()
	{
		return shape;
	}

	public void setShape(boolean shape)
	{
		this.shape = shape;
	}

	/**
	 * Builds a vertical area chart from a CategoryDataset, with no title, tilted category labels,
	 * integer ticks and formatted tooltips. Returns null without a producer or a dataset.
	 */
	protected JFreeChart generateAreaChart() throws Exception
    {
        DatasetProducer dsp = getDataSet();

	if(dsp==null)
		return null;

        final CategoryDataset dataset = (CategoryDataset)dsp.produceDataset(null);

		if(dataset==null)
			return null;


        final JFreeChart chart = ChartFactory.createAreaChart(
            null,      			// chart title
            this.xAxisLabel,     	  	// domain axis label
            this.yAxisLabel,        	// range axis label
            dataset,                  	// data
            PlotOrientation.VERTICAL,
            this.legend.equals("true") ,      		    // include legend
            true,                     	// tooltips
            false                     	// urls
        );

        chart.setBackgroundPaint(Color.white);

        final CategoryPlot plot = chart.getCategoryPlot();
        plot.setForegroundAlpha(0.5f);
        plot.setBackgroundPaint (Color.white);
        plot.setDomainGridlinesVisible(true);
        plot.setDomainGridlinePaint(Color.lightGray);
        plot.setRangeGridlinesVisible(true);
        plot.setRangeGridlinePaint (Color.lightGray);

        final CategoryAxis domainAxis = plot.getDomainAxis();
        // Labels at 45 degrees and zero domain margins, so the areas reach both edges.
        domainAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_45);
        domainAxis.setLowerMargin(0.0);
        domainAxis.setUpperMargin(0.0);

        NumberAxis rangeAxis = (NumberAxis)plot.getRangeAxis();
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        rangeAxis.setLabelAngle(0.0);

        if(System.getProperty("locale") != null && System.getProperty("locale").equalsIgnoreCase("en_US"))
				{
				//change the default font for axes label
				rangeAxis.setLabelFont(Font.decode(msFont));
				domainAxis.setLabelFont(Font.decode(msFont));
				}

        final CategoryItemRenderer renderer = plot.getRenderer();
        NumberFormat numberformat = NumberFormat.getInstance();
        numberformat.setMinimumFractionDigits(0);
        numberformat.setMaximumFractionDigits(2);
        // Tooltips read " series = ( category , value )" with at most two decimals.
        final StandardCategoryToolTipGenerator stdcattooltipgenerator = new StandardCategoryToolTipGenerator(" {0} = ( {1} , {2} )", numberformat);
        renderer.setToolTipGenerator(stdcattooltipgenerator);

		return chart;
	}

	public String getAreaChartAsJPG() throws Exception
    {
		 JFreeChart chart = generateAreaChart();
		 	if(chart==null)
		 	return null;

		 String path= getChartImage(chart,Integer.parseInt(getWidth()),Integer.parseInt(getHeight()),new ChartRenderingInfo());
		 return path;
	}
	
	/**
	 * Maximum bar width as a fraction of the plot space; applied only after setMaxBarWidth has set
	 * ismaxBarWidthSet.
	 */
	protected double maxBarWidth = 0.1;
	protected boolean ismaxBarWidthSet = false;

	public void setMaxBarWidth(double widthperc){
		maxBarWidth = widthperc;
		ismaxBarWidthSet = true;
	}

	public double getMaxBarWidth(){
		return maxBarWidth;
	}

	/**
	 * Builds an XY area chart from time series, with the time chart's gray axis, title and legend
	 * styling and a single configurable color for series 0.
	 */
	protected JFreeChart generateXYAreaChart() throws Exception
    {

        DatasetProducer dsp = getDataSet();
		if(dsp==null)
			return null;

	TimeSeriesCollection tempdataset =null;

		// The producer's result type must match dataSetType, or the cast throws.
		if(this.dataSetType.equals("SubSeriesDataset")){
			SubSeriesDataset subseries = (SubSeriesDataset)dsp.produceDataset(null);
			tempdataset =(TimeSeriesCollection) subseries.getParent();
		}else{
		    tempdataset = (TimeSeriesCollection)dsp.produceDataset(null);
		}

        final TimeSeriesCollection dataset = tempdataset;
		if(dataset==null)
			return null;
        final JFreeChart chart = ChartFactory.createXYAreaChart(this.chartTitle,this.xAxisLabel, this.yAxisLabel, dataset,PlotOrientation.VERTICAL, this.legend.equals("true") ,true, false);
        TextTitle customTitle = new TextTitle(chartTitle.toUpperCase(),Font.decode(msFont).deriveFont(1, 14f));
		customTitle.setPaint(Color.getHSBColor(headinghsbvals[0],headinghsbvals[1],headinghsbvals[2]));
        customTitle.setTextAlignment(HorizontalAlignment.CENTER);
		TextTitle subTitle = new TextTitle(this.subTitle,Font.decode(msFont).deriveFont(1, 12f));
        subTitle.setTextAlignment(HorizontalAlignment.CENTER);
        chart.setTitle(customTitle);
        chart.addSubtitle(subTitle);
        chart.setBackgroundPaint(Color.white);

        final XYPlot plot = chart.getXYPlot();
        // A margin-free DateAxis replaces the factory's domain axis, so the axis shows dates and
        // the area touches both edges.
        ValueAxis domainAxis = new DateAxis(xAxisLabel);
        domainAxis.setLowerMargin(0.0);
        domainAxis.setUpperMargin(0.0);
        plot.setDomainAxis(domainAxis);
        plot.setForegroundAlpha(0.5f);

        plot.setOutlinePaint(Color.lightGray);

		ValueAxis axis = plot.getDomainAxis();
		ValueAxis rangeaxis = plot.getRangeAxis();
		rangeaxis.setAxisLineVisible(false);
		axis.setAxisLineVisible(false);
			////////////tick values/labels and axis labels
			
			rangeaxis.setTickLabelPaint(Color.GRAY);
			axis.setTickLabelPaint(Color.GRAY);
			rangeaxis.setTickLabelFont(new Font("VERDANA",0,10));
			
			if(System.getProperty("locale") != null && System.getProperty("locale").equalsIgnoreCase("en_US"))
			axis.setTickLabelFont(new Font("VERDANA",0,10));
			
			rangeaxis.setLabelPaint(Color.GRAY);
			axis.setLabelPaint(Color.GRAY);

	 if("true".equals(this.legend))
		{
				LegendTitle legend = chart.getLegend();
				if(System.getProperty("locale") != null && System.getProperty("locale").equalsIgnoreCase("en_US"))
				legend.setItemFont(new Font("VERDANA", Font.PLAIN, 11));
				legend.setItemPaint(Color.GRAY);
				legend.setMargin(new RectangleInsets(1.0,1.0,1.0,1.0));
				legend.setBorder(0.25,0.25 ,0.25,0.25);
		}

        XYItemRenderer renderer = plot.getRenderer();

		// With a link set, every area item links to it through CustomXYURLGenerator.
		if (link != null)
	{
        	CustomXYURLGenerator sanxy = new CustomXYURLGenerator();
        	renderer.setURLGenerator(sanxy);
		}

       // Tooltip dates show day, month and year; values show two decimals with grouping.
       renderer.setToolTipGenerator(new StandardXYToolTipGenerator("{0}: ({1}, {2})", new SimpleDateFormat("d-MMM-yyyy"), new DecimalFormat("#,##0.00")));
       
       // Only series 0 takes seriesPaintColor; other series keep the renderer defaults.
       renderer.setSeriesPaint(0, getSeriesPaintColor());

		return chart;
	}

	public Paint getSeriesPaintColor(){

		return seriesPaintColor;
	}

	public void setSeriesPaintColor(Color seriesPaintColor){
		this.seriesPaintColor = seriesPaintColor;
	}

	public String getXYAreaChartAsJPG() throws Exception
    {
	 JFreeChart chart = generateXYAreaChart();
	 if(chart==null)
		 return null;
     String path= getChartImage(chart,Integer.parseInt(getWidth()), Integer.parseInt(getHeight()),new ChartRenderingInfo());
     return path;
    }


	 /**
	  * Passed to the bar renderers' setDimention: true colors by category, false by series.
	  */
	 private boolean onedimention = true;

     /**
      * Bar palette used in place of the defaults when set.
      */
     private Paint[] barcolor=null;
	 public Paint[] getBarcolor()
	 {
		 return this.barcolor;
	 }

	 public void setBarcolor(Paint[] barcolor)
	 {
		 this.barcolor = barcolor;
	 }

	/**
	 * Builds a 3D or flat bar chart from a CategoryDataset. It strips the resource-id suffixes
	 * from category keys, colors bars from a palette, and sets labels, margins and bar widths.
	 * Returns null when there is no producer or no dataset.
	 */
	public JFreeChart generate3DBarChart() throws Exception{
        DatasetProducer dsp = getDataSet();
		if(dsp==null)
			return null;

		CategoryDataset dataset = null;
		try{
			// Any failure while producing is printed and treated as having no dataset.
			dataset = (CategoryDataset)dsp.produceDataset(null);
		}catch(Throwable e){e.printStackTrace();}
		if(dataset!=null){
			// strip the resource id suffix from the category keys
			if(dataset instanceof DefaultCategoryDataset){
			List columnkeys = dataset.getColumnKeys();
			List rowkeys = dataset.getRowKeys();

			DefaultCategoryDataset newdataset=new DefaultCategoryDataset();

			// Each cell is copied into a new dataset under the key text before the marker. Two
			// keys sharing that text merge into one category, and the later value wins.
			for(int i=0;i<columnkeys.size();i++)
			{
				String key = (String)columnkeys.get(i);
				for(int j=0;j<rowkeys.size();j++)
				{
					String rowkey = (String)rowkeys.get(j);
					Number value = dataset.getValue(rowkey,key);
					if(key.contains("_#$@_resid=")){
						String temp = key.substring(0,key.indexOf("_#$@_resid="));
						newdataset.setValue(value,rowkey,temp);
					}
					else if(key.contains("_#$_resid=")){
						String temp = key.substring(0,key.indexOf("_#$_resid="));
						newdataset.setValue(value,rowkey,temp);
					}
					else newdataset.setValue(value,rowkey,key);
				}

			}
			dataset = (CategoryDataset) newdataset;
		}

		JFreeChart chart = null;
		// twoDimensionBar chooses the flat bar chart over the 3D one, and the renderer casts below
		// follow the same choice.
		if(!twoDimensionBar)
		chart = ChartFactory.createBarChart3D(
            "",      			// chart title
            this.xAxisLabel,     	  	// domain axis label
            this.yAxisLabel,        	// range axis label
            dataset,                  	// data
            PlotOrientation.VERTICAL,
            this.legend.equals("true") ,      		    // include legend
            true,                     	// tooltips
            false                     	// urls
        );
		else
		chart = ChartFactory.createBarChart(
            "",      			// chart title
            this.xAxisLabel,     	  	// domain axis label
            this.yAxisLabel,        	// range axis label
            dataset,                  	// data
            PlotOrientation.VERTICAL,
            this.legend.equals("true") ,      		    // include legend
            true,                     	// tooltips
            false                     	// urls
        );

		TextTitle customTitle = new TextTitle(this.chartTitle,Font.decode(msFont).deriveFont(1, 11f));
        customTitle.setTextAlignment(HorizontalAlignment.CENTER);
        chart.setTitle(customTitle);

        final CategoryPlot plot = chart.getCategoryPlot();
        final CategoryAxis axis = plot.getDomainAxis();
        ValueAxis domainaxis = plot.getRangeAxis();

        // Labels tilt by PI/8 when labelRotation is on and stand at 90 degrees when it is off;
        // with skipLabelRotation set, they keep the axis defaults.
        if(labelRotation && !skipLabelRotation){
				axis.setCategoryLabelPositions(CategoryLabelPositions.createUpRotationLabelPositions(Math.PI / 8.0));
		}
		else if(!skipLabelRotation){
			axis.setCategoryLabelPositions(CategoryLabelPositions
			   .UP_90);
		}

        // Small outer margins and 10% spacing between categories.
        axis.setLowerMargin(0.02);
		axis.setCategoryMargin(0.1);
        axis.setUpperMargin(0.01);
		axis.setMaximumCategoryLabelWidthRatio(0.5f);
		axis.setMaximumCategoryLabelLines(2);

	if(System.getProperty("locale") != null && System.getProperty("locale").equalsIgnoreCase("en_US"))
				{
				//change the default font for axes label
				axis.setLabelFont(Font.decode(msFont));
				domainaxis.setLabelFont(Font.decode(msFont));
				}
		
		CategoryItemRenderer renderer =null;
		// A palette set through setBarcolor takes precedence over BAR_CHART_COLORS.
		if(barcolor!=null){
			if(!twoDimensionBar)
				renderer = new CustomRenderer(barcolor);
			else
				renderer = new CustomRenderer2D(barcolor);
		}
		else{
		Paint[] bar_chart_colors = BAR_CHART_COLORS;
		if(!twoDimensionBar)
		renderer = new CustomRenderer(bar_chart_colors);
		else
		renderer = new CustomRenderer2D(bar_chart_colors);
		}
		if(!twoDimensionBar)
		((CustomRenderer)renderer).setDimention(onedimention);
		else
		((CustomRenderer2D)renderer).setDimention(onedimention);

		// Values are printed inside the top of each bar, rotated by -PI/2.
		if(this.baseItemLabel)
		{
			ItemLabelPosition itemlabelposition;
			itemlabelposition = new ItemLabelPosition(ItemLabelAnchor.INSIDE12,TextAnchor.CENTER_RIGHT,TextAnchor.CENTER_RIGHT ,Math.PI/(-2));
			renderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
			renderer.setBasePositiveItemLabelPosition(itemlabelposition);
		}
		renderer.setItemLabelsVisible(true);


		// Default widths are 5% for 3D bars and 10% for flat bars, replaced below when maxBarWidth
		// was set.
		if(!twoDimensionBar)
			((BarRenderer3D)renderer).setMaximumBarWidth(0.05);
		else
			((BarRenderer)renderer).setMaximumBarWidth(0.1);


		chart.setBackgroundPaint(Color.white);
		ImageIcon bgIcon = new ImageIcon(System.getProperty("webnms.rootdir")+"/images/Blue/BG_Outline2.jpg");
		Image borderImg = bgIcon.getImage();
		
		
		// The background image is read from images/new_bg3.gif under webnms.rootdir, and gridlines
		// are turned off over it.
		ImageIcon icon = new ImageIcon(System.getProperty("webnms.rootdir")+"/images/new_bg3.gif");
		Image logo = icon.getImage();
		chart.getCategoryPlot().setBackgroundImage(logo);                
                chart.getCategoryPlot().setRangeGridlinesVisible(false);
                chart.getCategoryPlot().setDomainGridlinesVisible(false);
		chart.setBackgroundImageAlpha (1.0f);
		

                ValueAxis rangeAxis = plot.getRangeAxis();
                rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		rangeAxis.setLowerMargin(0.15);
		rangeAxis.setUpperMargin(0.15);
        	plot.setRenderer(renderer);

		BarRenderer barrenderer = (BarRenderer)plot.getRenderer();
		// Leaves almost no gap between bars in the same category.
		barrenderer.setItemMargin(0.001);
		if(ismaxBarWidthSet)
				barrenderer.setMaximumBarWidth(maxBarWidth);

			return chart;
		}

		// Reached when the producer yields no dataset.
		return null;
	}

    /**
     * Writes the bar chart as a JPEG, or returns null when none was built.
     */
    public String get3DbarChartAsJPG() throws Exception
    {
      	JFreeChart chart = generate3DBarChart();
		if(chart==null)
		 	return null;

		String path= getChartImage(chart,Integer.parseInt(getWidth()),Integer.parseInt(getHeight()),new ChartRenderingInfo());
		return path;
	}

	/**
	 * Tilted rather than upright category labels in both bar charts.
	 */
	protected boolean labelRotation = true;
	public void setLabelRotation(boolean labelRotation){
		this.labelRotation = labelRotation ;
	}
	public boolean getLabelRotation(){
		return labelRotation ;
	}

	/**
	 * Keeps the axis default label positions in the plain bar chart; the stacked chart does not
	 * read it.
	 */
	protected boolean skipLabelRotation = false;
	public void setSkipLabelRotation(boolean skipLabelRotation){
		this.skipLabelRotation = skipLabelRotation ;
	}
	public boolean getSkipLabelRotation(){
		return skipLabelRotation ;
	}

	/**
	 * Shows each bar's value as a label when true.
	 */
	protected boolean baseItemLabel = true;
	public void setBaseItemLabel(boolean baseItemLabel){
		this.baseItemLabel = baseItemLabel ;
	}
	public boolean getBaseItemLabel(){
		return baseItemLabel ;
	}

        public String getChartTitle() {
            return chartTitle;
        }

        public void setChartTitle(String chartTitle) {
            this.chartTitle = chartTitle;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        public String getDataSetType() {
            return dataSetType;
        }

        public void setDataSetType(String dataSetType) {
            this.dataSetType = dataSetType;
        }

	/**
	 * Flat bars instead of 3D bars in both bar charts.
	 */
	protected boolean twoDimensionBar=false;
	public void setTwoDimensionBar(boolean twoDimensionBar){
		this.twoDimensionBar = twoDimensionBar;
	}
	public boolean gettwoDimensionBar(){
		return twoDimensionBar;
	}

	/**
	 * Stacked form of the bar chart. Interval datasets get the same key cleanup, the default
	 * palette has two colors by series, and flat charts get gridlines while 3D charts get a
	 * background image.
	 */
	public JFreeChart generateStackedBarChart() throws Exception{
		 DatasetProducer dsp = getDataSet();
		if(dsp==null)
			return null;

		CategoryDataset dataset = null;

		try{
		dataset = (CategoryDataset)dsp.produceDataset(null);
		}catch(Throwable e){e.printStackTrace();}

		if(dataset == null)
			return null;
		// strip the resource id suffix from the category keys
		if (dataset instanceof DefaultIntervalCategoryDataset) {
			// Only a DefaultIntervalCategoryDataset is copied into a DefaultCategoryDataset with
			// the suffix removed; other category datasets are charted as produced.
			List columnkeys = dataset.getColumnKeys();
			List rowkeys = dataset.getRowKeys();
			DefaultCategoryDataset newdataset=new DefaultCategoryDataset();
			for(int i=0;i<columnkeys.size();i++)
			{
				String key = (String)columnkeys.get(i);
				for(int j=0;j<rowkeys.size();j++)
				{
					String rowkey = (String)rowkeys.get(j);
					Number value = dataset.getValue(rowkey,key);
					if(key.contains("_#$@_resid=")){
						String temp = key.substring(0, key.indexOf("_#$@_resid="));
						newdataset.setValue(value, rowkey, temp);
					}
					else if(key.contains("_#$_resid=")){
						String temp = key.substring(0, key.indexOf("_#$_resid="));
						newdataset.setValue(value, rowkey, temp);
					}
					else
						newdataset.setValue(value, rowkey, key);
				}
			}
			dataset = (CategoryDataset) newdataset;
		}
		JFreeChart chart = null;

		if(!twoDimensionBar)
		chart = ChartFactory.createStackedBarChart3D(
            "",      	// chart title
            this.xAxisLabel,     	  	// domain axis label
            this.yAxisLabel,        	// range axis label
            dataset,                  	// data
            PlotOrientation.VERTICAL,
            this.legend.equals("true")  ,     	// include legend
            true,                     	// tooltips
            false                     	// urls
        );
		else
		chart = ChartFactory.createStackedBarChart(
            "",      			// chart title
            this.xAxisLabel,     	  	// domain axis label
            this.yAxisLabel,        	// range axis label
            dataset,                  	// data
            PlotOrientation.VERTICAL,
            this.legend.equals("true") ,      		    // include legend
            true,                     	// tooltips
            false                     	// urls
        );

		TextTitle customTitle = new TextTitle(this.chartTitle,Font.decode(msFont).deriveFont(1, 11f));
        customTitle.setTextAlignment(HorizontalAlignment.CENTER);
        chart.setTitle(customTitle);

        final CategoryPlot plot = chart.getCategoryPlot();
		 final CategoryAxis axis = plot.getDomainAxis();
		 ValueAxis domainaxis = plot.getRangeAxis();
		 // There is no skipLabelRotation test here, so labels are either tilted by PI/8 or
		 // upright.
		 if(labelRotation){
			axis.setCategoryLabelPositions(CategoryLabelPositions.createUpRotationLabelPositions(Math.PI / 8.0));
		}
		else{
			axis.setCategoryLabelPositions(CategoryLabelPositions
			   .UP_90);
		}


		axis.setLowerMargin(0.02);
		axis.setCategoryMargin(0.1);
        axis.setUpperMargin(0.01);
		axis.setMaximumCategoryLabelWidthRatio(0.5f);
		axis.setMaximumCategoryLabelLines(2);

	if(System.getProperty("locale") != null && System.getProperty("locale").equalsIgnoreCase("en_US"))
				{
				//change the default font for axes label
				axis.setLabelFont(Font.decode(msFont));
				domainaxis.setLabelFont(Font.decode(msFont));
				}
		CategoryItemRenderer renderer =null;
		// Without barcolor, series 0 and 1 take the two colors of BAR_CHART_UP_DOWN_COLORS.
		if (barcolor == null) {
			if (!twoDimensionBar) {
				renderer = new StackedCustomRenderer(BAR_CHART_UP_DOWN_COLORS);
			} else {
				renderer = new StackedCustomRenderer2D(BAR_CHART_UP_DOWN_COLORS);
			}
		}
		else {
			if(!twoDimensionBar)
				renderer = new StackedCustomRenderer(barcolor);
			else
				renderer = new StackedCustomRenderer2D(barcolor);
		}

		if(this.baseItemLabel)
		{
			ItemLabelPosition itemlabelposition;
			itemlabelposition = new ItemLabelPosition(ItemLabelAnchor.INSIDE12,TextAnchor.CENTER_RIGHT,TextAnchor.CENTER_RIGHT ,Math.PI/(-2));
			renderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
			renderer.setBasePositiveItemLabelPosition(itemlabelposition);
		}

		renderer.setItemLabelsVisible(true);
		((BarRenderer)renderer).setMaximumBarWidth(0.05);
		// A set maxBarWidth replaces the 5% default.
		if(ismaxBarWidthSet)
			((BarRenderer)renderer).setMaximumBarWidth(maxBarWidth);

		chart.setBackgroundPaint(Color.white);
                // Flat charts show gridlines on a white plot; 3D charts show the background image
                // without gridlines.
                if(twoDimensionBar){
               chart.getCategoryPlot().setRangeGridlinesVisible(true);
               chart.getCategoryPlot().setDomainGridlinesVisible(true);
               }else{
		ImageIcon icon = new ImageIcon(System.getProperty("webnms.rootdir")+"/images/new_bg3.gif");
		Image logo = icon.getImage();
		chart.getCategoryPlot().setBackgroundImage(logo);
                chart.getCategoryPlot().setRangeGridlinesVisible(false);
                chart.getCategoryPlot().setDomainGridlinesVisible(false);
		chart.setBackgroundImageAlpha (1.0f);
               }

        		ValueAxis rangeAxis = plot.getRangeAxis();
            	rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
				rangeAxis.setLowerMargin(0.15);
				rangeAxis.setUpperMargin(0.15);
        		plot.setRenderer(renderer);

				BarRenderer barrenderer = (BarRenderer)plot.getRenderer();
				barrenderer.setItemMargin(0.001);
				if(ismaxBarWidthSet)
					barrenderer.setMaximumBarWidth(maxBarWidth);

		return chart;
	}

    public String getStackedBarChartAsJPG() throws Exception{
      	JFreeChart chart = generateStackedBarChart();
		if(chart == null)
			return null;
		String path= getChartImage(chart,Integer.parseInt(getWidth()),Integer.parseInt(getHeight()),new ChartRenderingInfo());
		return path;
	}
protected String eumDial = "false";
 public String getEumDial()
	{
		return eumDial;
	}
	public void setEumDial(String eumDial)
	{

		this.eumDial  = eumDial;
	}

}

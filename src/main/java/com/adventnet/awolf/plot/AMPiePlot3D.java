package com.adventnet.awolf.plot;

import org.jfree.chart.plot.PiePlot3D;
import org.jfree.data.general.PieDataset;

/**
 * The 3D pie plot of the product's pie charts. ChartInfo sets its look (labels, colours,
 * angles); the drawing is JFreeChart's PiePlot3D.
 */
public class AMPiePlot3D extends PiePlot3D {

    public AMPiePlot3D(PieDataset dataset) {
        super(dataset);
    }
}

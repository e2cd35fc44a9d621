package com.adventnet.awolf.plot;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTick;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.TextAnchor;

/**
 * A date axis whose tick labels are drawn turned by a given angle (in radians), so that long
 * time labels of a horizontal axis do not overlap.
 */
public class CustomDateAxis extends DateAxis {

    private double angle = 0.0;

    public CustomDateAxis(String label) {
        super(label);
    }

    /**
     * Sets the angle (radians) of the tick labels and redraws the axis.
     */
    public void setAngle(double angle) {
        this.angle = angle;
        fireChangeEvent();
    }

    public double getAngle() {
        return angle;
    }

    protected List refreshTicksHorizontal(Graphics2D g2, Rectangle2D dataArea, RectangleEdge edge) {
        List ticks = super.refreshTicksHorizontal(g2, dataArea, edge);
        if (angle == 0.0) {
            return ticks;
        }
        TextAnchor anchor = edge == RectangleEdge.TOP ? TextAnchor.BOTTOM_RIGHT : TextAnchor.TOP_RIGHT;
        List turned = new ArrayList(ticks.size());
        for (Object o : ticks) {
            if (o instanceof DateTick) {
                DateTick t = (DateTick) o;
                turned.add(new DateTick(t.getTickType(), t.getDate(), t.getText(), anchor, anchor,
                        edge == RectangleEdge.TOP ? angle : -angle));
            } else {
                turned.add(o);
            }
        }
        return turned;
    }
}

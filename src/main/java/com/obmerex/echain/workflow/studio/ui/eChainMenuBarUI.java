/*
 * Menu bar look that paints the basic menu bar, then overlays a vertical translucent gradient from
 * light at the top to darker at the bottom.
 */
package com.obmerex.echain.workflow.studio.ui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicMenuBarUI;

public class eChainMenuBarUI extends BasicMenuBarUI {
	  /**
	   * Swing's UI lookup calls this static factory to get a new delegate for each menu bar.
	   */
	  public static ComponentUI createUI(JComponent x) {
	    return new eChainMenuBarUI();
	  }

	  public void paint(Graphics g, JComponent c) {
	    super.paint(g, c);

	    GradientPaint grad = new GradientPaint(0.0f,
	      0.0f, new Color(255,255,255,64), 0.0f, 
	      c.getBounds().height, new Color(20,20,20,50));

	    Graphics2D g2D = (Graphics2D) g;
	    g2D.setPaint(grad);
	    // Fills the whole bar, one pixel short on the right and bottom edges.
	    g2D.fillRect(0,0,c.getBounds().width-1,
	      c.getBounds().height-1);
	  }
}

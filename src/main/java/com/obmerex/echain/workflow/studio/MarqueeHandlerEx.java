/*
 * Handles mouse input on the workflow graph editor. When drawCommand is non-zero, it creates
 * vertices on press or release, draws rubber-band rectangles and connecting lines while dragging,
 * and builds edges between ports; when it is zero, it defers to the base marquee handler. A right
 * click without shift that barely moves opens a context menu for the selected cell, with property
 * editing, z-order for notes and icon replacement for image cells. The press, drag and release
 * handlers share start, current, bounds, port and firstPort, which release uses and then clears.
 * Hover and drag feedback is painted in XOR mode, so overlay runs in pairs: once to erase the old
 * picture, once to draw the new one.
 */
package com.obmerex.echain.workflow.studio;

import com.obmerex.echain.workflow.studio.dialog.SelectImgDlg;
import com.obmerex.echain.workflow.studio.util.ImageIcon;
import com.obmerex.echain.workflow.studio.util.Utilities;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.BasicMarqueeHandler;
import org.jgraph.graph.CellView;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphModel;
import org.jgraph.graph.PortView;

public class MarqueeHandlerEx extends
    BasicMarqueeHandler {
  /**
   * Screen position of the last press; mouseDragged measures dx and dy from here.
   */
  int m_XDifference;
  int m_YDifference;
  /**
   * Offset of the current drag from the press point, reset on each press; mouseReleased only opens
   * the popup menu when both stay under the graph tolerance, so a right-button drag shows no menu.
   */
  int dx;
  int dy;
  boolean m_dragging;

  /**
   * Graph being edited; its drawCommand and drawObject fields decide what a press, drag or release
   * does.
   */
  protected GraphEx graph;

  Container c;

  public MarqueeHandlerEx(GraphEx jgph) {

    graph = jgph;
  }

  protected transient Color defaultBorderColor = Color.black;
  /** Defines the current start location of this handler. */
  protected Point start, current;
  /** Defines the current bounds of this handler's graphical representation. */
  protected Rectangle bounds;

  /**
   * Port under the pointer while an edge is drawn, set by mouseMoved and mouseDragged; it becomes
   * the target of the new edge.
   */
  protected PortView port;

  /**
   * Port that was under the pointer at press time, copied from port; it becomes the source of the
   * new edge.
   */
  protected PortView firstPort;

  /**
   * In draw mode a press fixes the start point and source port, and for commands 3 and 7 it
   * inserts an image vertex or a note at the pointer right away and bumps the shared vertex
   * counter. The icon is picked from drawObject: value 7 gives no icon, and unknown values fall
   * back to the activity icon.
   */
  @Override
  public void mousePressed(MouseEvent event) {
    m_XDifference = event.getX();
    m_YDifference = event.getY();
    dx = 0;
    dy = 0;
    if (!isPopupTrigger(event) && !event.isConsumed()) {
      if (graph.drawCommand != 0) {

        start = event.getPoint();
        firstPort = port;

        ImageIcon icon;
        switch (graph.drawObject) {
          case 0:
            icon = NodeIcon.nodeStart;
            break;
          case 1:
            icon = NodeIcon.nodeEnd;
            break;
          case 2:
            icon = NodeIcon.nodeActivity;
            break;
          case 3:
            icon = NodeIcon.nodeControl;
            break;
          case 4:
            icon = NodeIcon.nodeFullAuto;
            break;
          case 5:
            icon = NodeIcon.nodeException;
            break;
          case 6:
            icon = NodeIcon.nodeFill;
            break;
          case 7:
            icon = null;
            break;
          case 8:
            icon = NodeIcon.nodeWait;
            break;
          default:
            icon = NodeIcon.nodeActivity;
        }
        // Only these two commands create a vertex on press; commands 1 and 2 create theirs on
        // release, from the rectangle set by dragging.
        if (graph.drawCommand == 3) {
          addVertex(GraphModelProvider.CELL_VERTEX_IMAGE, icon, new Rectangle(event.getPoint()), null);
          GraphEx.VertexID++;
        } else if (graph.drawCommand == 7) {
          addVertex(GraphModelProvider.CELL_VERTEX_NOTE, "注释：", new Rectangle(event.getPoint()), null);
          GraphEx.VertexID++;
        }

        event.consume();
      }
    }
    // A right press while a draw command is active clicks the toolbar select button to leave draw
    // mode, and skips the selection step below.
    if (isPopupTrigger(event) && graph.drawCommand != 0) {
      Studio.mainFrame.mat.jButtonSelect.doClick();
      return;
    } else if (isPopupTrigger(event) || graph.drawCommand != 0) {

      // Select if clicked inside existing selection
      boolean selected = false;
      Object selectedCells[] = graph.getSelectionCells();
      for (int i = 0; i < selectedCells.length && !selected; i++) {
        selected = graph.getCellBounds(selectedCells[i]).contains(event.getPoint());
      }
      // A press inside any selected cell keeps a multi-cell selection intact; otherwise the single
      // cell under the pointer, or nothing, becomes the selection.
      if (!selected) {
        graph.setSelectionCell(graph.getFirstCellForLocation(event.getX(), event.getY()));
      }

      event.consume();

    } else {
      super.mousePressed(event);
    }
  }

  /**
   * Release completes what press and drag started. A right release with little movement opens the
   * context menu. A release in draw mode after a drag turns the dragged rectangle into a vertex,
   * or the dragged line into an edge. Every path then clears start, current, bounds and both
   * ports, so the next gesture starts fresh.
   */
  @Override
  public void mouseReleased(MouseEvent event) {

    if (isPopupTrigger(event)) {
      // With a tolerance of 4, for example, a drag of (3, -2) still opens the menu, while a drag
      // of (6, 0) does not.
      if (Math.abs(dx) < graph.getTolerance()
          && Math.abs(dy) < graph.getTolerance()) {
        Object cell = graph.getFirstCellForLocation(event.getX(), event.getY());

        // Right-clicking empty canvas clears the selection, so the menu built below gets no cell
        // entries.
        if (cell == null) {
          graph.clearSelection();
        }
        Container cw = graph;
        do {
          cw = cw.getParent();
        }
        while (cw != null && !(cw instanceof GraphEx));

        // The menu is built only when this handler belongs to the studio main frame's graph.
        if (graph != null && graph == Studio.mainFrame.graph) {
          JPopupMenu pop = new JPopupMenu();
          final Object selectionCell = graph.getSelectionCell();
          // Cell entries appear only when the selected cell is a DefaultGraphCell whose user
          // object is a UserObject. The listeners keep the selectionCell and userObject that were
          // current at release.
          if (selectionCell instanceof DefaultGraphCell) {
            Object obj = ((DefaultGraphCell) selectionCell).getUserObject();

            if (obj instanceof UserObject) {
              final Object userObject = obj;
              JMenuItem mi = new JMenuItem("属性");
              mi.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
              mi.setIcon(MenuIcon.wizardiconoffice);
              mi.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                  ((UserObject) userObject).showPropertyDialog(graph, selectionCell);
                }
              });
              pop.addSeparator();
              pop.add(mi);

              // Notes also get bring-to-front and send-to-back items, which reorder the cell in
              // the graph model.
              if (selectionCell instanceof NoteCell) {
                mi = new JMenuItem("置于顶层");
                mi.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
                mi.setIcon(MenuIcon.tofront);
                mi.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent e) {
                    graph.getModel().toFront(new Object[] { selectionCell });
                  }
                });
                pop.add(mi);
                mi = new JMenuItem("置于底层");
                mi.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
                mi.setIcon(MenuIcon.toback);
                mi.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent e) {
                    graph.getModel().toBack(new Object[] { selectionCell });
                  }
                });
                pop.add(mi);
              }
              // Image cells get an icon-change item, which opens the image chooser and reads its
              // result after show returns.
              if (selectionCell instanceof ImageCell) {
                JMenuItem mi2 = new JMenuItem("更改显示图标");
                mi2.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
                mi2.setIcon(MenuIcon.wizardiconggtb);
                mi2.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent e) {
                    SelectImgDlg dlgSelectImg = new SelectImgDlg(Studio.mainFrame);
                    Utilities.setWindow(Studio.mainFrame, dlgSelectImg);
                    dlgSelectImg.setSize(345, 150);
                    dlgSelectImg.show();
                    if (dlgSelectImg.isOK) {
                      String sRet = dlgSelectImg.getReturnValue();
                      // This fixed choice restores the built-in icon whose kind matches the first
                      // characters of the current icon's description, then resets the box to
                      // 80x50. A description with no matching prefix keeps its icon but is still
                      // resized.
                      if (sRet != null && sRet.equals("系统缺省")) {

                        Object obj = Studio.mainFrame.
                            graph.getSelectionCell();
                        Map changeMap = new Hashtable();
                        Map attrs = ( (ImageCell) obj).getAttributes();

                        Icon ic = GraphConstants.getIcon(attrs);
                        if (ic.toString().startsWith("人工")) {
                          GraphConstants.setIcon(attrs, NodeIcon.nodeActivity);
                        }
                        else if (ic.toString().startsWith("自动")) {
                          GraphConstants.setIcon(attrs, NodeIcon.nodeControl);
                        }
                        else if (ic.toString().startsWith("开始")) {
                          GraphConstants.setIcon(attrs, NodeIcon.nodeStart);
                        }
                        else if (ic.toString().startsWith("结束")) {
                          GraphConstants.setIcon(attrs, NodeIcon.nodeEnd);
                        }
                        else if (ic.toString().startsWith("全局")) {
                          GraphConstants.setIcon(attrs, NodeIcon.nodeFullAuto);
                        }
                        else if (ic.toString().startsWith("异常")) {
                          GraphConstants.setIcon(attrs, NodeIcon.nodeException);
                        }
                        else if (ic.toString().startsWith("补偿")) {
                          GraphConstants.setIcon(attrs, NodeIcon.nodeFill);
                        }
                        else if (ic.toString().startsWith("等待")) {
                          GraphConstants.setIcon(attrs, NodeIcon.nodeWait);
                        }
                        else if (ic.toString().startsWith("单选")) {
                          GraphConstants.setIcon(attrs, NodeIcon.nodeSingle);
                        }
                        else if (ic.toString().startsWith("多选")) {
                          GraphConstants.setIcon(attrs, NodeIcon.nodeMulti);
                        }
                        else if (ic.toString().startsWith("条件")) {
                          GraphConstants.setIcon(attrs, NodeIcon.nodeCondition);
                        }

                        Rectangle2D rect = GraphConstants.getBounds(attrs);
                        GraphConstants.setBounds(attrs, new Rectangle2D.Double(rect.getX(), rect.getY(), 80, 50));
                        changeMap.put(obj, attrs);
                        Studio.mainFrame.graph.getGraphLayoutCache().edit(changeMap, null, null, null);

                      }
                      else if (sRet != null && sRet.length() > 1) {
                        Object obj = Studio.mainFrame.
                            graph.getSelectionCell();
                        Map changeMap = new Hashtable();
                        Map attrs = ( (ImageCell) obj).getAttributes();
                        Icon ic = GraphConstants.getIcon(attrs);
                        ImageIcon iNew = new ImageIcon( (System.getProperty("java.home") +
                                                         java.io.File.separator+"echain"+java.io.File.separator+"nodeicon"+java.io.File.separator) + sRet,
                                                       (ic.toString().substring(0, 2) +
                            sRet));
                        GraphConstants.setIcon(attrs, iNew);

                        Rectangle2D rect = GraphConstants.getBounds(attrs);
                        // The box is the icon size plus margins; for example, a 48x48 icon gives a
                        // 58x78 box at the same origin.
                        GraphConstants.setBounds(attrs, new Rectangle2D.Double(rect.getX(), rect.getY(), iNew.getIconWidth() + 10, iNew.getIconHeight() + 30));
                        changeMap.put(obj, attrs);
                        Studio.mainFrame.graph.getGraphLayoutCache().edit(changeMap, null, null, null);
                      }

                    }
                  }
                });
                pop.add(mi2);
              }

            }

          }
          pop.show(graph, event.getX(), event.getY());
        }
      }
      event.consume();
    } else if (event != null && !event.isConsumed() && bounds != null &&
               graph.drawCommand != 0) {
      // bounds is set only by a drag in draw mode, so a plain click creates nothing for commands
      // 1, 2, 4 and 5. The screen rectangle is converted to model coordinates and grown by one
      // pixel in each direction.
      graph.fromScreen(bounds);
      bounds.width++;
      bounds.height++;

      if (graph.drawCommand != 0) {
        graph.setScale(1);
      }

      if (graph.drawCommand == 1) {
        addVertex(GraphModelProvider.CELL_VERTEX_DEFAULT, "", bounds, Color.black);
      } else if (graph.drawCommand == 2) {
        Object cell = addVertex(GraphModelProvider.CELL_VERTEX_TEXT, "Type Here", bounds, Color.black);
        // A text vertex opens in-place editing on its placeholder text right after insertion.
        graph.startEditingAtCell(cell);
      } else if (graph.drawCommand == 5) {
        // Command 5 draws an edge with simple routing and command 4 a plain edge; both use the
        // start and current points left by the drag.
        ConnectPort(6);
      } else if (graph.drawCommand == 4) {
        ConnectPort(5);
      }

      event.consume();
    }

    firstPort = null;
    port = null;
    start = null;
    current = null;
    bounds = null;
    super.mouseReleased(event);
  }

  /**
   * Reports the pointer position in the status bar. In draw mode it shows a crosshair, and in the
   * two edge modes it tracks the port under the pointer; holding shift turns off the jump to a
   * vertex's port.
   */
  public void mouseMoved(MouseEvent event) {
    if (Studio.mainFrame != null) {
      Studio.mainFrame.mat.status_position.setText("X:" + event.getX() +"  Y:" + event.getY());
    }
    if (graph.drawCommand != 0 && !event.isConsumed()) {
      graph.setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
      event.consume();
      if (graph.drawCommand == 5 || graph.drawCommand == 4) {
        PortView oldPort = port;
        PortView newPort = getPortViewAt(event.getX(), event.getY(),
                                         !event.isShiftDown());
        // Repainting only when the port changes keeps the highlight steady. The first XOR overlay
        // erases the old port highlight, and the second draws the new one.
        if (oldPort != newPort) {
          Graphics g = graph.getGraphics();
          Color bg = graph.getBackground();
          Color fg = graph.getMarqueeColor();
          g.setColor(fg);
          g.setXORMode(bg);
          overlay(g);
          port = newPort;
          g.setColor(bg);
          g.setXORMode(fg);
          overlay(g);
          g.dispose();
        }

      }
    }
    super.mouseMoved(event);
  }

  /**
   * Invoked when the mouse is dragged. This method draws a marquee, let's
   * other objects handle the rest.
   *
   * @param event the MouseEvent.
   */
  public void mouseDragged(MouseEvent event) {
    // These offsets feed the tolerance check in mouseReleased.
    dx = event.getX() - m_XDifference;
    dy = event.getY() - m_YDifference;
    if (Studio.mainFrame != null) {
      Studio.mainFrame.mat.status_position.setText("X:" + event.getX() +"  Y:" + event.getY());
    }
    if (!event.isConsumed() && graph.drawCommand != 0) {

      // Erase the previous rubber band, update current and bounds, then draw the new band in XOR
      // mode.
      Graphics g = graph.getGraphics();
      Color bg = graph.getBackground();
      Color fg = Color.black;
      g.setColor(fg);
      g.setXORMode(bg);
      overlay(g);
      // current snaps to the grid, but when an edge mode finds a port, the raw pointer position is
      // used instead.
      current = graph.snap(event.getPoint());
      if (graph.drawCommand == 5 || graph.drawCommand == 4) {
        port = getPortViewAt(event.getX(), event.getY(), !event.isShiftDown());
        if (port != null) {
          current = graph.toScreen(event.getPoint());
        }
      }

      // bounds spans both points; for example, start (10,20) and current (50,5) give x 10, y 5,
      // width 40, height 15.
      bounds = new Rectangle(start).union(new Rectangle(current));

      g.setColor(bg);
      g.setXORMode(fg);
      overlay(g);
      g.dispose();

      event.consume();
    } else {
      super.mouseDragged(event);
    }
  }

  /**
   * Paints the marquee.
   *
   * @param g the Graphics.
   */
  public void overlay(Graphics g) {
    // The base call paints the standard marquee. The port highlight is painted on a separate
    // Graphics taken from the graph, not on the XOR-mode g.
    super.overlay(graph, g, true);
    Graphics pg = graph.getGraphics();
    paintPort(pg);
    pg.dispose();
    // A shape is drawn only after a drag has set bounds: a line from start to current in the edge
    // modes, and a rectangle in the other draw modes.
    if (bounds != null && start != null) {
      if ( (graph.drawCommand == 4 || graph.drawCommand == 5) &&
          current != null) {
        g.drawLine(start.x, start.y, current.x, current.y);
      } else if (graph.drawCommand != 0) {
        g.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);
      }
    }
  }

  /**
   * Hilights the specified port.
   *
   * @param g the Graphics.
   */
  protected void paintPort(Graphics g) {
    // A port with an offset attribute is highlighted at its own bounds; any other port is
    // highlighted at its parent vertex's bounds.
    if (port != null) {
      boolean offset = (GraphConstants.getOffset(port.getAllAttributes()) != null);
      Rectangle r = (offset) ? port.getBounds().getBounds() : port.getParentView().getBounds().getBounds();

      r = graph.toScreen(new Rectangle(r));
      // The screen rectangle grows by s on every side; for example, (100,100,10,10) becomes
      // (97,97,16,16).
      int s = 3;
      r.translate( -s, -s);
      r.setSize(r.width + 2 * s, r.height + 2 * s);
      graph.getUI().paintCell(g, port, r, true);
    }
  }

  /**
   * A forced marquee event is sent to this handler instead of the graph UI's own handling. Alt
   * with a right click on a selected edge is left to the UI; draw mode and right clicks are always
   * forced.
   */
  public boolean isForceMarqueeEvent(MouseEvent e) {
    Object obj = graph.getSelectionCell();

    if (e.isAltDown() && isPopupTrigger(e) && obj instanceof DefaultEdge) {
      return false;
    }

    return graph.drawCommand != 0 ||
        isPopupTrigger(e) || super.isForceMarqueeEvent(e);
  }

  /**
   * Right button without shift counts as a popup trigger, whatever the platform's own popup rule
   * is; a null event is never one.
   */
  protected boolean isPopupTrigger(MouseEvent e) {
    if (e != null) {
      return (SwingUtilities.isRightMouseButton(e) && !e.isShiftDown());
    } else {
      return false;
    }
  }

  /**
   * Cells get an 80x60 box at the given point unless the type overrides it. CELL_VERTEX_IMAGE
   * expects an ImageIcon whose description names the node kind; CELL_VERTEX_NOTE needs bounds.
   */
  public Object addVertex(int type, Object userObj,
                          Rectangle bounds, Color border) {
    // One attribute map is passed to createCell and stored in viewMap for insertion, so size and
    // icon changes made after the cell is created still reach the model. A null border leaves the
    // border colour unset. The new cell is returned.
    Map viewMap = new Hashtable();
    AttributeMap map = new AttributeMap();
    GraphModelProvider gmp = graph.graphModelProvider;
    GraphModel model = graph.getModel();
    if (bounds != null) {
      GraphConstants.setBounds(map,
                               new Rectangle2D.Double(bounds.getX(),
                                                      bounds.getY(),
                                                      80, 60));
    }
    GraphConstants.setOpaque(map, false);
    if (border != null) {
      GraphConstants.setBorderColor(map, border);
    }
    GraphConstants.setFont(map, new Font(null, 0, 12));

    Object cell = null;
    List toInsert = new LinkedList();

    switch (type) {
      case GraphModelProvider.CELL_VERTEX_TEXT:
        cell = gmp.createCell(model, GraphModelProvider.CELL_VERTEX_TEXT, new UserObject(userObj.toString()),
                              map);
        break;
      case GraphModelProvider.CELL_VERTEX_IMAGE:
        cell = gmp.createCell(model, GraphModelProvider.CELL_VERTEX_IMAGE, new UserObject(""),
                              map);
        // The icon description becomes a one-letter node type for the node property tab. Start
        // vertices become 45x40, and end, global, exception and fill vertices become 55x60; the
        // rest keep 80x60. A description outside this list is passed on unchanged.
        String sType = ( (ImageIcon) userObj).getDescription();
        if (sType.equalsIgnoreCase("开始")) {
          sType = "S";
          if (bounds != null) {
            GraphConstants.setBounds(map,
                                     new Rectangle2D.Double(bounds.getX(),
                bounds.getY(),
                45, 40));
          }
        }
        else if (sType.equalsIgnoreCase("结束")) {
          sType = "E";
          if (bounds != null) {
            GraphConstants.setBounds(map,
                                     new Rectangle2D.Double(bounds.getX(),
                bounds.getY(),
                55, 60));
          }
        }
        else if (sType.equalsIgnoreCase("人工")) {
          sType = "A";
        }
        else if (sType.equalsIgnoreCase("自动")) {
          sType = "C";
        }
        else if (sType.equalsIgnoreCase("全局")) {
          sType = "G";
          if (bounds != null) {
            GraphConstants.setBounds(map,
                                     new Rectangle2D.Double(bounds.getX(),
                bounds.getY(),
                55, 60));
          }
        }
        else if (sType.equalsIgnoreCase("异常")) {
          sType = "X";
          if (bounds != null) {
            GraphConstants.setBounds(map,
                                     new Rectangle2D.Double(bounds.getX(),
                bounds.getY(),
                55, 60));
          }
        }
        else if (sType.equalsIgnoreCase("补偿")) {
          sType = "F";
          if (bounds != null) {
            GraphConstants.setBounds(map,
                                     new Rectangle2D.Double(bounds.getX(),
                bounds.getY(),
                55, 60));
          }
        }
        else if (sType.equalsIgnoreCase("等待")) {
          sType = "W";
        }
        Studio.mainFrame.tabNode.initPropContent("Node", cell, sType);

        ( (DefaultGraphCell) cell).addPort();
        break;
      case GraphModelProvider.CELL_VERTEX_NOTE:
        // Notes always use the given bounds, at 80x40, opaque with a pale fill and text aligned to
        // the top left.
        GraphConstants.setBounds(map,
                                 new Rectangle2D.Double(bounds.getX(),
            bounds.getY(),
            80, 40));
        GraphConstants.setOpaque(map, true);
        GraphConstants.setBorderColor(map, new Color(153, 0, 51));
        GraphConstants.setBackground(map, new Color(255, 255, 204));
        GraphConstants.setVerticalAlignment(map, SwingConstants.TOP);
        GraphConstants.setHorizontalAlignment(map, SwingConstants.LEFT);
        cell = gmp.createCell(model, GraphModelProvider.CELL_VERTEX_NOTE, new UserObject(userObj.toString()),
                              map);
        break;
      default:
        cell = gmp.createCell(model, GraphModelProvider.CELL_VERTEX_DEFAULT, new UserObject(userObj.toString()),
                              map);
        break;
    }
    viewMap.put(cell, map);
    toInsert.add(cell);
    // The icon is stored in the same map that viewMap holds, so it is included in the insert
    // below.
    if (userObj instanceof ImageIcon) {
      GraphConstants.setIcon(map, (ImageIcon) userObj);
    }
    // A single insert adds the cell together with its attributes taken from viewMap.
    model.insert(toInsert.toArray(), viewMap, null, null, null);
    return cell;
  }

  /**
   * Return a port view at the specified location (or null). If jump is true
   * then the location does not have to correspond to the port location, but
   * only to the parent vertex view.
   *
   * @param x x-coordinate to search for a port.
   * @param y y-coordinate to search for a port.
   * @param jump true if the location does not have to correspond to the
   * port location.
   * @return the port closest to the given location or null.
   */
  public PortView getPortViewAt(int x, int y, boolean jump) {
    // Looks for a port exactly at the point in model coordinates first. Only on a miss, and with
    // jump set, does it fall back to the first child of the vertex under the pointer, provided
    // that child's view is a PortView.
    Point sp = graph.fromScreen(new Point(x, y));
    PortView port = graph.getPortViewAt(sp.getX(), sp.getY());
    if (port == null && jump) {
      Object cell = graph.getFirstCellForLocation(x, y);
      if (graph.isVertex(cell)) {
        Object tmp = graph.getModel().getChild(cell, 0);
        CellView tmpView = graph.getGraphLayoutCache().getMapping(tmp, false);
        if (tmpView instanceof PortView) {
          port = (PortView) tmpView;
        }
      }
    }
    return port;
  }

  /**
   * Implementation of a special-purpose edge insertion.
   */
  protected void ConnectPort(int LineType) {
    // Builds an edge from start and current as its two points, with a filled classic arrow at the
    // target end.
    GraphModelProvider gmp = graph.graphModelProvider;
    GraphModel model = graph.getModel();
    Point p = graph.fromScreen(new Point(start));
    Point p2 = graph.toScreen(new Point(current));

    ArrayList list = new ArrayList();
    list.add(p);
    list.add(p2);

    // Construct Edge with no label
    AttributeMap map = new AttributeMap();
    GraphConstants.setPoints(map, list);

    GraphConstants.setLineEnd(map, GraphConstants.ARROW_CLASSIC);
    GraphConstants.setEndFill(map, true);
    // LineType 6, sent for command 5, adds simple routing; LineType 5 keeps the default routing.
    if (LineType == 6) {
      GraphConstants.setRouting(map, GraphConstants.ROUTING_SIMPLE);
    }

    Map viewMap = new Hashtable();
    Object cell = gmp.createCell(model, GraphModelProvider.CELL_EDGE_DEFAULT, new UserObject(""), map);

    /** 给默认Route的属性赋默认值 */
    Studio.mainFrame.tabRoute.initPropContent("Route", cell, "R");

    viewMap.put(cell, map);
    Object[] insert = new Object[] { cell };

    // firstPort becomes the edge's source and port its target; a missing end is simply left
    // unconnected.
    ConnectionSet cs = new ConnectionSet();
    if (firstPort != null) {
      cs.connect(cell, firstPort.getCell(), true);
    }
    if (port != null) {
      cs.connect(cell, port.getCell(), false);
    }
    graph.getModel().insert(insert, viewMap, cs, null, null);
    // An edge is kept only when both ends are attached. The source vertex's id is copied into both
    // "from" and "nodeid", the target vertex's id into "noderouternodeid", and the shared line
    // counter is bumped.
    if (firstPort != null && port != null) {
      UserObject thisLine = (UserObject) ( (DefaultEdge) cell).
          getUserObject();
      DefaultGraphCell ce = (DefaultGraphCell) firstPort.getParentView().
          getCell();
      UserObject usobj = (UserObject) ce.getUserObject();
      thisLine.putProperty("from", usobj.getProperty("id"));
      thisLine.putProperty("nodeid", usobj.getProperty("id"));
      ce = (DefaultGraphCell) port.getParentView().getCell();
      usobj = (UserObject) ce.getUserObject();
      thisLine.putProperty("noderouternodeid", usobj.getProperty("id"));
      GraphEx.LineID++;
    }
    else {
      // An edge with a missing end is removed right after insertion, so a drag that starts or ends
      // away from a port leaves no edge.
      graph.getModel().remove(insert);
    }
  }

  /**
   * Returns the user object of the vertex that owns the edge's source port, or null if the edge
   * has no source. The port's parent must be an ImageCell.
   */
  public UserObject getFromNode(DefaultEdge de) {
    DefaultPort dp = (DefaultPort) de.getSource();
    if (dp == null) {
      return null;
    }

    ImageCell ic = (ImageCell) dp.getParent();
    if (ic == null) {
      return null;
    }
    return (UserObject) ic.
        getUserObject();
  }

  /**
   * Returns the user object of the vertex that owns the edge's target port, or null if the edge
   * has no target. The port's parent must be an ImageCell.
   */
  public UserObject getToNode(DefaultEdge de) {
    DefaultPort dp = (DefaultPort) de.getTarget();
    if (dp == null) {
      return null;
    }

    ImageCell ic = (ImageCell) dp.getParent();
    if (ic == null) {
      return null;
    }
    return (UserObject) ic.
        getUserObject();
  }
}

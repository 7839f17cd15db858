/*
 * Gutter column of labels beside bookmarked lines of an EditorTextPane, plus an icon on the
 * current line. Bookmarks live in a sorted int array that setBookMark toggles. refreshPanel reads
 * the current row and line count from the pane, trims bookmarks past the end, and rebuilds one
 * label per marked line, with markSet stopping duplicates. nextBookMark and previousBookMark
 * search relative to the line read at the last refresh.
 */
package com.obmerex.echain.workflow.studio.ui;

import com.obmerex.echain.workflow.studio.util.ImageIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.util.Arrays;
import java.util.HashSet;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;

public class MarkPanel extends JPanel {

	private static final long serialVersionUID = -1491252233742587007L;
	private int currentLine = 1;
	private int DEFAULT_WIDTH = 16;
	private int DEFAULT_HEIGHT = 20;
	private JTextPane textPane = null;
	/**
	 * bookMark[0..bookMarkLength) holds one-based lines in ascending order, and the rest is zero.
	 * Capacity starts at 100 and grows when full.
	 */
	private int[] bookMark = new int[100];
	private int bookMarkLength = 0;
	private HashSet<String> markSet = new HashSet<String>();
	private ImageIcon currentLineIcon = null;

	public void setBookMark(int line) {
		// -1 clears every bookmark.
		if (line == -1) {
			bookMarkLength = 0;
			Arrays.fill(bookMark, 0);
		} else {
			// binarySearch runs on a copy of only the used slots, so the zero tail can't disturb
			// it.
			int[] temp = new int[bookMarkLength];
			for (int i = 0; i < bookMarkLength; i++) {
				temp[i] = bookMark[i];
			}

			int pos = Arrays.binarySearch(temp, line);
			if (pos >= 0) {
				// A line already present is toggled off by shifting later entries left and zeroing
				// the freed slot.
				for (int i = pos; i < bookMarkLength - 1; i++) {
					bookMark[i] = bookMark[i + 1];
				}
				bookMark[bookMarkLength - 1] = 0;
				bookMarkLength--;
			} else {
				// binarySearch returns -(insertion point)-1, so e.g. -3 gives position 2.
				pos = Math.abs(pos) - 1;
				if (bookMarkLength == bookMark.length) {
					// Doubles capacity when full, e.g. from 100 to 200.
					bookMark = Arrays.copyOf(bookMark, bookMark.length * 2);
				}
				bookMarkLength++;
				// Shifts entries right from the end to open pos, keeping ascending order; e.g.
				// [2,5,9] plus 7 becomes [2,5,7,9].
				for (int i = bookMarkLength - 1; i > pos; i--) {
					bookMark[i] = bookMark[i - 1];
				}
				bookMark[pos] = line;
			}
		}
		refreshPanel();
	}

	public MarkPanel(JTextPane tPane) {
		currentLineIcon = new ImageIcon(getClass().getResource("/images/linemark_fe.gif"));
		textPane = tPane;
		setLayout(null);
		setBackground(Color.lightGray);
		refreshPanel();
	}

	public void setDefaultHeight(int height) {
		DEFAULT_HEIGHT = height;
	}

	private JLabel insert(int line, Icon icon) {
		markSet.add(Integer.toString(line));
		JLabel label = new JLabel();
		label.setIcon(icon);
		// Width is the icon's preferred width plus 5, at least DEFAULT_WIDTH.
		int width = label.getPreferredSize().width + 5;
		if (width < DEFAULT_WIDTH) {
			width = DEFAULT_WIDTH;
		}
		int height = DEFAULT_HEIGHT * line;
		this.setPreferredSize(new Dimension(width, height));

		if (line == 1) {
			label.setBounds(1, 0, width - 5, DEFAULT_HEIGHT);
		} else {
			// Same layout as the line number gutter: the label's top is (line-1) rows down.
			label.setBounds(1, (line - 1) * DEFAULT_HEIGHT, width - 5, DEFAULT_HEIGHT);
		}
		label.setVerticalAlignment(SwingConstants.CENTER);
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setForeground(SystemColor.activeCaptionText);

		Component[] components = getComponents();
		for (int i = 0; i < components.length; i++) {
			components[i].setSize(width - 5, DEFAULT_HEIGHT);
		}
		return label;
	}

	public void refreshPanel() {
		currentLine = ((EditorTextPane) textPane).getCurrentRow();
		// The first bookmark at or past this limit is cut along with all that follow, since
		// entries are sorted.
		int maxLineNum = ((EditorTextPane) textPane).getLineCount() + 1;
		for (int i = 0; i < bookMarkLength; i++) {
			if (bookMark[i] >= maxLineNum) {
				for (int j = i; j < bookMarkLength; j++)
					bookMark[j] = 0;
				bookMarkLength = i;
			}
		}

		this.removeAll();
		// Cleared with the labels so it holds only the lines added in this pass.
		markSet.clear();
		for (int i = 0; i < bookMarkLength; i++) {
			if (!markSet.contains(Integer.toString(bookMark[i]))) {
				this.add(insert(bookMark[i], bookMarkIcon));
			}
		}

		// The current line gets its icon only if no bookmark label already sits there.
		if (!markSet.contains(Integer.toString(currentLine))) {
			this.add(insert(currentLine, currentLineIcon));
		}
		this.repaint();
	}

	public int nextBookMark() {
		for (int i = 0; i < bookMarkLength; i++) {
			// E.g. with marks [2,5,9], current 5 returns 9 and current 4 returns 5; -1 means none
			// follows.
			if (bookMark[i] == currentLine && (i + 1) < bookMarkLength) {
				return bookMark[i + 1];
			} else if (bookMark[i] > currentLine) {
				return bookMark[i];
			}
		}
		return -1;
	}

	public int previousBookMark() {
		for (int i = bookMarkLength - 1; i >= 0; i--) {
			// E.g. with marks [2,5,9], current 5 returns 2 and current 6 returns 5; -1 means none
			// precedes.
			if (bookMark[i] == currentLine && (i - 1) >= 0) {
				return bookMark[i - 1];
			} else if (bookMark[i] < currentLine) {
				return bookMark[i];
			}
		}
		return -1;
	}

	private static final ImageIcon bookMarkIcon = null;
}

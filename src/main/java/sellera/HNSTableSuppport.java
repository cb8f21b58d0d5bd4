/*
 * Builds an editable three-column JTable (gloss, manual, non-manual) over an array of HNSSign
 * objects. The table model reads and writes each cell straight through to the signs, converting
 * the manual column between the sign's stored form and Unicode with an HNSOctetUCSMap.
 * makeHNSTable gives each column a width, renderer and editor; all of them draw text antialiased
 * and differ only in font, with the Hamnosysunicode font for the manual column and Lucida Console
 * for the other two.
 */
package sellera;

import dralaro.HNSSign;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import util.HNSOctetUCSMap;

/**
 * Provisional support for editing HNS signs, a sequence 
 * 	of {gloss, manual, non-manual} triples
 */

public class HNSTableSuppport {

	public static JTable makeHNSTable(HNSSign[] signs) {
		TableModel hmodel = new HNSModel(signs);		
		JTable htable = new JTable(hmodel);		
		// create cell renderers and editors
		SSCCellRenderer hmanrndrr = new HNSManCellRenderer();
		SSCCellRenderer hstdrndrr = new HNSStdCellRenderer();
		SSCCellEditor hmaneditor = new HNSManCellEditor();
		SSCCellEditor hstdeditor = new HNSStdCellEditor();
		// configure table
		htable.setRowHeight(24);
		int NC = hmodel.getColumnCount();
		// set column sizes and assign renderers and editors
		int[] widths = {40, 300, 30};
		SSCCellRenderer[] rndrrs = {hstdrndrr, hmanrndrr, hstdrndrr};
		SSCCellEditor[] editors = {hstdeditor, hmaneditor, hstdeditor};
		for (int i = 0; i != NC; i++) {
			TableColumn hmcol = htable.getColumnModel().getColumn(i);
			hmcol.setPreferredWidth(widths[i]);
			hmcol.setCellRenderer(rndrrs[i]);
			hmcol.setCellEditor(editors[i]);
		}
		return htable;
	}

	public static class HNSModel extends AbstractTableModel {	
		/**
		 * Used both ways: ucs() for display in getValueAt and octet() for storage in setValueAt.
		 */
		private HNSOctetUCSMap humap =
				HNSOctetUCSMap.getHNSMapOctetAllUCS();
		private int size;
		private String[] colNames = {"Gloss", "HNS-Man", "HNS-Non-Man"};
		private String[] data = {"", "", ""};
		private HNSSign[] signs;
		
		public HNSModel(HNSSign[] signs) {
			this.signs = signs;
			// The row count is fixed here from the array length and is never updated later.
			size = this.signs.length;
		}
		
		public int getColumnCount() {
			return colNames.length;
		}
		public int getRowCount() {
			return size;
		}
		@Override
		public String getColumnName(int col) {
			return colNames[col];
		}	
		@Override
		public Object getValueAt(int row, int col) {
			String val = null;
			// Rows at or beyond size give null; a row in range gives "" for a null field or for a
			// column other than 0 to 2.
			if (row < size) {
				HNSSign sign = signs[row];
				if (col == 0) {
					val = sign.gloss();
				} else if (col == 1) { // HNS MANUAL returned in Unicode
					val = humap.ucs(sign.man()); // now convert
				} else if (col == 2) {
					val = sign.nonMan();
				}
				if (val == null) val = "";
			}
			return val;			
		}
		@Override
		public void setValueAt(Object value, int row, int col) {
			// The cast holds because the editors are built on a JTextField, whose edited value is
			// a String.
			String sval = (String) value;
			if (row < size) {
				HNSSign sign = signs[row];
				if (col == 0) {
					sign.setGloss(sval);
				} else if (col == 1) { // HNS MANUAL input in Unicode
					sign.setMan(humap.octet(sval)); // so must convert
				} else if (col == 2) {
					sign.setNonMan(sval);
				}
				// notify listeners of change
				fireTableCellUpdated(row, col);
			}
		}
		@Override
		public Class<?> getColumnClass(int c) {
			// The class is taken from row 0, so every column reports String while the table has at
			// least one row.
			return getValueAt(0, c).getClass();
		}
		@Override
		public boolean isCellEditable(int row, int col) {
			return true;
		}
	}

	/*
	 * Fonts for data cells
	 */

	public static final Font FONT_LUCIDA_C = new Font("Lucida Console", Font.PLAIN, 12);
	public static final Font FONT_COURIER = new Font("Courier New", Font.PLAIN, 14);
	public static final Font FONT_HNS_U = new Font("Hamnosysunicode", Font.PLAIN, 20);
	
	/*
	 * Cell renderers
	 */
	public static final RenderingHints AA_HINTS =
			   new RenderingHints(
					   RenderingHints.KEY_TEXT_ANTIALIASING, 
					   RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

	public static abstract class SSCCellRenderer
	extends DefaultTableCellRenderer {
		protected Font rendererFont;
		@Override
		public Component getTableCellRendererComponent(
				JTable table, Object item, 
				boolean isSelected, boolean hasFocus, 
				int row, int col) 
		{
			// The font is set after the base call so that the column font replaces the one the
			// base call takes from the table.
			super.getTableCellRendererComponent(table, (String) item, 
					isSelected, hasFocus, row, col);		
			setFont(rendererFont);
			return this;	
		}
		@Override
		protected void paintComponent(Graphics g) {
			((Graphics2D) g).setRenderingHints(AA_HINTS);
			// The hints are set before painting so the text is drawn antialiased.
			super.paintComponent(g);
		}
	}

	public static class HNSManCellRenderer
	extends SSCCellRenderer {	
		public HNSManCellRenderer() {
			// Subclasses choose the font in their constructors; the base class leaves rendererFont
			// null.
			rendererFont = FONT_HNS_U;
		}
	}

	public static class HNSStdCellRenderer
	extends SSCCellRenderer {
		public HNSStdCellRenderer() {
			rendererFont = FONT_LUCIDA_C;
		}
	}

	/*
	 * Cell editors
	 */

	public static abstract class SSCCellEditor
	extends DefaultCellEditor {
		protected Font rendererFont;
		/**
		 * This is static because it is used by the text field built inside the super() call, where
		 * instance fields cannot yet be referenced.
		 */
		protected static RenderingHints aaHints =
				   new RenderingHints(
						   RenderingHints.KEY_TEXT_ANTIALIASING, 
						   RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		public SSCCellEditor() {
			// default constructor needs a component to edit
			super(new JTextField() {
					protected void paintComponent(Graphics g) {
						((Graphics2D) g).setRenderingHints(aaHints);
						super.paintComponent(g);
					}
				});
		}
		@Override
		public Component getTableCellEditorComponent(JTable table,
				Object item, boolean isSelected, int row, int col)
		{
			Component cpt = super.getTableCellEditorComponent(table, (String) item, isSelected,
					row, col);
			// The font is applied each time editing starts, so the edited text matches the font of
			// the rendered column.
			cpt.setFont(rendererFont);
			return cpt;
				
		}
	}

	public static class HNSManCellEditor
	extends SSCCellEditor {
		public HNSManCellEditor() {
			// The manual column is edited as Unicode, so it needs the same font as its renderer.
			rendererFont = FONT_HNS_U;
		}
	}
	
	public static class HNSStdCellEditor
	extends SSCCellEditor {
		public HNSStdCellEditor() {
			rendererFont = FONT_LUCIDA_C;
		}
	}
	
	
}

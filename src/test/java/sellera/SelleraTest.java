/*
 * Exercises three Swing pieces: a folder file list that shows only plain files and hands a
 * double-clicked entry to a receiver, a table that shows and edits the manual field of signs, and
 * an undo controller whose keymap actions undo and redo a typed run as one step. Each test builds
 * the component directly and drives it with dispatched events, cell editing or keymap actions. It
 * then checks the visible text or the value written back.
 */
package sellera;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dralaro.HNSSign;

class SelleraTest {

   @Test
   void fileListShowsFilesOnlyAndDoubleClickSelectsOne(@TempDir Path dir) throws Exception {
      // Two files and one directory are created; the count of 2 below shows the directory is left
      // out.
      Files.createFile(dir.resolve("a.sigml"));
      Files.createFile(dir.resolve("b.txt"));
      Files.createDirectory(dir.resolve("sub"));
      FileList fl = new FileList(dir.toString());
      List<File> chosen = new ArrayList<>();
      fl.setSelectionReceiver(chosen::add);
      JScrollPane sp = fl.getFilesScroller(200, 5);
      JList<?> list = (JList<?>) sp.getViewport().getView();
      // Sizing the list to its preferred size lays out its cells, so getCellBounds gives a
      // rectangle the clicks below can target.
      list.setSize(list.getPreferredSize());
      ListModel<?> mdl = list.getModel();
      List<Object> names = new ArrayList<>();
      // Entries are copied out and checked with containsAll, so their order is not asserted.
      for (int i = 0; i != mdl.getSize(); i++) names.add(mdl.getElementAt(i));
      assertEquals(2, names.size());
      assertTrue(names.containsAll(List.of("a.sigml", "b.txt")));

      int ix = names.indexOf("b.txt");
      Rectangle cell = list.getCellBounds(ix, ix);
      // A click count of 1 must leave the receiver untouched; only the count of 2 that follows
      // delivers a File, built from the folder and the clicked name.
      list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0L, 0,
            cell.x + 2, cell.y + 2, 1, false));
      assertTrue(chosen.isEmpty());
      list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0L, 0,
            cell.x + 2, cell.y + 2, 2, false));
      assertEquals(List.of(new File(dir.toFile(), "b.txt")), chosen);

      // a folder that can no longer be listed refreshes to an empty list
      Path gone = Files.createDirectory(dir.resolve("gone"));
      // The folder is set while it still exists and is deleted only afterwards, so the empty
      // result comes from refresh and not from setFolder.
      fl.setFolder(gone.toFile());
      Files.delete(gone);
      fl.refresh();
      assertEquals(0, list.getModel().getSize());
   }

   @Test
   void hnsTableShowsManualAsUnicodeAndWritesEditsBackAsOctets() {
      HNSSign sign = new HNSSign("3Q", "nm", "G", null);   // hamflathand hamextfingero
      JTable t = HNSTableSuppport.makeHNSTable(new HNSSign[] { sign });
      // Column 0 shows the third constructor argument and column 1 a Unicode form of the second.
      assertEquals("G", t.getValueAt(0, 0));
      assertEquals("\uE001\uE029", t.getValueAt(0, 1));
      // editCellAt returning true shows column 1 is editable; stopCellEditing commits the typed
      // Unicode, and the assertion shows it stored back on the sign in man()'s form.
      assertTrue(t.editCellAt(0, 1));
      ((JTextField) t.getEditorComponent()).setText("\uE000\uE0C8");   // hamfist hamfast
      assertTrue(t.getCellEditor().stopCellEditing());
      assertEquals("2\u00de", sign.man());
   }

   @Test
   void undoAndRedoTakeATypedRunAsOneStep() throws Exception {
      // Results are kept in an array because the lambda runs on the event thread and can only
      // write into elements of an effectively final variable; they are asserted after
      // invokeAndWait returns.
      String[] seen = new String[6];
      SwingUtilities.invokeAndWait(() -> {
         JTextArea ta = new JTextArea("<sigml></sigml>");
         SiGMLUndoController uc = new SiGMLUndoController(ta);
         // "<sigml>" is 7 characters, so caret 7 puts the typed letters inside the element.
         ta.setCaretPosition(7);
         // Called after the initial text is set, so that text is the clean starting point: undoing
         // back to it leaves nothing to undo and the text not dirty.
         uc.beginSupportForNewSiGML();
         for (String c : new String[] { "a", "b", "c" }) ta.replaceSelection(c);
         // Moving the caret to 0 breaks the run, so "X" becomes a separate undo step from "abc".
         ta.setCaretPosition(0);
         ta.replaceSelection("X");
         // Meta is the shortcut modifier on Mac OS X and Ctrl elsewhere; Z undoes and Shift+Z
         // redoes.
         int ctrl = (System.getProperty("os.name").toLowerCase().contains("mac os x")
               ? KeyEvent.META_DOWN_MASK : KeyEvent.CTRL_DOWN_MASK);
         Action undo = ta.getKeymap().getAction(KeyStroke.getKeyStroke(KeyEvent.VK_Z, ctrl));
         Action redo = ta.getKeymap().getAction(
               KeyStroke.getKeyStroke(KeyEvent.VK_Z, ctrl | KeyEvent.SHIFT_DOWN_MASK));
         ActionEvent evt = new ActionEvent(ta, ActionEvent.ACTION_PERFORMED, "");
         // The first undo removes only "X" and the second removes all of "abc" at once, giving
         // seen[0] and seen[1].
         undo.actionPerformed(evt);
         seen[0] = ta.getText();
         undo.actionPerformed(evt);
         seen[1] = ta.getText();
         seen[2] = undo.isEnabled() + " " + uc.sigmlTextIsDirty();
         // Redo puts "abc" back and leaves it selected, as seen[3] and seen[4] record.
         redo.actionPerformed(evt);
         seen[3] = ta.getText();
         seen[4] = ta.getSelectedText();
         // The second redo restores "X" and leaves nothing further to redo.
         redo.actionPerformed(evt);
         seen[5] = ta.getText() + " " + redo.isEnabled();
      });
      assertEquals("<sigml>abc</sigml>", seen[0]);
      assertEquals("<sigml></sigml>", seen[1]);
      assertEquals("false false", seen[2]);
      assertEquals("<sigml>abc</sigml>", seen[3]);
      assertEquals("abc", seen[4]);
      assertEquals("X<sigml>abc</sigml> false", seen[5]);
   }
}

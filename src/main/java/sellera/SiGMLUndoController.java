package sellera;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Keymap;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * Provides editing controls for the SSC SiGML Text Area, a JTextArea instance.  
 * 	Intercepts Undo/Redo key bindings and handles their respective events internally 
 * 	by invoking the <code>javax.swing.undo.UndoManager</code>
 */
public class SiGMLUndoController {

	private static final String SUC_TAG = "sellera.SiGMLUndoController";
	private static final String UNDO_REDO_KEYMAP = "SSC_UndoRedoKeymap";
	/**
	 * This is both the step by which the edit lists grow and the initial undo limit.
	 */
	private static final int SIZE_DELTA = 256; // > 0
	private static final int UNDO_HISTORY_SIZE = SIZE_DELTA; // must be > 0
	private static final boolean IS_MAC_OS_X =
			System.getProperty("os.name").
				toLowerCase().contains("mac os x");
	/**
	 * Uses Meta (Command) on macOS and Control elsewhere; Redo adds Shift to the same Z key.
	 */
	private static final int CMD_OR_CTRL_MASK =
			(IS_MAC_OS_X? KeyEvent.META_DOWN_MASK : KeyEvent.CTRL_DOWN_MASK);
	private static final int UNDO_MASK = CMD_OR_CTRL_MASK;
	private static final int REDO_MASK = CMD_OR_CTRL_MASK | KeyEvent.SHIFT_DOWN_MASK;
	
	private final JTextArea SIGML_TEXT_AREA;
	private final SiGMLUndoAction UNDO_ACTION;
	private final SiGMLRedoAction REDO_ACTION;
	private UndoManager undoMgr;
	private UndoableEditListener ueListener;
	/**
	 * The three lists are parallel, with one entry per recorded edit. Entries at or past
	 * ixEditLimit are stale or null padding.
	 */
	private int ixEdit;					// next index to use, one after last 
	private int ixEditLimit;		// trailing index for Undo history of this session
	private ArrayList<Integer> sigmlPos;		// caret position before each edit
	private ArrayList<Integer> deltaLen;		// > 0 on insert, < 0 on delete, else = 0
	private ArrayList<Integer> deltaPos;		// caret movement caused by each edit
	private int len;				// current SiGML document length
	private int pos;			// caret position after the latest edit, undo or redo
	private int currDot;	// current caret position in SiGML Area of SSC
	private int prevDot;	// previous caret position in SiGML Area of SSC

	/**
	 * Constructs the SSC SiGML Text Undo interface.
	 * @param tsigml the JTextArea for SiGML text viewing/editing
	 */
	public SiGMLUndoController(JTextArea tsigml) {
		SIGML_TEXT_AREA = tsigml;
		UNDO_ACTION = new SiGMLUndoAction();
		REDO_ACTION = new SiGMLRedoAction();
		undoMgr = null;
		ueListener = null;

		// add bindings for UNDO and REDO to the SiGML_TEXT_AREA
		Keymap stdkeymap = SIGML_TEXT_AREA.getKeymap();
		// The new keymap takes the old one as parent, so existing bindings still resolve.
		Keymap urkeymap = JTextArea.addKeymap(UNDO_REDO_KEYMAP, stdkeymap);
		SIGML_TEXT_AREA.setKeymap(urkeymap);
		KeyStroke undoks = KeyStroke.getKeyStroke(KeyEvent.VK_Z, UNDO_MASK);
		KeyStroke redoks = KeyStroke.getKeyStroke(KeyEvent.VK_Z, REDO_MASK);
		urkeymap.addActionForKeyStroke(undoks, UNDO_ACTION);
		urkeymap.addActionForKeyStroke(redoks, REDO_ACTION);
		
		prevDot = -1;
		currDot = -1;
		SIGML_TEXT_AREA.addCaretListener(
				new CaretListener() {
					public void caretUpdate(CaretEvent cevt) {
						// Keeps the last two caret positions. recordUndoableEdit reads prevDot as
						// the caret before an edit and currDot as the caret after it.
						recordCaretChange(cevt.getDot(), cevt.getMark());
					}
				});
	}

	public boolean sigmlTextIsDirty() {
		// Undoing back to the start of the session makes ixEdit 0, so the text counts as clean
		// again.
		return ((ueListener != null) && (ixEdit != 0));
	}

	/**
	 * Process "clean" SiGML Text/Document by terminating Undo service to prior
	 * 		text/document and creating Undo service for the current text/document
	 */
	public void setCleanSiGMLText() {
		if (sigmlTextIsDirty()) {
			endSupportForOldSiGML();
			beginSupportForNewSiGML();
		}
	}

	/**
	 * Terminate Undo service support to prior text/document.
	 */
	public void endSupportForOldSiGML() {
		if (undoMgr != null) {
			undoMgr.discardAllEdits();
			undoMgr = null;
		}
		if (ueListener != null) {
			SIGML_TEXT_AREA.getDocument().
				removeUndoableEditListener(ueListener);
			ueListener = null;
		}
		sigmlPos = null;
		deltaLen = null;
		deltaPos = null;
		prevDot = -1;
		currDot = -1;
	}

	/**
	 * Start Undo service support for the current SiGML text/document, with an
	 * 		empty undo history.
	 */
	public void beginSupportForNewSiGML() {
		sigmlPos = new ArrayList<Integer>(UNDO_HISTORY_SIZE);
		deltaLen = new ArrayList<Integer>(UNDO_HISTORY_SIZE);
		deltaPos = new ArrayList<Integer>(UNDO_HISTORY_SIZE);
		ixEditLimit = 0; // for current undo-history_size for this session
		ixEdit = 0; // next index for undoableEditHappened()
		prevDot = -1;
		// These are the baselines for the first edit's length and caret deltas.
		currDot = SIGML_TEXT_AREA.getCaret().getDot();
		len = sigmlLength();
		pos = currDot;
		undoMgr = new UndoManager();
		undoMgr.setLimit(UNDO_HISTORY_SIZE);
		UNDO_ACTION.setEnabled(false);
		REDO_ACTION.setEnabled(false);
		ueListener = 
			new UndoableEditListener() {
				public void undoableEditHappened(UndoableEditEvent eevt) {
					recordUndoableEdit(eevt.getEdit());
				}
			};
		SIGML_TEXT_AREA.getDocument().
				addUndoableEditListener(ueListener);
	}
	
	/**
	 * Update currDot as caret moves within the SiGML Text.  Do *not* include any
	 * 		selection markers.
	 */
	protected void recordCaretChange(int dot, int mark) {
		prevDot = currDot;
		currDot = dot;
	}

	/**
	 * Retrieve the number of Unicode characters in the current SSC Editor text.
	 * @return the number of SiGML chars in the current text area, possibly 0
	 */
	protected int sigmlLength() {
		return SIGML_TEXT_AREA.getDocument().getLength();
	}

	/**
	 * Add SIZE_DELTA null items to each of sigmlPos, deltaPos, and deltaLen
	 * 		if the next value from UndoableEditEvent to undoableEditHappened()
	 * 		for ixEdit would cause an IndexOutOfBoundsException.
	 * <br/>Also increase the undo history limit if necessary.
	 */
	protected void ensureListSizesOK() {
		// The lists are padded with nulls so set(IX) works for any IX below size. Example: at
		// ixEdit 256 the lists grow to 512 entries, and a limit of 256 becomes 512.
		if (ixEdit == sigmlPos.size()) {
			int NEW_SIZE = ixEdit + SIZE_DELTA;
			sigmlPos.ensureCapacity(NEW_SIZE);
			deltaLen.ensureCapacity(NEW_SIZE);
			deltaPos.ensureCapacity(NEW_SIZE);
			for (int i = 0; i != SIZE_DELTA; i++) {
				sigmlPos.add(null);
				deltaLen.add(null);
				deltaPos.add(null);
			}
			if (ixEdit == undoMgr.getLimit()) { // determines history
				undoMgr.setLimit(NEW_SIZE);
			}
		} // end if list capacity is to be exceeded
	}

	/**
	 * Record the change in SiGML length to deltaLen, the caret position before
	 * 		the edit to sigmlPos and the caret movement to deltaPos, then add
	 * 		the edit to the undo manager.
	 */
	protected void recordUndoableEdit(UndoableEdit uedit) {
		// Must run before the set(IX) calls below.
		ensureListSizesOK();
		int IX = ixEdit;
		ixEdit++;
		// A new edit ends the session's history here, so entries beyond it are no longer redoable,
		// as UndoManager.addEdit also drops redoable edits.
		ixEditLimit = ixEdit;
		int OLD_LEN = len;
		len = sigmlLength();
		// Example: typing one character gives +1, a Backspace −1, and pasting five characters +5.
		int DELTA_LEN = len - OLD_LEN;
		deltaLen.set(IX, DELTA_LEN);
		pos = currDot;
		sigmlPos.set(IX, prevDot);
		// Example: typing at 10 gives position 10 and movement +1. Backspace at 10 gives −1, and
		// Delete at 10 gives 0.
		deltaPos.set(IX, (pos - prevDot));
		undoMgr.addEdit(uedit);
		updateUndoAndRedoActionStates();
	}
	
	/**
	 * Examine UndoableEdit for possible multiple single-character typing,
	 * 		BACKSPACE or DELETE KEY operations adjacent to the previous edit.
	 * @param IX index of event to possibly merge with previous
	 * @return <code>true</code> if mergeable, <code>false</code> otherwise
	 */
	protected boolean canMergeAt(int IX) {
		boolean canmerge = false;
		// IX 0 has no predecessor, and IX equal to ixEditLimit has no recorded edit, so neither
		// can merge.
		if ((IX != 0) && // not before the first edit of this session
				(IX != ixEditLimit)) { // not beyond the last edit of this session
			int DELTA_LEN = deltaLen.get(IX);
			int PREV_DELTA_LEN = deltaLen.get(IX - 1);
			// Only consecutive single-character edits of the same sign merge, and only where this
			// edit starts at the caret the previous one left. Inserts always merge; deletions
			// merge only in the same direction, both Backspace or both Delete. Example: typing at
			// 3 and then at 4 gives 4 == 3 + 1, so they merge.
			if (((DELTA_LEN == 1) || (DELTA_LEN == -1)) &&
					(DELTA_LEN == PREV_DELTA_LEN)) {
				int POS = sigmlPos.get(IX);
				int PREV_POS = sigmlPos.get(IX - 1);
				int DELTA_POS = deltaPos.get(IX);
				int PREV_DELTA_POS = deltaPos.get(IX - 1);
				if (POS == (PREV_POS + PREV_DELTA_POS)) {
					canmerge = (DELTA_LEN == 1) || (DELTA_POS == PREV_DELTA_POS);
				} // end if events are adjacent
			} // end if single-char edits are of the same kind
		} // end if IX is within the open range (0, ixEditLimit)
		return canmerge;
	}
	
	/**
	 * Perform Undo on the current SSC Editor SiGML.  Read the insertion/deletion
	 * 		position and character difference from sigmlPos/deltaPos/deltaLen.
	 */
	protected void performUndo() {
		int IX = ixEdit - 1;
		boolean UNDELETING = deltaLen.get(IX) < 0;
		int INIT_DELTA_POS = deltaPos.get(IX);
		// This is the caret position just after the newest edit being undone.
		int INIT_POS = sigmlPos.get(IX) + INIT_DELTA_POS;
		int INIT_LEN = len;
		try {
			undoMgr.undo();
			ixEdit--;
			// Undoes the whole merged run back to its first edit, and ixEdit ends at that run's
			// start.
			while (canMergeAt(ixEdit)) {
				undoMgr.undo();
				ixEdit--;
			}
		} catch (CannotUndoException cux) {
			System.err.println(SUC_TAG+ ": UNDO fails: " + cux);
		}
		len = sigmlLength();
		if (UNDELETING) { // highlight the restored text
			// Delete leaves the caret in place (movement 0), while Backspace moves it back.
			boolean IS_FWD = (INIT_DELTA_POS == 0);
			int DELTA_LEN = len - INIT_LEN;
			pos = IS_FWD? INIT_POS : currDot;
			// Selects the restored text. For Backspace the selection runs from INIT_POS to the
			// caret after undo; three Backspaces from 10 give INIT_POS 7. For Delete the mark sits
			// past the restored text and the caret at INIT_POS.
			int MARK = IS_FWD? (pos + DELTA_LEN) : INIT_POS;
			SIGML_TEXT_AREA.setCaretPosition(MARK);
			SIGML_TEXT_AREA.moveCaretPosition(pos);
		} // end if restoring deleted text
		updateUndoAndRedoActionStates();
	}

	/**
	 * Perform Redo on the current SSC Editor SiGML.  Read the insertion/deletion
	 * 		position and character difference from sigmlPos/deltaLen.
	 */
	protected void performRedo() {
		int IX = ixEdit;
		// Redo entries are read at ixEdit, the first undone edit.
		boolean REINSERTING = (0 < deltaLen.get(ixEdit));
		// The selection runs from the caret before the first redone edit to the caret after redo.
		int INIT_POS = sigmlPos.get(IX);
		try {
			undoMgr.redo();
			ixEdit++;
			// Uses the same merge test as undo, so a run undone together is redone together.
			while (canMergeAt(ixEdit)) {
				undoMgr.redo();
				ixEdit++;
			}
		} catch (CannotRedoException crx) {
			System.err.println(SUC_TAG+ ": REDO fails: " + crx);
		}
		len = sigmlLength();
		pos = currDot;
		if (REINSERTING) { // highlight the restored text
			SIGML_TEXT_AREA.setCaretPosition(INIT_POS);
			SIGML_TEXT_AREA.moveCaretPosition(pos);
		} // end if restoring inserted text
		updateUndoAndRedoActionStates();
	}
	
	/**
	 * Update the enabled state of Undo Action and Redo Action according to whether
	 * 		the undo manager can currently undo or redo.
	 */
	protected void updateUndoAndRedoActionStates() {
		// Keeps the key actions in step with the manager; the keymap does not fire a disabled
		// action.
		UNDO_ACTION.setEnabled(undoMgr.canUndo());
		REDO_ACTION.setEnabled(undoMgr.canRedo());
	}

	/**
	 * Provides the Undo functionality for the SSC Text Editor of SiGML.  The action
	 * 		is bound in the SiGML Text Area for the current platform (control "Z" elsewhere and
	 * 		command "Z" on Apple OS).  During the associated event action this programmed
	 *		response invokes <code>performUndo()</code> from this class.  
	 */
	protected class SiGMLUndoAction
	extends AbstractAction {
		public SiGMLUndoAction() {
			super("Undo");
			setEnabled(false);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			performUndo();
		}		
	}

	/**
	 * Provides the Redo functionality for the SSC Text Editor of SiGML.  The action
	 * 		is bound in the SiGML Text Area for the current platform (shift control "Z" elsewhere 
	 * 		and shift command "Z" on Apple OS).  During the associated event action this
	 * 		programmed response invokes <code>performRedo()</code> from this class.
	 */
	protected class SiGMLRedoAction
	extends AbstractAction {
		public SiGMLRedoAction() {
			super("Redo");
			setEnabled(false);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			performRedo();
		}		
	}
}

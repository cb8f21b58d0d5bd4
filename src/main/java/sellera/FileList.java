package sellera;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * List GUI for navigating and then selecting a file in a given folder.
 */
public class FileList 
{
	/**
	 * Shared by every list; applied in paintComponent so item text is drawn antialiased.
	 */
	public static final RenderingHints AA_HINTS =
										   new RenderingHints(
											   RenderingHints.KEY_TEXT_ANTIALIASING, 
											   RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	protected JList list;
	protected JScrollPane scroller;
	protected DefaultListModel<String> listModel;
	protected File folder;
	protected String[] fileNames;
	protected SelectionReceiver receiver;

	/**
	 * Create a list GUI for the contents of the given folder.
	 * @param fpath the folder path on the file system
	 */
	public FileList(String fpath) {
		// A null, missing or non-directory path falls back to the working directory, so folder is
		// never null after this.
		folder = (fpath == null? null : new File(fpath));
		if ((folder == null) || ! folder.exists() || ! folder.isDirectory()) {
			String upath = System.getProperty("user.dir");
			folder = new File(upath);
		} // end if folder does not exist
		
		// Order matters: the model is built from fileNames, and the list GUI from the model.
		setFileNames();
		createListModelFromFileNames();
		createListGUI();
	}

	/**
	 * Retrieve the JScrollPane containing the list view of Files in 
	 * 	the current folder.
	 * @param wpxls the preferred horizontal width in pixels
	 * @param nitms the number of rows to show
	 * @return the JScrollPane instance embedding the list view
	 */
	public JScrollPane getFilesScroller(int wpxls, int nitms) {
		// Set before reading the preferred size so the scroller's height reflects nitms rows; only
		// the width is replaced by wpxls.
		list.setVisibleRowCount(nitms);
		Dimension sdim = scroller.getPreferredSize();
		Dimension newdim = new Dimension(wpxls, sdim.height);
		scroller.setPreferredSize(newdim);
		return scroller;		
	}
	
	/**
	 * The interface for an object that receives selections made from the list.
	 */
	public interface SelectionReceiver {
		/**
		 * Tell this object a new file has been selected.
		 * @param sfile the File object that has been selected
		 */
		public void newFileSelected(File sfile);
	}
	
	/**
	 * Register the receiver for selections in the list.
	 * @param srcvr the object that wishs to be notified after each selection
	 */
	public void setSelectionReceiver(SelectionReceiver srcvr) {
		// Only one receiver is kept; a later call replaces it, and null stops notifications.
		receiver = srcvr;
	}
	
	/**
	 * Sets the folder for navigation to fldr and refreshes this File list.
	 * @param fldr the File object with the intended new folder
	 */
	public void setFolder(File fldr) {
		// A File that is not a directory is ignored, and the list keeps its current contents.
		if (fldr.isDirectory()) {
			folder = fldr;
			refresh();
		}
	}
	
	/**
	 * Refresh the contents of the file list from the current folder.
	 */
	public void refresh() {
		listModel.clear();
		setFileNames();
		createListModelFromFileNames();
		// createListModelFromFileNames makes a new model instance, so the list must be pointed at
		// it again.
		list.setModel(listModel);
		scroller.revalidate();
	}
	
	/** 
	 * Indicate to the receiver that the user has selected a new file, by giving its File
	 *  within the current folder.
	 * @param index the List-index of the name of the selected file
	 */
	protected void fireSelected(int index) {
		if (receiver != null) {
			String fname = listModel.get(index);
			// The name is resolved against the folder current at click time.
			File sfile = new File(folder, fname);
			receiver.newFileSelected(sfile);
		} // end if receiver exists
	}
	
	/**
	 * Create a JList (list) for the list model (listModel), and a scroller for the list view (scroller)
	 */
	protected void createListGUI() {
		list = 
			new JList(listModel) {
			@Override
			protected void paintComponent(Graphics g)
			{
				((Graphics2D) g).setRenderingHints(AA_HINTS);
				super.paintComponent(g);
			}
		}; 
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setLayoutOrientation(JList.VERTICAL);
		list.setVisibleRowCount(10);
		list.setToolTipText("Double-click a file to select it.");
		MouseListener mlstnr = new MouseAdapter() {
			public void mouseClicked(MouseEvent mevt) {
				if (2 == mevt.getClickCount()) {
					JList flist = list;
					Point cpt = mevt.getPoint();
					// locationToIndex gives the nearest row even for clicks below the last item,
					// and -1 on an empty list. The bounds check limits selection to clicks on an
					// item itself.
					int ix = flist.locationToIndex(cpt);
					if (0 <= ix) {
						Rectangle crect = flist.getCellBounds(ix, ix);
						if (crect.contains(cpt)) {
							fireSelected(ix);
						}
					}
				}
			} // end mouseClicked(MouseEvent)
		}; // end MouseAdapter
		list.addMouseListener(mlstnr);
		
		scroller = new JScrollPane(list);				
	}

	/**
	 * Create the list model from fileNames[].
	 */
	protected void createListModelFromFileNames() {
		listModel = new DefaultListModel<String>();
		int N = fileNames.length;
		for (int i = 0; i != N; i++) {
			listModel.addElement(fileNames[i]);
		}
	}

	/**
	 * Capture the file names of regular Files found in "folder" to fileNames[].
	 */
	protected void setFileNames() {
		// Only regular files are kept; subfolders are not listed. Names follow the order of
		// listFiles, which is not guaranteed. A folder that cannot be listed gives an empty list.
		File[] files = folder.listFiles();
		if (files == null)
			files = new File[0];
		int N = files.length;
		ArrayList<String> names = new ArrayList<String>(N);
		for (int i = 0; i != N; i++) {
			File f = files[i];
			if (f.isFile())
				names.add(f.getName());
		}
		int M = names.size();
		fileNames = new String[M];
		names.toArray(fileNames);
	}

	
} // end class FileList

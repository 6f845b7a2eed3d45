/*
 * Shows a window listing recent level files beside a small preview grid, and opens the chosen one
 * in the editor. The list holds the entries from Prefs.getRecentFiles(true). Selecting one maps it
 * back to a full path in Prefs.getRecentFiles(false), reads that file into a preview LevelPanel
 * and keeps the path in mCurrFile. Open closes the window and passes mCurrFile to
 * AntEditor.openStatic; Cancel and the close box only close it. The static s_frame tracks the open
 * window and is cleared whenever it closes.
 */
package com.lanretix.anteditor;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class BrowseRecentFrame extends JFrame implements ActionListener {
	private JMenuBar m_menuBar;
	private JMenu m_fileMenu;
	private JList mLevelList;
	private LevelPanel mLevelPanel;
	private Vector<String> mKeys;	// Property keys
	private GridBagLayout mGridBagLayout;
	private int mNumRows;
	private String mCurrFile;
	private Hashtable	m_menuItems;
	private static String s_resultsFile;
	private static BrowseRecentFrame s_frame;

	/**
	 * True only while a window made by init still exists and is shown; after Open, Cancel or
	 * closing, s_frame is null.
	 */
	public static boolean dialogIsVisible() {
		if (s_frame != null && s_frame.isVisible())
			return true;
		else
			return false;
	}

	/**
	 * Each call builds a new window and overwrites s_frame with it.
	 */
	public static void init() {
		s_frame = new BrowseRecentFrame();
		s_frame.show();
	}

	private void AddProperty(Container aParent, String name, String aPropertyKey) {
		JLabel label = new JLabel(name);
		int currentValue = com.lanretix.anteditor.AntEditor.getProperty(aPropertyKey);
		JTextField textField = new JTextField(Integer.toString(currentValue));
		mKeys.add(aPropertyKey);
		textField.addActionListener(this);
		
		aParent.add(label);
		aParent.add(textField);
		mNumRows++;
	}

	public BrowseRecentFrame() {
		super("Candy Bear 2 Recent Levels");
		
		// Allow room for a list and a large preview panel.
		int LIST_WIDTH = 250;
		// The window is as wide as the list plus one small cell per grid column, and as tall as
		// one small cell per grid row plus the button row.
		int PANEL_WIDTH = LIST_WIDTH+AntEditor.SMALL_CELL_SIZE*AntEditor.GRID_WIDTH;
		int PANEL_HEIGHT = AntEditor.SMALL_CELL_SIZE*AntEditor.GRID_HEIGHT;
		int WINDOW_WIDTH = PANEL_WIDTH;
		int WINDOW_HEIGHT = PANEL_HEIGHT+70;	// need to fit small buttons under the panel
		setSize(WINDOW_WIDTH, WINDOW_HEIGHT);
		
		String [] levels = Prefs.getRecentFiles(true);
		mLevelList = new JList (levels);

		// Show a preview of the file on selection.
		mLevelList.addListSelectionListener(new ListSelectionListener()	{
			public void valueChanged (ListSelectionEvent e) {
				// Acting only once the selection stops adjusting previews each choice once. Any
				// failure, such as no selection or a file that cannot be opened, is swallowed and
				// leaves the previous preview in place.
				if (!e.getValueIsAdjusting()) {
					try {
						String name = mLevelList.getSelectedValue().toString();
						previewLevel(name);
					}
					catch (Exception e2) {}
				}
			}
		});
		
		mGridBagLayout = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		
		this.setLayout(mGridBagLayout);
		
		// Construct the level editor grid panel.
		mLevelPanel = new LevelPanel();
		// Preview mode gives the panel its own grid and the small cell size, so reading a file
		// here leaves the edited level alone.
		mLevelPanel.setPreview(true);
		
		// Embed the list in a scroll panel so that it doesn't take up too much space.
		JScrollPane listScrollPane = new JScrollPane();
		listScrollPane.setViewportView(mLevelList);
		// Display what we can and scroll.
		listScrollPane.setPreferredSize(new Dimension(LIST_WIDTH, PANEL_HEIGHT));
		mLevelList.setLayoutOrientation(JList.VERTICAL);
		// The selection listener is already attached, so selecting the first entry here previews
		// it; on an empty list nothing is selected.
		mLevelList.setSelectedIndex(0);
		
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, listScrollPane, mLevelPanel);
		splitPane.setPreferredSize(new Dimension(PANEL_WIDTH, PANEL_HEIGHT));
		
		mKeys = new Vector<String>();
		mNumRows = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 0; gbc.gridy = 0;
		gbc.gridwidth = 2;
		add(splitPane, gbc);
		mNumRows++;
		
		// Add Open and Cancel buttons.
		JButton buttonOpen = new JButton("Open");
		buttonOpen.addActionListener(this);
		buttonOpen.setMaximumSize(new Dimension(200, 40));
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 0; gbc.gridy = 1;
		gbc.gridwidth = 1;
		// Both buttons get weightx 0.5, so they share the width of row 1 equally beneath the split
		// pane, which spans both columns.
		gbc.weightx = 0.5;
		add(buttonOpen, gbc);
		
		JButton buttonCancel = new JButton("Cancel");
		buttonCancel.addActionListener(this);
		buttonCancel.setMaximumSize(new Dimension(200, 40));
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 1; gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.weightx = 0.5;
		add(buttonCancel, gbc);
		mNumRows++;
		
		// The close box goes through doCancelButton, so s_frame is cleared just as for Cancel.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);		
		addWindowListener( new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				doCancelButton();
			}
		});
		
		// Preview the first level.
		try {
			// An empty list makes levels[0] throw, which is caught so the window still opens with
			// an empty preview.
			previewLevel(levels[0]);
		}
		catch (Exception e2) {}
	}
	
	/**
	 * Picks the first path in Prefs.getRecentFiles(false) that ends with a slash followed by the
	 * entry, then previews it; if none matches, nothing changes. For example, entry level3.txt
	 * matches /a/levels/level3.txt but not /a/mylevel3.txt.
	 */
	private void previewLevel(String aDiscreteName) throws Exception {
		String [] levels = Prefs.getRecentFiles(false);
		for (int i=0; i<levels.length; i++) {
			String filename = levels[i];
			if (filename.endsWith("/"+aDiscreteName)) {
				previewLevelFile(filename);
				break;
			}
		}
	}
	
	/**
	 * The file is opened before the panel is cleared, so a file that cannot be opened throws with
	 * its name and the current preview stays.
	 */
	private void previewLevelFile(String aFilename) throws Exception {
		FileInputStream fis = null;
		File f = new File(aFilename);
		
		try  {
			fis = new FileInputStream(f);
		} 
		catch (IOException ioe) {
			try  {
				if (fis != null) fis.close();
			}
			catch (Exception e2) {}
			throw new Exception("The file " + f.getName() + " could not be opened for reading.");
		}

		mLevelPanel.clearGrid();
		
		// Simply read grid cell characters into a 25x14 block.
		int c, nrows, ncols;
		nrows = ncols = 0;
		// Each byte that maps to a cell type fills the next cell left to right, wrapping after
		// GRID_WIDTH cells, and INVALID bytes take no cell. With GRID_WIDTH 25, the 26th counted
		// byte lands at column 0, row 1. Reading stops at end of file or after GRID_HEIGHT full
		// rows, and cells never reached keep their cleared value.
		while ( (c = fis.read()) != -1) {
			AntEditor.CellType ct = com.lanretix.anteditor.AntEditor.cellCharToType((char)c);
			if (ct == com.lanretix.anteditor.AntEditor.CellType.INVALID)
				continue;
			else if (ct == com.lanretix.anteditor.AntEditor.CellType.ESCAPE_SEQUENCE) {
				// Read next char to decode.
				c = fis.read();
				// An escape byte takes no cell itself; the byte after it is decoded by
				// escapeCharToType and fills the cell.
				ct = com.lanretix.anteditor.AntEditor.escapeCharToType((char)c);
			}
			mLevelPanel.setGridCell(ncols, nrows, ct);

			ncols++;
			if (ncols == AntEditor.GRID_WIDTH) {
				ncols = 0;
				nrows++;
				if (nrows == AntEditor.GRID_HEIGHT)
					break;
			}
		}
		try {
			fis.close();
		} 
		catch (IOException ioe) {}
		
		mLevelPanel.repaint();
		
		// Each successful preview also records the file through Prefs.addToRecent.
		Prefs.addToRecent(f);
		
		// Save for later.
		mCurrFile = aFilename;
	}

	/**
	 * The constructor registers this listener only on the Open and Cancel buttons, whose action
	 * commands default to their labels.
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (command.equals("Open"))
			doOpenButton();
		else if (command.equals("Cancel"))
			doCancelButton();
		else {
			Method method = (Method) m_menuItems.get(e.getActionCommand());
		    if (method != null)	{
				try    {
					method.invoke(this);
				}
				catch(Exception ex) {
				}
		    }
		}
	}
	
	public void doOpenButton() {
		doOpen();
	}
	
	public void doCancelButton() {
		dispose();
		s_frame = null;
	}
	
	/**
	 * Closes the window and clears s_frame before handing the last previewed path to
	 * AntEditor.openStatic.
	 */
	public void doOpen() {
		dispose();
		s_frame = null;
		
		com.lanretix.anteditor.AntEditor.openStatic(mCurrFile);
	}
}

/*
 * Lets the user edit the editor's integer limit properties in a scrolling two-column form and
 * store them. Each AddProperty call adds a label and a text field to the panel, and adds the key
 * and field to mKeys and mTextFields at the same index. That shared index is how doSave pairs each
 * field with its key. Done, the File menu's Save item and the close box all lead to doSave, which
 * stores and closes only when every field parses; Cancel closes without storing.
 */
package com.lanretix.anteditor;

import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class EditLimitsFrame extends JFrame implements ActionListener {
	private JMenuBar m_menuBar;
	private JMenu m_fileMenu;
	private Vector<JTextField> mTextFields;
	private Vector<String> mKeys;	// Property keys
	private GridLayout mGridLayout;
	private int mNumRows;
	private Hashtable	m_menuItems;
	private static String s_resultsFile;
	private static EditLimitsFrame s_frame;

	/**
	 * True only while a window made by init exists and is shown.
	 */
	public static boolean dialogIsVisible() {
		if (s_frame != null && s_frame.isVisible())
			return true;
		else
			return false;
	}

	public static void init() {
		s_frame = new EditLimitsFrame();
		s_frame.show();
	}

	/**
	 * Each field starts with the property's current value, so an untouched field stores that value
	 * back unchanged.
	 */
	private void AddProperty(Container aParent, String name, String aPropertyKey) {
		JLabel label = new JLabel(name);
		int currentValue = com.lanretix.anteditor.AntEditor.getProperty(aPropertyKey);
		JTextField textField = new JTextField(Integer.toString(currentValue));
		mKeys.add(aPropertyKey);
		mTextFields.add(textField);
		textField.addActionListener(this);
		aParent.add(label);
		aParent.add(textField);
		mNumRows++;
	}

	public EditLimitsFrame() {
		super("Ant Level Limits");
		setSize(300, 550);
		
		addMenus();
		
		// The row count given here is replaced below once every row has been added.
		mGridLayout = new GridLayout(8, 4);	// adjusted dynamically
		JPanel panel = new JPanel(mGridLayout);
		mTextFields = new Vector<JTextField>();
		mKeys = new Vector<String>();
		mNumRows = 0;

		// Show all editable properties.		
		AddProperty(panel, "Max white arrows", "maxArrows");
		AddProperty(panel, "Max red arrows", "maxRed");
		AddProperty(panel, "Max orange arrows", "maxOrange");
		AddProperty(panel, "Max yellow arrows", "maxYellow");
        AddProperty(panel, "Max green arrows", "maxGreen");
		AddProperty(panel, "Max blue arrows", "maxBlue");
        AddProperty(panel, "Max purple arrows", "maxPurple");
        AddProperty(panel, "Max tunnels", "maxTunnels");
        AddProperty(panel, "White exit limit", "exitWhite");
        AddProperty(panel, "Red exit limit", "exitRed");
        AddProperty(panel, "Orange exit limit", "exitOrange");
        AddProperty(panel, "Yellow exit limit", "exitYellow");
        AddProperty(panel, "Green exit limit", "exitGreen");
        AddProperty(panel, "Blue exit limit", "exitBlue");
        AddProperty(panel, "Purple exit limit", "exitPurple");
        
		
		JButton buttonDone = new JButton("Done");
		buttonDone.addActionListener(this);
		panel.add(buttonDone);
		
		JButton buttonCancel = new JButton("Cancel");
		buttonCancel.addActionListener(this);
		panel.add(buttonCancel);
		// One more row for the two buttons: 15 property rows plus 1 makes mNumRows 16.
		mNumRows++;
		
		if (mGridLayout != null) {
			System.out.println(String.format("----setting num rows = %d", mNumRows));
			// With a nonzero row count, GridLayout derives the columns from the component count:
			// 32 components over 16 rows gives 2 columns, each label beside its field.
			mGridLayout.setRows(mNumRows);
		}
		
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		JScrollPane scrollPane = new JScrollPane(panel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		getContentPane().add(scrollPane);

		// The close box goes through doSave, so the window closes only after every field parses
		// and is stored.
		addWindowListener( new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				doSave();
			}
		});
	}
    
	private void addMenus() {
		// Maps each menu item's action command, which defaults to its label, to the method invoked
		// for it.
		m_menuItems = new Hashtable<String, Method>();

		m_fileMenu = new JMenu("File");
		addMenuItem(m_fileMenu, "Save", "doSave");

		m_menuBar = new JMenuBar();
		m_menuBar.add(m_fileMenu);
		setJMenuBar(m_menuBar);
	}

	private JMenuItem addMenuItem(JMenu aMenu, String aName, String aMethodName) {
		JMenuItem menuItem = new JMenuItem(aName);
		menuItem.setEnabled(true);
		menuItem.addActionListener(this);
		aMenu.add(menuItem);
		
		// Record the method to invoke if clicked. The reflective lookup can throw.
		Class c = this.getClass();
		Method m = null;
		try {
			// getMethod finds only public methods without parameters, so a target such as doSave
			// must be public and take no arguments.
			m = c.getMethod(aMethodName);
		}
		catch (Exception e) {
			m = null;
		}
		m_menuItems.put(menuItem.getActionCommand(), m);
		return(menuItem);
	}

	/**
	 * Text fields also send events here. Pressing Enter in one sends the field's text as the
	 * command, and a number matches no menu entry, so nothing happens.
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (command.equals("Done"))
			doDoneButton();
		else if (command.equals("Cancel"))
			doCancelButton();
		else {
			Method method = (Method) m_menuItems.get(e.getActionCommand());
		    if (method != null)	{
				try    {
					method.invoke (this);
				}
				catch(Exception ex) {
					
				}
		    }
		}
	}
	
	public void doDoneButton() {
		doSave();
	}
	
	/**
	 * Closes without storing anything and clears s_frame, so dialogIsVisible then returns false.
	 */
	public void doCancelButton() {
		dispose();
		s_frame = null;
	}
	
	/**
	 * Every field is parsed before any key is stored. A field that isn't an integer stores nothing,
	 * shows a message and leaves the window open.
	 */
	public void doSave() {
		// For example, "12" yields 12, while "12a" or an empty field throws, and the parser's
		// message is shown.
		int[] values = new int[mKeys.size()];
		try {
			for (int i = 0; i < mKeys.size(); ++i) {
				values[i] = Integer.parseInt(mTextFields.elementAt(i).getText());
			}
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this, "The limits could not be stored: " + e.getMessage());
			return;
		}
        // Keys and values are written in the order the properties were added.
        for (int i = 0; i < mKeys.size(); ++i) {
		    com.lanretix.anteditor.AntEditor.setProperty(mKeys.elementAt(i), values[i]);
        }
		
		dispose();
		s_frame = null;
	}
}

package com.lanretix.anteditor;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Form with one spawn pattern per spawner on the grid, keyed spawnPattern1..N in the order of the
 * spawners' labels. Done and closing the window both store the fields; Cancel discards them.
 */
public class SpawnerPatternFrame extends JFrame implements ActionListener {
	private Vector<JTextField> mTextFields;
	private static SpawnerPatternFrame s_frame;

	public static boolean dialogIsVisible() {
		if (s_frame != null && s_frame.isVisible())
			return true;
		else
			return false;
	}

	public static void init() {
		s_frame = new SpawnerPatternFrame();
		s_frame.show();
	}

	public SpawnerPatternFrame() {
		super("Spawner Patterns");
		int spawnerCount = AntEditor.getSpawnerCount();
		setSize(300, 80 + 30 * spawnerCount);

		// One row per spawner plus the button row.
		JPanel panel = new JPanel(new GridLayout(spawnerCount + 1, 2));
		mTextFields = new Vector<JTextField>();
		for (int i = 1; i <= spawnerCount; ++i) {
			JTextField textField = new JTextField(AntEditor.getSpawnPattern("spawnPattern" + i));
			mTextFields.add(textField);
			panel.add(new JLabel("Spawner " + i));
			panel.add(textField);
		}

		JButton buttonDone = new JButton("Done");
		buttonDone.addActionListener(this);
		panel.add(buttonDone);

		JButton buttonCancel = new JButton("Cancel");
		buttonCancel.addActionListener(this);
		panel.add(buttonCancel);

		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		getContentPane().add(new JScrollPane(panel));

		// Closing the window stores the edits, as EditLimitsFrame does.
		addWindowListener( new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				doSave();
			}
		});
	}

	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (command.equals("Done"))
			doSave();
		else if (command.equals("Cancel"))
			doCancelButton();
	}

	public void doCancelButton() {
		dispose();
		s_frame = null;
	}

	public void doSave() {
		for (int i = 0; i < mTextFields.size(); ++i) {
			AntEditor.setSpawnPattern("spawnPattern" + (i + 1), mTextFields.elementAt(i).getText());
		}
		dispose();
		s_frame = null;
	}
}

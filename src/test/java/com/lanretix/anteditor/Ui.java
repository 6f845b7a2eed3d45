package com.lanretix.anteditor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Drives the one editor of the test JVM as a user does: its menus, its dialogs, the mouse on its
 * grid and HTTP on port 8000. Modal dialogs are opened with invokeLater and answered here.
 */
class Ui {
	static AntEditor s_editor;
	/** What /antslevel.txt served right after the start. */
	static String s_startLevel;

	static synchronized AntEditor editor() throws Exception {
		if (s_editor == null) {
			deleteAll(new File(System.getProperty("java.util.prefs.userRoot")));
			AntEditor.main(new String[0]);
			s_editor = await(() -> {
				for (Frame f : Frame.getFrames())
					if (f instanceof AntEditor && f.isShowing()) return (AntEditor) f;
				return null;
			});
			// The first paint lays the starter level.
			await(() -> AntEditor.m_grid[10][10] == AntEditor.CellType.EXIT ? true : null);
			s_startLevel = http("/antslevel.txt");
		}
		return s_editor;
	}

	static void deleteAll(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children) deleteAll(c);
		f.delete();
	}

	/** Polls on the event thread until the supplier gives a value, for up to 10 seconds. */
	static <T> T await(Supplier<T> supplier) throws Exception {
		AtomicReference<T> value = new AtomicReference<T>();
		for (int i = 0; i < 200; ++i) {
			SwingUtilities.invokeAndWait(() -> value.set(supplier.get()));
			if (value.get() != null) return value.get();
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting");
	}

	static void sync() throws Exception {
		SwingUtilities.invokeAndWait(() -> {});
		SwingUtilities.invokeAndWait(() -> {});
	}

	static void menu(String label) throws Exception {
		JMenuBar bar = editor().getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); ++i)
			for (Component c : bar.getMenu(i).getMenuComponents())
				if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(label)) {
					SwingUtilities.invokeLater(((JMenuItem) c)::doClick);
					return;
				}
		throw new AssertionError("no menu item " + label);
	}

	/** The showing dialog or frame with this title. */
	static Window window(String title) throws Exception {
		return await(() -> {
			for (Window w : Window.getWindows()) {
				String t = (w instanceof Dialog) ? ((Dialog) w).getTitle()
						: (w instanceof Frame) ? ((Frame) w).getTitle() : null;
				if (w.isShowing() && title.equals(t)) return w;
			}
			return null;
		});
	}

	@SuppressWarnings("unchecked")
	static <T extends Component> List<T> all(Container parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : parent.getComponents()) {
			if (type.isInstance(c)) found.add((T) c);
			if (c instanceof Container) found.addAll(all((Container) c, type));
		}
		return found;
	}

	static void press(Container parent, String buttonText) throws Exception {
		for (AbstractButton b : all(parent, AbstractButton.class))
			if (buttonText.equals(b.getText())) {
				SwingUtilities.invokeLater(b::doClick);
				sync();
				return;
			}
		throw new AssertionError("no button " + buttonText);
	}

	/** Answers the message or option dialog with this title, giving back its message. */
	static String answer(String title, String buttonText) throws Exception {
		Window w = window(title);
		String message = String.valueOf(all(w, JOptionPane.class).get(0).getMessage());
		press(w, buttonText);
		return message;
	}

	/** Picks the file in the chooser dialog with this title. */
	static void choose(String title, File file) throws Exception {
		JFileChooser chooser = all(window(title), JFileChooser.class).get(0);
		SwingUtilities.invokeLater(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		sync();
	}

	static void close(Window w) throws Exception {
		SwingUtilities.invokeLater(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
		sync();
	}

	static void mouse(int id, int x, int y) throws Exception {
		Component panel = editor().getContentPane().getComponent(0);
		int modifiers = (id == MouseEvent.MOUSE_DRAGGED) ? MouseEvent.BUTTON1_DOWN_MASK : 0;
		SwingUtilities.invokeAndWait(() -> panel.dispatchEvent(new MouseEvent(panel, id,
				System.currentTimeMillis(), modifiers, x, y, 1, false, MouseEvent.BUTTON1)));
		sync();
	}

	/** A mouse event at the middle of the grid cell at column x, row y. */
	static void mouseAt(int id, int x, int y) throws Exception {
		int size = AntEditor.getCellSize();
		mouse(id, x * size + size / 2, y * size + size / 2);
	}

	static void pressCell(int x, int y) throws Exception {
		mouseAt(MouseEvent.MOUSE_PRESSED, x, y);
		mouseAt(MouseEvent.MOUSE_RELEASED, x, y);
	}

	/** Makes these files the recent list, the last one newest. */
	static void recent(File... files) {
		Prefs.clearRecent();
		for (File f : files) Prefs.addToRecent(f);
	}

	/** Clicks the palette slot with this index; 25 slots a row, in placeable enum order. */
	static void pick(int index) throws Exception {
		int size = AntEditor.getCellSize();
		mouse(MouseEvent.MOUSE_CLICKED, (index % 25) * size + size / 2,
				15 * size + (index / 25) * (size + 1) + size / 2);
	}

	static final int SPAWNER_RIGHT = 1, ROCK = 4, EXIT = 5, SPIDER_UP = 58, WATER = 66, ERASER = 72;

	static String http(String path) throws Exception {
		return new String(new URL("http://localhost:8000" + path).openStream().readAllBytes());
	}

	/** A level file whose first grid row is given and the other 13 are empty. */
	static File level(File dir, String name, String firstRow, String... options) throws Exception {
		List<String> lines = new ArrayList<String>();
		// An escaped cell takes two characters.
		int escapes = firstRow.length() - firstRow.replace("$", "").length();
		lines.add(String.format("%-" + (25 + escapes) + "s", firstRow));
		for (int i = 1; i < AntEditor.GRID_HEIGHT; ++i) lines.add(" ".repeat(25));
		for (String o : options) lines.add(o);
		File file = new File(dir, name);
		Files.write(file.toPath(), lines);
		return file;
	}

	static List<String> lines(File file) throws Exception {
		return Files.readAllLines(file.toPath());
	}
}

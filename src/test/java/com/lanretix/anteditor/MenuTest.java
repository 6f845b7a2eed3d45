/*
 * Covers the remaining menu items. The grid size is stored through Prefs and resizes the frame,
 * and cross-hairs toggle on and off. The clear commands keep the starter exit and spawner. The
 * Edit Limits and Spawner Pattern forms store their fields on Done or on closing and drop them on
 * Cancel. Every stored change shows at once on /antslevel.txt.
 */
package com.lanretix.anteditor;

import static com.lanretix.anteditor.AntEditor.getProperty;
import static com.lanretix.anteditor.AntEditor.getSpawnPattern;
import static com.lanretix.anteditor.AntEditor.m_grid;
import static com.lanretix.anteditor.Ui.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lanretix.anteditor.AntEditor.CellType;

class MenuTest {
	@Test
	void gridSizeIsWrittenThroughAndCrossHairsToggle() throws Exception {
		AntEditor editor = editor();
		// Prefs flushes on each change, so the chosen size must already be in the preferences file
		// under the userRoot folder.
		File prefs = new File(System.getProperty("java.util.prefs.userRoot"),
				".java/.userPrefs/com/lanretix/anteditor/prefs.xml");
		menu("Use small grid size");
		sync();
		assertEquals(40, AntEditor.getCellSize());
		// 25 columns of 40 pixels make 1000, and the frame is one pixel wider.
		assertEquals(1001, editor.getWidth());
		assertTrue(Files.readString(prefs.toPath()).contains("<entry key=\"editor-size\" value=\"40\"/>"));
		menu("Use large grid size");
		sync();
		assertEquals(60, AntEditor.getCellSize());

		// The editor is shared between tests, so the flag is read first and only its flip is
		// checked.
		boolean crossHairs = AntEditor.m_crossHairs;
		menu("Toggle Cross-Hairs");
		sync();
		assertEquals(!crossHairs, AntEditor.m_crossHairs);
	}

	@Test
	void clearAllForgetsTheFileAndClearWithKeepsTheStarterCells(@TempDir File dir) throws Exception {
		editor();
		menu("Save As...");
		choose("Save level...", new File(dir, "c.txt"));
		pick(ROCK);
		pressCell(0, 0);
		menu("Clear All");
		sync();
		assertEquals(CellType.EMPTY, m_grid[0][0]);
		assertEquals(CellType.EXIT, m_grid[10][10]);
		// The starter exit at column 10 and the starter spawner at column 14 of row 10 survive
		// Clear All.
		assertEquals(CellType.SPAWNER_RIGHT, m_grid[14][10]);
		menu("Save");
		// Clear All forgot the file, so Save opens the chooser; cancelling it writes nothing.
		JFileChooser chooser = all(window("Save level..."), JFileChooser.class).get(0);
		SwingUtilities.invokeLater(chooser::cancelSelection);
		sync();

		for (CellType fill : new CellType[] {CellType.ROCK, CellType.WATER}) {
			menu(fill == CellType.ROCK ? "Clear with rocks" : "Clear with water");
			sync();
			for (int x = 0; x < 25; ++x)
				for (int y = 0; y < 14; ++y)
					if (!(y == 10 && (x == 10 || x == 14))) assertEquals(fill, m_grid[x][y]);
			assertEquals(CellType.EXIT, m_grid[10][10]);
			assertEquals(CellType.SPAWNER_RIGHT, m_grid[14][10]);
		}
	}

	/**
	 * Returns the window's text fields in component order, searched depth first.
	 */
	private static List<JTextField> fields(Window w) {
		return all(w, JTextField.class);
	}

	private static void type(JTextField field, String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> field.setText(text));
	}

	@Test
	void editLimitsDoneAndClosingStoreCancelDropsAndANonNumberKeepsItOpen() throws Exception {
		editor();
		menu("Clear All");
		menu("Edit Limits");
		Window w = window("Ant Level Limits");
		// Field 0 is maxArrows and field 14 is exitPurple, the last of the 15 limits.
		assertEquals(15, fields(w).size());
		assertEquals("20", fields(w).get(0).getText());
		type(fields(w).get(0), "33");
		press(w, "Done");
		assertEquals(33, getProperty("maxArrows"));
		assertFalse(w.isShowing());
		// The served level picks up the new limit without a save.
		assertTrue(http("/antslevel.txt").contains("\nmaxArrows=33\n"));

		menu("Edit Limits");
		w = window("Ant Level Limits");
		type(fields(w).get(14), "44");
		press(w, "Cancel");
		// Cancel dropped 44, so the starter value of 12 remains.
		assertEquals(12, getProperty("exitPurple"));

		menu("Edit Limits");
		w = window("Ant Level Limits");
		type(fields(w).get(14), "45");
		close(w);
		// Closing the window stores the field, just as Done does.
		assertEquals(45, getProperty("exitPurple"));

		menu("Edit Limits");
		w = window("Ant Level Limits");
		type(fields(w).get(1), "abc");
		press(w, "Done");
		// A field that is not a number raises a message and keeps the form open; Cancel then
		// closes it.
		answer("Message", "OK");
		assertTrue(w.isShowing());
		press(w, "Cancel");
	}

	@Test
	void spawnerPatternEditsOnePatternPerSpawner(@TempDir File dir) throws Exception {
		editor();
		menu("Clear All");
		pick(SPAWNER_RIGHT);
		// The second spawner adds a second field, spawnPattern2, which starts with the same
		// default pattern as the first.
		pressCell(3, 2);
		menu("Spawner Pattern");
		Window w = window("Spawner Patterns");
		assertEquals(2, fields(w).size());
		assertEquals("roygbproygbp", fields(w).get(1).getText());
		type(fields(w).get(1), "rrggbb");
		press(w, "Done");
		assertFalse(w.isShowing());
		assertTrue(http("/antslevel.txt").endsWith("\nspawnPattern1=roygbproygbp\nspawnPattern2=rrggbb\n"));
		File file = new File(dir, "p.txt");
		menu("Save As...");
		choose("Save level...", file);
		// Save As writes the second pattern as the file's last line.
		assertTrue(Files.readString(file.toPath()).endsWith("\nspawnPattern2=rrggbb\n"));

		menu("Spawner Pattern");
		w = window("Spawner Patterns");
		type(fields(w).get(0), "xx");
		press(w, "Cancel");
		// Cancel discards "xx", so spawnPattern1 keeps its earlier value.
		assertEquals("roygbproygbp", getSpawnPattern("spawnPattern1"));
	}

	@Test
	void helpShowsAboutTheAddressAndTips() throws Exception {
		AntEditor editor = editor();
		menu("About");
		assertTrue(answer("Message", "OK").contains("version 1.7"));
		menu("Testing Help");
		// The Testing Help message includes the string from getAddress.
		assertTrue(answer("Message", "OK").contains(editor.getAddress()));
		menu("Tips");
		assertTrue(answer("Message", "OK").contains("at least one exit"));
	}
}

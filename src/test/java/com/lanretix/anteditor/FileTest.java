/*
 * Exercises the level file commands through the one editor that Ui starts for the whole JVM, so
 * state carries from test to test. Opening a file fills m_grid, the limits and the spawn patterns,
 * and records the file and its folder in Prefs. Save As writes the grid, the limits and the
 * patterns, and asks before overwriting; after that, Save writes to the same file. Quit and
 * closing the window both ask first when there are unsaved edits.
 */
package com.lanretix.anteditor;

import static com.lanretix.anteditor.AntEditor.getProperty;
import static com.lanretix.anteditor.AntEditor.m_grid;
import static com.lanretix.anteditor.Ui.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lanretix.anteditor.AntEditor.CellType;

class FileTest {
	@Test
	void openReadsCellsLimitsAndPatternsAndRemembersFileAndFolder(@TempDir File dir) throws Exception {
		editor();
		// The row holds five cells: E, *, w, S and the two-character $p. level pads it to 26
		// characters, so the sixth cell is a padding space.
		File file = level(dir, "open.txt", "E*wS$p", "maxArrows=7", "maxRed=abc", "spawnPattern1=rgb");
		menu("Open...");
		choose("Open level...", file);
		assertArrayEquals(new CellType[] {CellType.EXIT, CellType.ROCK, CellType.WATER,
				CellType.SPAWNER_RIGHT, CellType.TUNNEL, CellType.EMPTY},
				new CellType[] {m_grid[0][0], m_grid[1][0], m_grid[2][0], m_grid[3][0], m_grid[4][0], m_grid[5][0]});
		// Rows 1 to 13 are blank, so the last cell, at column 24 and row 13, reads as empty.
		assertEquals(CellType.EMPTY, m_grid[24][13]);
		assertEquals(7, getProperty("maxArrows"));
		// A value that is not a number reads as 0; a missing key takes the load default.
		assertEquals(0, getProperty("maxRed"));
		assertEquals(2, getProperty("maxTunnels"));
		assertEquals(9, getProperty("exitWhite"));
		assertEquals("rgb", AntEditor.getSpawnPattern("spawnPattern1"));
		// addToRecent puts the opened path at index 0, the newest entry, and the chooser will next
		// start in the file's folder.
		assertEquals(file.getPath(), Prefs.getRecentFiles(false)[0]);
		assertEquals(dir.getPath(), Prefs.getChooserDir());
	}

	@Test
	void openRecentOpensTheFilePickedByName(@TempDir File dir) throws Exception {
		editor();
		File a = level(dir, "a.txt", "E");
		File b = level(dir, "b.txt", "*E");
		// a is added last and is therefore newest, so a.txt comes first in the combo box.
		recent(b, a);
		menu("Open Recent...");
		Window w = window("Open recent level...");
		JComboBox<?> names = all(w, JComboBox.class).get(0);
		assertEquals("a.txt", names.getItemAt(0));
		SwingUtilities.invokeAndWait(() -> names.setSelectedItem("b.txt"));
		press(w, "OK");
		assertEquals(CellType.ROCK, m_grid[0][0]);
		assertEquals(CellType.EXIT, m_grid[1][0]);
	}

	@Test
	void saveAsWritesShapedRockAndWaterAsServedAndReadsBackPlain(@TempDir File dir) throws Exception {
		editor();
		menu("Clear All");
		pick(ROCK);
		// This builds a lone rock in the corner, a 3-by-2 rock block at columns 4 to 6 of rows 2
		// and 3, and a 3-by-3 water block at columns 10 to 12 of rows 4 to 6.
		pressCell(0, 0);
		for (int x = 4; x <= 6; ++x)
			for (int y = 2; y <= 3; ++y) pressCell(x, y);
		pick(WATER);
		for (int x = 10; x <= 12; ++x)
			for (int y = 4; y <= 6; ++y) pressCell(x, y);
		File file = new File(dir, "shaped.txt");
		menu("Save As...");
		choose("Save level...", file);

		List<String> lines = lines(file);
		// The file holds 14 grid rows, 15 limit lines and one line for the starter spawner's
		// pattern. The limits therefore start at index 14, and the pattern sits at 14 + 15 = 29.
		assertEquals(14 + 15 + 1, lines.size());
		// The lone rock stays '*', while each cell of the rock block is written as its own letter.
		assertTrue(lines.get(0).startsWith("* "));
		assertEquals("tqp", lines.get(2).substring(4, 7));
		assertEquals("fah", lines.get(3).substring(4, 7));
		// Water cells are written as two-character escapes. Row 4 has 10 spaces before the block,
		// so its three cells fill characters 10 to 15.
		assertEquals("$g$h$i", lines.get(4).substring(10, 16));
		assertEquals("$j$k$l", lines.get(5).substring(10, 16));
		assertEquals("$m$n$o", lines.get(6).substring(10, 16));
		assertEquals("maxArrows=20", lines.get(14));
		assertEquals("spawnPattern1=roygbproygbp", lines.get(29));
		assertEquals(Files.readString(file.toPath()), http("/antslevel.txt"));
		assertEquals(file.getPath(), Prefs.getRecentFiles(false)[0]);
		assertEquals(CellType.ROCK, m_grid[5][2]);

		menu("Clear All");
		menu("Open...");
		choose("Open level...", file);
		// Reading the file back gives plain ROCK and WATER for the shaped cells.
		assertEquals(CellType.ROCK, m_grid[5][2]);
		assertEquals(CellType.ROCK, m_grid[6][3]);
		assertEquals(CellType.WATER, m_grid[11][5]);
		assertEquals(CellType.WATER, m_grid[12][6]);
	}

	@Test
	void saveAsAsksBeforeOverwritingAndSaveWritesTheCurrentFile(@TempDir File dir) throws Exception {
		editor();
		File file = level(dir, "old.txt", "E");
		String old = Files.readString(file.toPath());
		menu("Clear All");
		menu("Save As...");
		choose("Save level...", file);
		answer("Save over existing file?", "Cancel");
		assertEquals(old, Files.readString(file.toPath()));

		menu("Save As...");
		choose("Save level...", file);
		answer("Save over existing file?", "Save");
		// Clear All emptied the corner cell, so the overwritten first row now starts with a space.
		assertEquals(' ', lines(file).get(0).charAt(0));

		pick(ROCK);
		pressCell(0, 0);
		// Save As made old.txt the current file, so Save writes there without a chooser and
		// reports the name.
		menu("Save");
		assertEquals("Saved as: old.txt", answer("Message", "OK"));
		assertEquals('*', lines(file).get(0).charAt(0));
	}

	@Test
	void quitAndClosingAskFirstWithUnsavedEdits() throws Exception {
		AntEditor editor = editor();
		pick(ROCK);
		// This rock is the unsaved edit that makes both Quit and the close event stop at the
		// question.
		pressCell(0, 13);
		menu("Quit");
		answer("Unsaved changes", "Cancel");
		assertTrue(editor.isShowing());
		close(editor);
		answer("Unsaved changes", "Cancel");
		assertTrue(editor.isShowing());
	}
}

/*
 * Checks the recent-file commands. Browse Recent lists the names newest first and shows a
 * LevelPanel preview of the selected one. Its Open button makes that file the current one, so a
 * later Save writes there. Clear Missing Recent and Clear All Recent ask before they change Prefs.
 */
package com.lanretix.anteditor;

import static com.lanretix.anteditor.AntEditor.m_grid;
import static com.lanretix.anteditor.Ui.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lanretix.anteditor.AntEditor.CellType;

class RecentTest {
	@Test
	void browseRecentPreviewsKeepsTheLimitsAndOpensIntoTheCurrentFile(@TempDir File dir) throws Exception {
		editor();
		File a = level(dir, "a.txt", "E", "maxArrows=7");
		File b = level(dir, "b.txt", "*E");
		// b enters the list first and opening a adds a as newest, so the list reads a.txt, b.txt.
		recent(b);
		menu("Open...");
		choose("Open level...", a);

		menu("Browse Recent...");
		Window w = window("Candy Bear 2 Recent Levels");
		JList<?> names = all(w, JList.class).get(0);
		assertEquals("a.txt", names.getModel().getElementAt(0));
		assertEquals("b.txt", names.getModel().getElementAt(1));
		LevelPanel preview = all(w, LevelPanel.class).get(0);
		// The first name starts out selected, so the preview shows a's exit.
		assertEquals(CellType.EXIT, preview.getGrid()[0][0]);
		// Ctrl-clicking the selected name clears the selection; the preview stays.
		SwingUtilities.invokeAndWait(names::clearSelection);
		assertEquals(CellType.EXIT, preview.getGrid()[0][0]);
		press(w, "Cancel");
		assertFalse(w.isShowing());
		// Cancel left a as the current file along with its limits, so Save writes a back with
		// maxArrows=7 still in it.
		menu("Save");
		answer("Message", "OK");
		String aText = Files.readString(a.toPath());
		assertTrue(aText.contains("\nmaxArrows=7\n"));

		menu("Browse Recent...");
		Window w2 = window("Candy Bear 2 Recent Levels");
		JList<?> names2 = all(w2, JList.class).get(0);
		SwingUtilities.invokeAndWait(() -> names2.setSelectedIndex(1));
		assertEquals(CellType.ROCK, all(w2, LevelPanel.class).get(0).getGrid()[0][0]);
		// Open loads b and makes it the current file. The next Save therefore writes the rock at
		// column 5 of row 5 into b and leaves a unchanged.
		press(w2, "Open");
		assertEquals(CellType.ROCK, m_grid[0][0]);
		pick(ROCK);
		pressCell(5, 5);
		menu("Save");
		answer("Message", "OK");
		assertEquals('*', lines(b).get(5).charAt(5));
		assertEquals(aText, Files.readString(a.toPath()));
	}

	@Test
	void clearMissingRecentAndClearAllRecentAskFirst(@TempDir File dir) throws Exception {
		editor();
		File kept = level(dir, "kept.txt", "E");
		File gone = level(dir, "gone.txt", "E");
		recent(kept, gone);
		gone.delete();
		menu("Clear Missing Recent...");
		// gone was deleted, so one of the two entries is missing and one remains.
		String message = answer("Clear Missing Recent", "Clear Missing");
		assertTrue(message.contains("clear 1 missing files (leaving 1 remaining)"), message);
		assertArrayEquals(new String[] {kept.getPath()}, Prefs.getRecentFiles(false));
		menu("Clear Missing Recent...");
		// With nothing missing, a plain message with the count of present files appears in place
		// of the question.
		assertTrue(answer("Message", "OK").contains("1 recent files are present"));

		menu("Clear All Recent...");
		answer("Clear Recent Files", "Cancel");
		assertEquals(1, Prefs.getRecentFiles(false).length);
		menu("Clear All Recent...");
		answer("Clear Recent Files", "Clear Recent");
		assertEquals(0, Prefs.getRecentFiles(false).length);
	}
}

/*
 * Checks the starter level shown at startup and what the HTTP server on port 8000 returns for the
 * current level and for the recent files.
 */
package com.lanretix.anteditor;

import static com.lanretix.anteditor.Ui.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerTest {
	@Test
	void startShowsTheGridAndServesTheStarterLevel() throws Exception {
		AntEditor editor = editor();
		assertEquals("Ants Level Editor", editor.getTitle());
		assertTrue(editor.getContentPane().getComponent(0) instanceof LevelPanel);
		String[] lines = s_startLevel.split("\n");
		// Row 10 holds the exit at column 10 and a spawner at column 14, padded to 25 columns;
		// every other grid row is blank.
		assertEquals(String.format("%-25s", "          E   S"), lines[10]);
		for (int y = 0; y < 14; ++y)
			if (y != 10) assertEquals(" ".repeat(25), lines[y]);
		assertEquals("maxArrows=20", lines[14]);
		assertEquals("exitPurple=12", lines[28]);
	}

	@Test
	void servesTheEditedLevelAndThePresentRecentFiles(@TempDir File dir) throws Exception {
		editor();
		menu("Clear All");
		pick(ROCK);
		pressCell(0, 0);
		assertTrue(http("/antslevel.txt").startsWith("*  "));

		File present = level(dir, "present.txt", "E");
		File empty = new File(dir, "empty.txt");
		empty.createNewFile();
		// Only the present, non-empty file is listed. Asking for the empty file or for an unknown
		// name returns an empty body.
		recent(present, empty, new File(dir, "missing.txt"));
		assertEquals("present.txt\n", http("/recentlist"));
		assertEquals(Files.readString(present.toPath()), http("/recentlevel?key=present.txt"));
		assertEquals("", http("/recentlevel?key=empty.txt"));
		assertEquals("", http("/recentlevel?key=unknown.txt"));
	}
}

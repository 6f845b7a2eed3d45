/*
 * Drives the palette and the mouse on the grid, then checks m_grid. A press on a cell that already
 * holds the picked type clears it; otherwise the press places that type, and a drag repeats
 * whatever the press did. A spider takes a 2-by-2 square, a new exit removes the old one, and
 * spawners may repeat.
 */
package com.lanretix.anteditor;

import static com.lanretix.anteditor.AntEditor.m_grid;
import static com.lanretix.anteditor.Ui.*;
import static java.awt.event.MouseEvent.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.lanretix.anteditor.AntEditor.CellType;

class GridEditTest {
	@Test
	void paletteSelectsPressPlacesOrClearsAndDragPaintsThePressedType() throws Exception {
		editor();
		menu("Clear All");
		pick(ROCK);
		assertEquals(CellType.ROCK, AntEditor.m_currentCellType);
		pressCell(3, 3);
		assertEquals(CellType.ROCK, m_grid[3][3]);
		pressCell(3, 3);
		assertEquals(CellType.EMPTY, m_grid[3][3]);
		// This press makes the cell rock again, and the eraser then clears it.
		pressCell(3, 3);
		pick(ERASER);
		pressCell(3, 3);
		assertEquals(CellType.EMPTY, m_grid[3][3]);

		pick(WATER);
		mouseAt(MOUSE_PRESSED, 0, 0);
		mouseAt(MOUSE_DRAGGED, 1, 0);
		mouseAt(MOUSE_DRAGGED, 2, 0);
		mouseAt(MOUSE_RELEASED, 2, 0);
		assertArrayEquals(new CellType[] {CellType.WATER, CellType.WATER, CellType.WATER},
				new CellType[] {m_grid[0][0], m_grid[1][0], m_grid[2][0]});
		// Pressing a cell of the same type clears it, and the drag then clears too.
		mouseAt(MOUSE_PRESSED, 0, 0);
		mouseAt(MOUSE_DRAGGED, 1, 0);
		assertEquals(CellType.EMPTY, m_grid[0][0]);
		assertEquals(CellType.EMPTY, m_grid[1][0]);
		assertEquals(CellType.WATER, m_grid[2][0]);
	}

	@Test
	void spiderTakesTwoByTwoExitStaysUniqueAndSpawnersRepeat() throws Exception {
		editor();
		menu("Clear All");
		pick(ROCK);
		pressCell(7, 6);
		pressCell(7, 7);
		pick(SPIDER_UP);
		// The spider takes columns 6 and 7 of rows 6 and 7, so the rocks at column 7 are cleared.
		pressCell(6, 6);
		assertEquals(CellType.SPIDER_UP, m_grid[6][6]);
		assertEquals(CellType.EMPTY, m_grid[7][6]);
		assertEquals(CellType.EMPTY, m_grid[7][7]);
		// In the corner the spider's other three cells lie off the grid.
		pressCell(24, 13);
		assertEquals(CellType.SPIDER_UP, m_grid[24][13]);

		pick(EXIT);
		pressCell(2, 5);
		assertEquals(CellType.EXIT, m_grid[2][5]);
		// Placing the new exit removed the starter exit at column 10, row 10.
		assertEquals(CellType.EMPTY, m_grid[10][10]);
		// Dragging an exit moves it.
		mouseAt(MOUSE_PRESSED, 4, 5);
		mouseAt(MOUSE_DRAGGED, 5, 5);
		assertEquals(CellType.EXIT, m_grid[5][5]);
		assertEquals(CellType.EMPTY, m_grid[4][5]);
		assertEquals(CellType.EMPTY, m_grid[2][5]);

		pick(SPAWNER_RIGHT);
		pressCell(3, 5);
		assertEquals(CellType.SPAWNER_RIGHT, m_grid[3][5]);
		// The starter spawner stays beside the new one.
		assertEquals(CellType.SPAWNER_RIGHT, m_grid[14][10]);
	}
}

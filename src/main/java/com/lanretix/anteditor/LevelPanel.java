package com.lanretix.anteditor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Hashtable;

import javax.swing.JPanel;

import com.lanretix.anteditor.AntEditor.CellType;

/**
 * Draws the 25x14 level grid plus a key strip below it. In preview mode the panel owns its grid;
 * otherwise it shows AntEditor.m_grid.
 */
public class LevelPanel extends JPanel {
	/**
	 * Shared by all panels. init() must run before any paint, because paintComponent reads this
	 * table.
	 */
	private static Hashtable m_cellImages;
	private CellType [][]	m_grid;

	public static void init() {
		System.out.println("LevelPanel init");
		
		m_cellImages = new Hashtable();
		for (CellType ct : CellType.values()) {
			Image image = AntEditor.getStaticImage(ct);
			m_cellImages.put(ct, image);
		}
	}
	
	LevelPanel() {
		int width = AntEditor.GRID_WIDTH * AntEditor.getCellSize();
		// 14 grid rows plus 5 cell heights for the key area, 19 cells in all.
		int height = AntEditor.GRID_HEIGHT * AntEditor.getCellSize() + AntEditor.getCellSize() * 5;	// room for the key area below the grid
		setMinimumSize(new Dimension(width, height)); // Don't allow being smaller than this
		setMaximumSize(new Dimension(width, height)); // Don't allow being larger than this
		setSize(new Dimension(width, height)); // Default when added to Frame
	}
	
	/**
	 * Preview needs its own empty grid, made here without AntEditor.createGrid, which would reset
	 * the edited level's limits. setGridCell and clearGrid rely on m_grid, which only this method
	 * sets.
	 */
	public void setPreview(boolean b) {
		mPreview = b;
		if (mPreview) {
			m_grid = new CellType[AntEditor.GRID_WIDTH][AntEditor.GRID_HEIGHT];
			clearGrid();
		}
	}
	
	/**
	 * Preview uses a fixed 40 px cell, which BrowseRecentFrame's sizing assumes.
	 */
	public int getCellSize() { return mPreview ? AntEditor.SMALL_CELL_SIZE : AntEditor.getCellSize(); }
	
	public void setGridCell(int aCol, int aRow, CellType aCellType) {
		// The grid is indexed column first, then row.
		m_grid[aCol][aRow] = aCellType;
	}

	public void clearGrid() {
		AntEditor.clearGrid(m_grid);
	}
	
	//-------------------------------------------------------------------------
	// paintComponent
	//-------------------------------------------------------------------------
	public void paintComponent(Graphics g)	{
		super.paintComponent(g);

		g.setColor(new Color(130, 103, 56));
		g.fillRect(0, 0, AntEditor.GRID_WIDTH * getCellSize(), AntEditor.GRID_HEIGHT * getCellSize());
		
		g.setColor(Color.BLACK);
		
		// Draw vertical lines.
		for (int x = 0; x < AntEditor.GRID_WIDTH+1; ++x)	{
			int xx = x * getCellSize();
			g.drawLine(xx,  0, xx, AntEditor.GRID_HEIGHT * getCellSize());
		}
		// Draw horizontal lines.
		for (int y = 0; y < AntEditor.GRID_HEIGHT+1; ++y)	{
			int yy = y * getCellSize();
			g.drawLine(0, yy, AntEditor.GRID_WIDTH * getCellSize(), yy);
		}
		
		if (!mPreview && AntEditor.m_crossHairs) {
			// Draw crosshairs.
			g.setColor(Color.RED);
			int x = AntEditor.GRID_WIDTH * getCellSize() / 2;
			int y = AntEditor.GRID_HEIGHT * getCellSize() / 2;
			g.drawLine(0, y, AntEditor.GRID_WIDTH * getCellSize(), y);
			g.drawLine(x,  0, x, AntEditor.GRID_HEIGHT * getCellSize());

			g.setColor(Color.BLACK);
		}
		
		// Draw entire grid from map.
		// Determine (col, row) upper-left and lower-right bounds of [the]
		// clippping (visible) region. No partial cell painting allowed.
		Rectangle rect = g.getClipBounds();
		// Rounds the clip outward to whole cells. With 40 px cells, x=50 and width=100 give
		// startCol 1 and endCol 189/40 = 4, so columns 1 to 3 are painted.
		int startCol = rect.x / getCellSize();
		int startRow = rect.y / getCellSize();
		int endCol = (rect.x + rect.width + getCellSize() - 1) / getCellSize();
		int endRow = (rect.y + rect.height + getCellSize() - 1) / getCellSize();
		
		if (endCol > AntEditor.GRID_WIDTH) endCol = AntEditor.GRID_WIDTH;
		if (endRow > AntEditor.GRID_HEIGHT) endRow = AntEditor.GRID_HEIGHT;
		
		CellType grid[][] = getGrid();

		// Counts spawners over the whole grid in row order, even outside the clip, so each
		// spawner's label is its order from the top left and matches a full repaint.
		AntEditor.resetSpawnerCount();
		for (int y = 0; y < AntEditor.GRID_HEIGHT; ++y)
		  for (int x = 0; x < AntEditor.GRID_WIDTH; ++x)
		  {
			CellType ct = grid[x][y];
			if (AntEditor.isSpawner(ct))
				AntEditor.incrementSpawnerCount();
			
		    // If within clipping of view, paint.
		    if (x < startCol || x >= endCol || y < startRow || y >= endRow || ct == CellType.EMPTY)
		    	continue;
		    	
		    // Draw cell content image over unclipped rectangle.
			Image image = (Image) m_cellImages.get(ct);
			if (image != null) {
				int xx = x * getCellSize(), yy = y * getCellSize();
				if (AntEditor.isSpider(ct)) {
					// Spider images use 120x120 source pixels and span 2x2 cells; baby spiders
					// squeeze 120x120 into one cell; other types use 60x60.
					g.drawImage(image, xx, yy, xx + 2 * getCellSize(), yy + 2 * getCellSize(), 0, 0, 120, 120, null);
				}
				else if (AntEditor.isBabySpider(ct))
					g.drawImage(image, xx, yy, xx + getCellSize(), yy + getCellSize(), 0, 0, 120, 120, null);
				else {
					g.drawImage(image, xx, yy, xx + getCellSize(), yy + getCellSize(), 0, 0, 60, 60, null);
				
					if (AntEditor.isSpawner(ct)) {
						// Label the spawner with its running count.
						char [] s = Integer.toString(AntEditor.getSpawnerCount()).toCharArray();
						g.setColor(Color.RED);
						g.setFont(new Font("Serif", Font.BOLD, 24));
						g.drawChars(s, 0, s.length, xx + getCellSize()/2, yy + getCellSize()/2);
						g.setColor(Color.BLACK);
					}
				}
			}
		  }

		// Painting during scolling with clipping must match painting the entire region, 
		// i.e. use the default or force values all around to those used for entire region.
		if (!mPreview) {
			paintKeyArea(g);

			// m_paintCount is static and counts preview paints too. This runs only when the very
			// first LevelPanel paint is an edit panel.
			if (m_paintCount == 0) {
				// Do this once after the initial paint.
				AntEditor.initGrid();
			}
		}

		++m_paintCount;
	}
	
	private void paintKeyArea(Graphics g) {
		// Just paint the entire key region.
		
		// Draw box for entire region.
		g.setColor(new Color(230, 204, 179));
		// The key strip starts one cell below the grid, at 15 cell heights.
		int y = AntEditor.GRID_HEIGHT * getCellSize() + getCellSize();
		g.fillRect(0, y, AntEditor.GRID_WIDTH * getCellSize(), getCellSize());

		g.setColor(Color.BLACK);
		
		int x = 0;
		for (CellType ct : CellType.values()) {
			if (!AntEditor.isPlaceable(ct)) continue;		// skip non-placeable types
			
			// Draw key cell contents in rectangle.
			Image image = (Image) m_cellImages.get(ct);
			if (image != null) {
				if (AntEditor.isSpider(ct) || AntEditor.isBabySpider(ct))
					g.drawImage(image, x, y, x + getCellSize(), y + getCellSize(), 0, 0, 120, 120, null);
				else
					g.drawImage(image, x, y, x + getCellSize(), y + getCellSize(), 0, 0, 60, 60, null);
			}
			
			// Draw a box that tracks the selected cell type.
			if (ct == AntEditor.m_currentCellType) {
				g.setColor(Color.RED);
				// Three nested rectangles form a 3 px red border that extends 2 px outside the
				// cell.
				g.drawRect(x-2, y-2, getCellSize() + 4, getCellSize() + 4);
				g.drawRect(x-2+1, y-2+1, getCellSize() + 4 - 2, getCellSize() + 4 - 2);
				g.drawRect(x-2+2, y-2+2, getCellSize() + 4 - 4, getCellSize() + 4 - 4);
				g.setColor(Color.BLACK);
			}
			else
				g.drawRect(x, y, getCellSize(), getCellSize());

			// Wrap.
			x += getCellSize();
			// After the 25th key x equals 25 cells, which exceeds 24, so the next key starts a new
			// row 1 px lower than a cell height.
			if (x > 24 * getCellSize()) {
				x = 0; y += getCellSize()+1;
			}
		}
	}
	
	public CellType [][] getGrid() {
		return mPreview ? m_grid : AntEditor.m_grid;
	}

	private static int m_paintCount = 0;

	private int	m_width;
	private boolean mPreview = false;	// runs either in preview or edit mode
}

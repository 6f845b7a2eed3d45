/*
 * Runs a Swing editor for a 25 by 14 grid of cell types, keeps the level in static fields, and
 * serves it over HTTP on port 8000. Mouse presses and drags on a LevelPanel write into m_grid,
 * while clicks below the grid pick the current tool from a palette numbered by walking the
 * placeable enum constants in declaration order. Saving and the /antslevel.txt handler both run
 * convertGrid, which copies m_grid into m_convertedGrid with rock and water runs turned into
 * shaped edge, corner and middle tiles. They then encode each cell as one character or a '$' pair,
 * followed by name=value option lines, and opening reads that text back, folding shaped tiles into
 * plain ROCK and WATER. Menu items call public no-argument methods of this class by reflection,
 * and the recent files, chooser folder and cell size live in Prefs.
 */
package com.lanretix.anteditor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Most state is static, so the static helpers and the nested HTTP handlers reach the grid and
 * options without a frame reference; s_frame holds the one instance main creates.
 */
public class AntEditor extends JFrame implements ActionListener {
	/**
	 * Declaration order matters: mouseClicked numbers palette slots by walking values() and
	 * counting only types for which isPlaceable is true, so inserting or reordering constants
	 * moves tools in the palette. The shaped ROCK_* and WATER_* tiles are produced only in
	 * m_convertedGrid. ERASER is a tool, and toggleGridEntry stores EMPTY in its place. INVALID
	 * and ESCAPE_SEQUENCE are results of cellCharToType used while parsing.
	 */
	public enum CellType {SPAWNER_UP, SPAWNER_RIGHT, SPAWNER_DOWN, SPAWNER_LEFT, ROCK,
		ROCK_TOP, ROCK_BOTTOM, ROCK_MIDDLE_VERT,
		ROCK_LEFT, ROCK_RIGHT, ROCK_MIDDLE_HORIZ,
		ROCK_TOP_LEFT, ROCK_RECT_TOP, ROCK_TOP_RIGHT,
		ROCK_RECT_LEFT, ROCK_MIDDLE, ROCK_RECT_RIGHT,
		ROCK_BOTTOM_LEFT, ROCK_RECT_BOTTOM, ROCK_BOTTOM_RIGHT,
		EXIT, RED_EXIT, ORANGE_EXIT, YELLOW_EXIT, GREEN_EXIT, BLUE_EXIT, PURPLE_EXIT,
		RED_PAINTER, ORANGE_PAINTER, YELLOW_PAINTER, GREEN_PAINTER, BLUE_PAINTER, PURPLE_PAINTER,
		RED_TRAP, ORANGE_TRAP, YELLOW_TRAP, GREEN_TRAP, BLUE_TRAP, PURPLE_TRAP,
		RED_NO_TRAP, ORANGE_NO_TRAP, YELLOW_NO_TRAP, GREEN_NO_TRAP, BLUE_NO_TRAP, PURPLE_NO_TRAP,
		WHITE_ARROW_UP, RED_ARROW_UP, ORANGE_ARROW_UP, YELLOW_ARROW_UP,
		GREEN_ARROW_UP, BLUE_ARROW_UP, PURPLE_ARROW_UP,
		WHITE_ARROW_DOWN, RED_ARROW_DOWN, ORANGE_ARROW_DOWN, YELLOW_ARROW_DOWN,
		GREEN_ARROW_DOWN, BLUE_ARROW_DOWN, PURPLE_ARROW_DOWN,
		WHITE_ARROW_RIGHT, RED_ARROW_RIGHT, ORANGE_ARROW_RIGHT, YELLOW_ARROW_RIGHT,
		GREEN_ARROW_RIGHT, BLUE_ARROW_RIGHT, PURPLE_ARROW_RIGHT,
		WHITE_ARROW_LEFT, RED_ARROW_LEFT, ORANGE_ARROW_LEFT, YELLOW_ARROW_LEFT,
		GREEN_ARROW_LEFT, BLUE_ARROW_LEFT, PURPLE_ARROW_LEFT,
		SPIDER_UP, SPIDER_RIGHT, SPIDER_DOWN, SPIDER_LEFT,
		BABY_SPIDER_UP, BABY_SPIDER_RIGHT, BABY_SPIDER_DOWN, BABY_SPIDER_LEFT,
		WATER,
		WATER_TOP, WATER_BOTTOM, WATER_MIDDLE_VERT,
		WATER_LEFT, WATER_RIGHT, WATER_MIDDLE_HORIZ,
		WATER_TOP_LEFT, WATER_RECT_TOP, WATER_TOP_RIGHT,
		WATER_RECT_LEFT, WATER_MIDDLE, WATER_RECT_RIGHT,
		WATER_BOTTOM_LEFT, WATER_RECT_BOTTOM, WATER_BOTTOM_RIGHT,
		LEAF, LEAF_HOLE, TUNNEL, ROCK_KEY, ROCK_HOLE,
		EMPTY, ERASER, INVALID, ESCAPE_SEQUENCE};
	/**
	 * Answers requests on /antslevel.txt with the current level in the layout saveAs(File) writes,
	 * built from the live static state at request time, so unsaved edits are included.
	 */
	class CurrentLevelHandler implements HttpHandler {
		public void handle(HttpExchange t) throws IOException {
			String response = "";
			// The copy of m_grid shapes rock and water runs, as saveAs(File) writes them.
			convertGrid();
			// Rows go top to bottom and cells left to right, so text line y is grid row y; a '$'
			// cell adds its second character, so a row holding one tunnel is 26 characters long
			// instead of 25.
			for (int y=0; y<GRID_HEIGHT; ++y) {
				for (int x=0; x<GRID_WIDTH; ++x) {
					char nextChar = getCellChar(m_convertedGrid[x][y]);
					String nextCharStr = "" + nextChar;
					if (nextChar == '$') {
						char subChar = getEscapedCellChar(m_convertedGrid[x][y]);
						nextCharStr += subChar;
					}
					response = response.concat(nextCharStr);
				}
				response = response.concat("\n");
			}
			// Option lines follow the grid in a fixed order, each as name=value, for example
			// maxArrows=20 on a freshly created grid.
			response = response.concat(getOptionAsString("maxArrows", m_maxArrows));
			response = response.concat(getOptionAsString("maxRed", m_maxRed));
			response = response.concat(getOptionAsString("maxOrange", m_maxOrange));
			response = response.concat(getOptionAsString("maxYellow", m_maxYellow));
			response = response.concat(getOptionAsString("maxGreen", m_maxGreen));
			response = response.concat(getOptionAsString("maxBlue", m_maxBlue));
			response = response.concat(getOptionAsString("maxPurple", m_maxPurple));
			response = response.concat(getOptionAsString("maxTunnels", m_maxTunnels));
			response = response.concat(getOptionAsString("exitWhite", m_exitWhite));
			response = response.concat(getOptionAsString("exitRed", m_exitRed));
			response = response.concat(getOptionAsString("exitOrange", m_exitOrange));
			response = response.concat(getOptionAsString("exitYellow", m_exitYellow));
			response = response.concat(getOptionAsString("exitGreen", m_exitGreen));
			response = response.concat(getOptionAsString("exitBlue", m_exitBlue));
			response = response.concat(getOptionAsString("exitPurple", m_exitPurple));
			// Pattern keys start at 1, so spawnPattern1 reads m_spawnPattern[1]; the number of
			// lines is whatever incrementSpawnerCount and resetSpawnerCount have left in
			// m_spawnerCount.
			for (int i=0; i<m_spawnerCount; ++i) {
				String spawnPatternKey = "spawnPattern" + Integer.toString(i+1);
				response = response.concat(spawnPatternKey + "=" + getSpawnPattern(spawnPatternKey) + "\n");
			}
			// getBytes uses the platform default charset, whereas saveAs(File) writes UTF-8; the
			// grid and option characters are all ASCII, so those parts encode identically either
			// way.
			byte[] bytes = response.getBytes();
			// The length given is the exact body size, so the client receives a fixed
			// Content-Length, and closing the body stream finishes the response.
			t.sendResponseHeaders(200, bytes.length);
			OutputStream os = t.getResponseBody();
			os.write(bytes);
			os.close();
		}
	}

	/**
	 * Lists the base names of the non-empty recent files, one per line, in the order Prefs returns
	 * them; a client passes one of these names as the key to /recentlevel.
	 */
	class RecentListHandler implements HttpHandler {
		public void handle(HttpExchange t) throws IOException {
			String[] recentFiles = Prefs.getNonEmptyRecentFiles();
			String response = "";
			for (int i=0; i<recentFiles.length; ++i) {
				String fullName = recentFiles[i];
				String name = "";
				// Only the text after the last File.separator is sent, so two recent files with
				// the same name in different folders appear as two identical lines.
				int pos = fullName.lastIndexOf(File.separator);
				if (pos >= 0) {
					name = fullName.substring(pos+1);
				} else {
					name = fullName;
				}
				response += name + "\n";
			}
			byte[] bytes = response.getBytes();
			t.sendResponseHeaders(200, bytes.length);
			OutputStream os = t.getResponseBody();
			os.write(bytes);
			os.close();
		}
	}

	/**
	 * Expects a query such as "key=<name>" and returns the contents of the first recent file whose
	 * last path component equals that name. No query, an empty key or no match gives an empty 200
	 * body.
	 */
	class RecentLevelHandler implements HttpHandler {
		public void handle(HttpExchange t) throws IOException {
			URI uri = t.getRequestURI();
			String query = uri.getQuery();
			// A null query becomes an empty string, so the tokenizer yields no pairs. A pair with
			// no '=' gets an empty value, and a later key pair replaces an earlier one.
			StringTokenizer st = new StringTokenizer(query == null ? "" : query, "&", false);
			String key = "";
			while (st.hasMoreTokens()) {
				String nv = st.nextToken();
				StringTokenizer st2 = new StringTokenizer(nv, "=", false);
				String name = st2.nextToken();
				String value = st2.hasMoreTokens() ? st2.nextToken() : "";
				if (name.equals("key")) {
					key = value;
				}
			}
			String response = "";
			String[] recentFiles = Prefs.getNonEmptyRecentFiles();
			// Base names are derived exactly as in /recentlist, and when several recent files
			// share that name the first one in the list is served.
			if (!key.isEmpty()) {
				String selectedPath = "";
				for (int i=0; i<recentFiles.length; ++i) {
					String fullName = recentFiles[i];
					String name = "";
					int pos = fullName.lastIndexOf(File.separator);
					if (pos >= 0) {
						name = fullName.substring(pos+1);
					} else {
						name = fullName;
					}
					if (name.equals(key)) {
						selectedPath = recentFiles[i];
						break;
					}
				}
				if (!selectedPath.isEmpty()) {
					System.out.println(String.format("Opening: %s", selectedPath));
					File file = new File(selectedPath);
					// Any read failure yields an empty body with status 200, the same response as
					// an unknown key.
					try {
						response = fileToString(file);
					} catch (Exception e) {
						response = "";
					}
				}
			}
			byte[] bytes = response.getBytes();
			t.sendResponseHeaders(200, bytes.length);
			OutputStream os = t.getResponseBody();
			os.write(bytes);
			os.close();
		}
	}

	/**
	 * Returns the file's text line by line, rewriting each line ending as \n and adding a final \n
	 * even when the file had none; bytes are decoded with the platform default charset.
	 */
	private String fileToString(File file) throws Exception {
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
		} catch (IOException e) {
			try {
				in.close();
			} catch (Exception e2) {}
			// Failing to open is reported as a plain Exception that names the file.
			throw new Exception("The file " + file.getName()
					+ " could not be opened for reading.");
		}

		String response = "";
		BufferedReader r = new BufferedReader(new InputStreamReader(in));
		String line = r.readLine();
		while (line != null) {
			response += line + "\n";
			line = r.readLine();
		}

		try {
			in.close();
		} catch (IOException e) {}
		return response;
	}

	/**
	 * Cell size in pixels at full scale; toggleSize switches between this and SMALL_CELL_SIZE.
	 */
	public static final int NATIVE_CELL_SIZE = 60;
	/**
	 * getCellSize falls back to this when Prefs holds no editor-size value.
	 */
	public static final int DEFAULT_CELL_SIZE = NATIVE_CELL_SIZE;

	public static final int SMALL_CELL_SIZE = 40;
	/**
	 * Grid arrays are indexed [x][y], column first, with GRID_WIDTH columns and GRID_HEIGHT rows;
	 * the text format holds one line per row y.
	 */
	public static final int GRID_WIDTH = 25;
	public static final int GRID_HEIGHT = 14;

	private JMenuBar m_menuBar;
	private JMenu m_fileMenu;
	private JMenu m_editMenu;
	private JMenu m_optionsMenu;
	private JMenu m_recentMenu;
	private JMenu m_helpMenu;
	/**
	 * Maps each menu item's action command, which is its label, to the public no-argument Method
	 * to call, or to null when no such method exists.
	 */
	private Hashtable m_menuItems;

	private static LevelPanel m_levelPanel;
	/**
	 * Tool chosen from the palette; a press on the grid places this type.
	 */
	public static CellType m_currentCellType;
	/**
	 * Set on each press from toggleGridEntry's result and written into every new cell a drag
	 * enters.
	 */
	private CellType m_dragType;

	private HttpServer m_server;

	/**
	 * Set by a press on the grid and cleared by mouseClicked; mouseDragged does nothing while it
	 * is false.
	 */
	private boolean m_dragEnabled;

	/**
	 * False after a grid press or clearWithCellType and true after a load or save; doQuit asks for
	 * confirmation while it is false.
	 */
	private boolean m_saved;
	/**
	 * Public static flag that this class only flips from the Edit menu before repainting.
	 */
	public static boolean m_crossHairs;

	/**
	 * The edited level; the paths shown here store plain types such as ROCK and WATER in it, and
	 * the shaped variants appear only in m_convertedGrid.
	 */
	public static CellType m_grid[][];
	/**
	 * Output of convertGrid: a fresh copy of m_grid with rock and water runs replaced by shaped
	 * tiles, rebuilt on every save and every /antslevel.txt request and current only right after
	 * convertGrid.
	 */
	public static CellType m_convertedGrid[][];

	/**
	 * Cell last written by a press or drag, so mouseDragged writes only when the pointer enters a
	 * different cell.
	 */
	private static int m_lastX;
	private static int m_lastY;

	// Properties
	private static int m_maxArrows;
	/**
	 * Each option field is saved and served as a name=value line whose name matches the one
	 * getProperty and setProperty accept, for example m_maxRed as maxRed.
	 */
	private static int m_maxRed;
	private static int m_maxOrange;
	private static int m_maxYellow;
	private static int m_maxGreen;
	private static int m_maxBlue;
	private static int m_maxPurple;
	private static int m_maxTunnels;
	private static int m_exitWhite;
	private static int m_exitRed;
	private static int m_exitOrange;
	private static int m_exitYellow;
	private static int m_exitGreen;
	private static int m_exitBlue;
	private static int m_exitPurple;

	/**
	 * Created with 99 slots by createGrid; slot n holds the value of key spawnPatternn, and since
	 * saving and serving start at 1, slot 0 is never written out.
	 */
	private static String[] m_spawnPattern;
	/**
	 * Number of spawnPattern lines saved and served; being private, it changes only through
	 * incrementSpawnerCount and resetSpawnerCount, and neither createGrid nor open touches it.
	 */
	private static int m_spawnerCount;

	/**
	 * Folder the file chooser opens in; loaded lazily from Prefs and stored back after a
	 * successful open or save.
	 */
	private static File mCurrFileChooserDir;
	/**
	 * Path Save writes to; empty means no file yet, so Save falls through to Save As.
	 */
	private static String mCurrentFile;

	/**
	 * The frame main creates; getStaticImage and openStatic go through it, so they work only after
	 * main has assigned it.
	 */
	private static AntEditor s_frame;

	public static void main(String[] argv) {
		try {
			// A failure to set the system look and feel is ignored and Swing keeps its default.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
		}
		// resetGrid runs first because the constructor starts the HTTP server, whose handlers read
		// m_grid, the option fields and the spawn patterns as soon as a request arrives.
		resetGrid();
		s_frame = new AntEditor();
		// LevelPanel.init runs after s_frame is assigned, so getStaticImage can be used from this
		// point on.
		LevelPanel.init();
		s_frame.show();
		s_frame.updateGridDisplay();
	}

	/**
	 * Replaces m_grid with an empty grid; through createGrid it also resets every option and spawn
	 * pattern to its default.
	 */
	public static void resetGrid() {
		m_grid = createGrid();
	}

	/**
	 * Besides returning an all-EMPTY grid, it overwrites the static option fields and spawn
	 * patterns with defaults, so calling it only for a scratch grid still resets the level's
	 * settings; m_spawnerCount is left unchanged.
	 */
	public static CellType[][] createGrid() {
		CellType grid[][] = new CellType[GRID_WIDTH][GRID_HEIGHT];
		for (int x=0; x<GRID_WIDTH; ++x) {
			for (int y=0; y<GRID_HEIGHT; ++y) {
				grid[x][y] = CellType.EMPTY;
			}
		}
		m_maxTunnels = 0;
		m_maxArrows = 20;
		m_maxRed = 5;
		m_maxOrange = 5;
		m_maxYellow = 5;
		m_maxGreen = 5;
		m_maxBlue = 5;
		m_maxPurple = 5;
		m_exitWhite = 12;
		m_exitRed = 12;
		m_exitOrange = 12;
		m_exitYellow = 12;
		m_exitGreen = 12;
		m_exitBlue = 12;
		m_exitPurple = 12;
		// 99 slots cover keys spawnPattern0 to spawnPattern98; asking getSpawnPattern for a higher
		// number indexes past the end of the array.
		m_spawnPattern = new String[99];
		for (int i=0; i<99; ++i) {
			m_spawnPattern[i] = "roygbproygbp";
		}
		return grid;
	}

	/**
	 * Starting layout for a new level: one EXIT at column 10 and one SPAWNER_RIGHT at column 14,
	 * both on row 10, with the default options from createGrid.
	 */
	public static void initGrid() {
		resetGrid();
		m_grid[10][10] = CellType.EXIT;
		m_grid[14][10] = CellType.SPAWNER_RIGHT;
	}

	/**
	 * Copies m_grid cell by cell into a new m_convertedGrid, then shapes ROCK and then WATER,
	 * leaving m_grid unchanged. Each pass matches only cells still equal to the plain type, so a
	 * cell shaped by an earlier step is not reshaped.
	 */
	public static void convertGrid() {
		m_convertedGrid = new CellType[GRID_WIDTH][GRID_HEIGHT];
		for (int x=0; x<GRID_WIDTH; ++x) {
			for (int y=0; y<GRID_HEIGHT; ++y) {
				m_convertedGrid[x][y] = m_grid[x][y];
			}
		}
		// Rock and water are shaped separately, so a rock run never merges with neighbouring
		// water.
		convertGrid(CellType.ROCK);
		convertGrid(CellType.WATER);
	}

	/**
	 * Fills the given grid with EMPTY in place; unlike createGrid it leaves the options and spawn
	 * patterns alone.
	 */
	public static void clearGrid(CellType grid[][]) {
		for (int x=0; x<GRID_WIDTH; ++x) {
			for (int y=0; y<GRID_HEIGHT; ++y) {
				grid[x][y] = CellType.EMPTY;
			}
		}
	}

	/**
	 * Shapes runs of one type in four passes whose order sets priority: rectangles grown downward
	 * from row runs, rectangles grown rightward from column runs, vertical lines, then horizontal
	 * lines. A run needs at least two cells. Cells still plain afterwards stay single, except that
	 * WATER with an orthogonal water neighbour in m_grid becomes WATER_MIDDLE at the end.
	 */
	public static void convertGrid(CellType type) {
		// find rectangles
		for (int y=0; y<GRID_HEIGHT; ++y) {
			// count is the length of the current run of type in this row; a run is handled when
			// the first non-matching cell ends it.
			int count = 0;
			for (int x=0; x<GRID_WIDTH; ++x) {
				if (m_convertedGrid[x][y] == type) {
					count += 1;
					continue;
				}
				// A run of zero or one cell is not a shape, so the count is dropped.
				if (count < 2) {
					count = 0;
					continue;
				}
				// we've counted a horizontal line of cells
				// let's check below it for our rectangle
				int startX = x - count;
				// The run covered columns x-count to x-1: with rock at columns 3, 4 and 5 and a
				// gap at 6, startX is 3 and endX is 5.
				int endX = startX + count - 1;
				convertRectangle(y, startX, endX, type);
				count = 0;
			}
			// A run reaching the right edge has no ending cell, so it is handled after the loop:
			// rock at columns 22 to 24 gives count 3, startX 22 and endX 24.
			if (count >= 2) {
				int endX = GRID_WIDTH - 1;
				int startX = endX - count + 1;
				convertRectangle(y, startX, endX, type);
			}
		}
		// Second pass catches blocks the row pass misses. In a staircase whose rows are 4, 3 and 2
		// cells wide from column 0, no row run has a full row beneath it, but columns 0 and 1 grow
		// into a 2 by 3 rectangle here.
		for (int x=0; x<GRID_WIDTH; ++x) {
			int count = 0;
			for (int y=0; y<GRID_HEIGHT; ++y) {
				if (m_convertedGrid[x][y] == type) {
					count += 1;
					continue;
				}
				if (count < 2) {
					count = 0;
					continue;
				}
				// we've counted a vertical line of cells
				// let's check to the right of it for our rectangle
				int startY = y - count;
				int endY = startY + count - 1;
				convertRectangleRotated(x, startY, endY, type);
				count = 0;
			}
			// A column run reaching the bottom row is handled after the loop, as in the row pass.
			if (count >= 2) {
				int endY = GRID_HEIGHT - 1;
				int startY = endY - count + 1;
				convertRectangleRotated(x, startY, endY, type);
			}
		}
		// Third pass turns remaining vertical runs into lines; because it runs before the
		// horizontal pass, a corner cell belonging to both a vertical and a horizontal run goes to
		// the vertical line.
		for (int x=0; x<GRID_WIDTH; ++x) {
			int count = 0;
			for (int y=0; y<GRID_HEIGHT; ++y) {
				// vertical lines
				if (m_convertedGrid[x][y] == type) {
					count += 1;
					continue;
				}
				if (count < 2) {
					count = 0;
					continue;
				}
				// we've counted a vertical line of cells
				int startY = y - count;
				int endY = startY + count - 1;
				convertVertLine(x, startY, endY, type);
				count = 0;
			}
			if (count >= 2) {
				int endY = GRID_HEIGHT - 1;
				int startY = endY - count + 1;
				convertVertLine(x, startY, endY, type);
			}
		}
		// Fourth pass turns the horizontal runs still left into lines.
		for (int y=0; y<GRID_HEIGHT; ++y) {
			int count = 0;
			for (int x=0; x<GRID_WIDTH; ++x) {
				// horizontal lines
				if (m_convertedGrid[x][y] == type) {
					count += 1;
					continue;
				}
				if (count < 2) {
					count = 0;
					continue;
				}
				// we've counted a horizontal line of cells
				int startX = x - count;
				int endX = startX + count - 1;
				convertHorizLine(y, startX, endX, type);
				count = 0;
			}
			if (count >= 2) {
				int endX = GRID_WIDTH - 1;
				int startX = endX - count + 1;
				convertHorizLine(y, startX, endX, type);
			}
		}
		// Water only: a cell still plain WATER after the line passes, but with water directly
		// above, below, left or right in m_grid, is encoded as WATER_MIDDLE rather than as
		// single-cell WATER.
		if (type == CellType.WATER) {
			for (int x=0; x<GRID_WIDTH; ++x) {
				for (int y=0; y<GRID_HEIGHT; ++y) {
					if (m_convertedGrid[x][y] != CellType.WATER) {
						continue;
					}
					boolean alone = true;
					for (int nx = x-1; nx <= x+1; ++nx) {
						if (nx < 0 || nx >= GRID_WIDTH)
							continue;
						for (int ny = y-1; ny <= y+1; ++ny) {
						if (ny < 0 || ny >= GRID_HEIGHT)
							continue;
							if (nx == x && ny == y) {
								continue;
							}
							// These four checks drop the diagonal neighbours, leaving only the
							// cells directly left, right, above and below.
							if (nx == x - 1 && ny != y) {
								continue;
							}
							if (nx == x + 1 && ny != y) {
								continue;
							}
							if (ny == y - 1 && nx != x) {
								continue;
							}
							if (ny == y + 1 && nx != x) {
								continue;
							}
							// Neighbours are read from m_grid, so water already reshaped in
							// m_convertedGrid still counts.
							if (m_grid[nx][ny] == CellType.WATER) {
								alone = false;
							}
						}
					}
					if (!alone) {
						m_convertedGrid[x][y] = CellType.WATER_MIDDLE;
					}
				}
			}
		}
	}

	/**
	 * Writes a top cap, a bottom cap and middle pieces for a vertical run in column x; a run of
	 * two gets only the caps. Rock lines are written unconditionally, but a water line is skipped
	 * when m_grid has water in either neighbouring column over the run and one row beyond each
	 * end.
	 */
	public static void convertVertLine(int x, int startY, int endY, CellType type) {
		if (type == CellType.WATER) {
			for (int y=startY-1; y<=endY+1; ++y) {
				if (y < 0 || y >= GRID_HEIGHT)
					continue;
				if (x > 0 && m_grid[x-1][y] == type) {
					return;
				}
				if (x < GRID_WIDTH - 1 && m_grid[x+1][y] == type) {
					return;
				}
			}
		}
		CellType topType = (type == CellType.ROCK) ? CellType.ROCK_TOP : CellType.WATER_TOP;
		CellType bottomType = (type == CellType.ROCK) ? CellType.ROCK_BOTTOM : CellType.WATER_BOTTOM;
		CellType verticalType = (type == CellType.ROCK) ? CellType.ROCK_MIDDLE_VERT : CellType.WATER_MIDDLE_VERT;

		m_convertedGrid[x][startY] = topType;
		m_convertedGrid[x][endY] = bottomType;
		for (int y = startY+1; y<endY; ++y) {
			m_convertedGrid[x][y] = verticalType;
		}
	}

	/**
	 * Horizontal counterpart of convertVertLine: left cap, right cap and middle pieces, with a
	 * water line skipped when m_grid has water in the row above or below, from one column before
	 * the run to one after it.
	 */
	public static void convertHorizLine(int y, int startX, int endX, CellType type) {
		if (type == CellType.WATER) {
			for (int x=startX-1; x<=endX+1; ++x) {
				if (x < 0 || x >= GRID_WIDTH)
					continue;
				if (y > 0 && m_grid[x][y-1] == type) {
					return;
				}
				if (y < GRID_HEIGHT - 1 && m_grid[x][y+1] == type) {
					return;
				}
			}
		}
		CellType leftType = (type == CellType.ROCK) ? CellType.ROCK_LEFT : CellType.WATER_LEFT;
		CellType rightType = (type == CellType.ROCK) ? CellType.ROCK_RIGHT : CellType.WATER_RIGHT;
		CellType horizType = (type == CellType.ROCK) ? CellType.ROCK_MIDDLE_HORIZ : CellType.WATER_MIDDLE_HORIZ;
		m_convertedGrid[startX][y] = leftType;
		m_convertedGrid[endX][y] = rightType;
		for (int x = startX+1; x<endX; ++x) {
			m_convertedGrid[x][y] = horizType;
		}
	}

	/**
	 * Grows a rectangle down from the row run startX..endX at startY while each next row is
	 * entirely type in m_convertedGrid, then tiles it if it is at least two rows tall. Example:
	 * rock in columns 0 to 2 of rows 0 and 1, with row 2 not rock, gives height 2, four corners,
	 * RECT_TOP at (1,0), RECT_BOTTOM at (1,1) and no middle.
	 */
	public static void convertRectangle(int startY, int startX, int endX, CellType type) {
		int height = 1;
		boolean done = false;
		for (int y = startY+1; y<GRID_HEIGHT; ++y) {
			done = false;
			for (int x=startX; x<= endX; ++x) {
				if (m_convertedGrid[x][y] != type) {
					done = true;
					break;
				}
			}
			if (done) {
				break;
			}
			height += 1;
		}
		// A single row is left for the line passes.
		if (height < 2) {
			return;
		}
		// A water rectangle must have no water in m_grid directly outside any side, corners
		// excepted; otherwise it is left for later passes.
		if (type == CellType.WATER) {
			if (!isClearRect(startX, endX, startY, startY + height - 1, type)) {
				return;
			}
		} else {
			// For rock, every cell below the first row must also be ROCK in m_grid, not only in
			// m_convertedGrid.
			for (int x=startX; x<=endX; ++x) {
				for (int y=startY+1; y<=startY+height-1; ++y) {
					if (m_grid[x][y] != type) {
						return;
					}
				}
			}
		}
		CellType topLeftType = (type == CellType.ROCK) ? CellType.ROCK_TOP_LEFT : CellType.WATER_TOP_LEFT;
		CellType topRightType = (type == CellType.ROCK) ? CellType.ROCK_TOP_RIGHT : CellType.WATER_TOP_RIGHT;
		CellType bottomLeftType = (type == CellType.ROCK) ? CellType.ROCK_BOTTOM_LEFT : CellType.WATER_BOTTOM_LEFT;
		CellType bottomRightType = (type == CellType.ROCK) ? CellType.ROCK_BOTTOM_RIGHT : CellType.WATER_BOTTOM_RIGHT;
		CellType bottomType = (type == CellType.ROCK) ? CellType.ROCK_RECT_BOTTOM : CellType.WATER_RECT_BOTTOM;
		CellType topType = (type == CellType.ROCK) ? CellType.ROCK_RECT_TOP : CellType.WATER_RECT_TOP;
		CellType leftType = (type == CellType.ROCK) ? CellType.ROCK_RECT_LEFT : CellType.WATER_RECT_LEFT;
		CellType rightType = (type == CellType.ROCK) ? CellType.ROCK_RECT_RIGHT : CellType.WATER_RECT_RIGHT;
		CellType middleType = (type == CellType.ROCK) ? CellType.ROCK_MIDDLE : CellType.WATER_MIDDLE;
		// Corners first, then the edges between them, then the interior; with a width or height of
		// two the edge or interior loops run zero times.
		m_convertedGrid[startX][startY] = topLeftType;
		m_convertedGrid[endX][startY] = topRightType;
		m_convertedGrid[startX][startY+height-1] = bottomLeftType;
		m_convertedGrid[endX][startY+height-1] = bottomRightType;
		for (int x = startX+1; x<endX; ++x) {
			m_convertedGrid[x][startY] = topType;
			m_convertedGrid[x][startY+height-1] = bottomType;
		}
		for (int y = startY+1; y<startY+height-1; ++y) {
			m_convertedGrid[startX][y] = leftType;
			m_convertedGrid[endX][y] = rightType;
		}
		for (int x = startX+1; x<endX; ++x) {
			for (int y = startY+1; y<startY+height-1; ++y) {
				m_convertedGrid[x][y] = middleType;
			}
		}
	}

	/**
	 * Same tiling as convertRectangle, grown rightward from the column run startY..endY at startX
	 * while each next column is entirely type; widths under two are left for the line passes.
	 * Tiles are assigned by position, so a rectangle found this way encodes the same as one found
	 * from its top row.
	 */
	public static void convertRectangleRotated(int startX, int startY, int endY, CellType type) {
		int width = 1;
		boolean done = false;
		for (int x = startX+1; x<GRID_WIDTH; ++x) {
			done = false;
			for (int y=startY; y<= endY; ++y) {
				if (m_convertedGrid[x][y] != type) {
					done = true;
					break;
				}
			}
			if (done) {
				break;
			}
			width += 1;
		}
		if (width < 2) {
			return;
		}
		if (type == CellType.WATER) {
			if (!isClearRect(startX, startX + width - 1, startY, endY, type)) {
				return;
			}
		} else {
			for (int y=startY; y<=endY; ++y) {
				for (int x=startX+1; x<=startX+width-1; ++x) {
					if (m_grid[x][y] != type) {
						return;
					}
				}
			}
		}
		CellType topLeftType = (type == CellType.ROCK) ? CellType.ROCK_TOP_LEFT : CellType.WATER_TOP_LEFT;
		CellType topRightType = (type == CellType.ROCK) ? CellType.ROCK_TOP_RIGHT : CellType.WATER_TOP_RIGHT;
		CellType bottomLeftType = (type == CellType.ROCK) ? CellType.ROCK_BOTTOM_LEFT : CellType.WATER_BOTTOM_LEFT;
		CellType bottomRightType = (type == CellType.ROCK) ? CellType.ROCK_BOTTOM_RIGHT : CellType.WATER_BOTTOM_RIGHT;
		CellType bottomType = (type == CellType.ROCK) ? CellType.ROCK_RECT_BOTTOM : CellType.WATER_RECT_BOTTOM;
		CellType topType = (type == CellType.ROCK) ? CellType.ROCK_RECT_TOP : CellType.WATER_RECT_TOP;
		CellType leftType = (type == CellType.ROCK) ? CellType.ROCK_RECT_LEFT : CellType.WATER_RECT_LEFT;
		CellType rightType = (type == CellType.ROCK) ? CellType.ROCK_RECT_RIGHT : CellType.WATER_RECT_RIGHT;
		CellType middleType = (type == CellType.ROCK) ? CellType.ROCK_MIDDLE : CellType.WATER_MIDDLE;
		m_convertedGrid[startX][startY] = topLeftType;
		m_convertedGrid[startX][endY] = bottomLeftType;
		m_convertedGrid[startX+width-1][startY] = topRightType;
		m_convertedGrid[startX+width-1][endY] = bottomRightType;
		for (int y = startY+1; y<endY; ++y) {
			m_convertedGrid[startX][y] = leftType;
			m_convertedGrid[startX+width-1][y] = rightType;
		}
		for (int x = startX+1; x<startX+width-1; ++x) {
			m_convertedGrid[x][startY] = topType;
			m_convertedGrid[x][endY] = bottomType;
		}
		for (int y = startY+1; y<endY; ++y) {
			for (int x = startX+1; x<startX+width-1; ++x) {
				m_convertedGrid[x][y] = middleType;
			}
		}
	}

	/**
	 * Returns false if m_grid holds type just outside the rectangle: in the column left of startX
	 * or right of endX over its rows, or in the row above startY or below endY over its columns.
	 * Diagonal corner cells are not checked, and a side lying on the grid edge counts as clear.
	 */
	public static boolean isClearRect(int startX, int endX, int startY, int endY, CellType type) {
		for (int y=startY; y<=endY; ++y) {
			if (y < 0 || y >= GRID_HEIGHT)
				continue;
			if (startX > 0 && m_grid[startX-1][y] == type) {
				return false;
			}
			if (endX < GRID_WIDTH - 1 && m_grid[endX+1][y] == type) {
				return false;
			}
		}
		for (int x=startX; x<=endX; ++x) {
			if (x < 0 || x >= GRID_WIDTH)
				continue;
			if (startY > 0 && m_grid[x][startY-1] == type) {
				return false;
			}
			if (endY < GRID_HEIGHT - 1 && m_grid[x][endY+1] == type) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Binds an HttpServer to port 8000 on all interfaces and registers the three handlers; the
	 * printed address is the one getAddress picks. If binding or setup throws, a message is
	 * printed and the editor keeps running without a server.
	 */
	public void startServer() {
		String ipAddr = getAddress();
		System.out.println("Current IP address : " + ipAddr);
		System.out.println("Ants Level : http://" + ipAddr + ":8000/antslevel.txt");
		try {
			// A backlog of 0 leaves the connection queue length to the system default.
			m_server = HttpServer.create(new InetSocketAddress(8000), 0);
			m_server.createContext("/recentlist", new RecentListHandler());
			m_server.createContext("/recentlevel", new RecentLevelHandler());
			m_server.createContext("/antslevel.txt", new CurrentLevelHandler());
			m_server.setExecutor(null); // creates a default executor
			m_server.start();
		} catch (Exception e) {
			System.out.println("-----Could not start HTTP server");
			return;
		}
	}

	public String getAddress() {
		String ipAddr = "";
		try {
			ipAddr = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		if (ipAddr.equals("127.0.0.1")) {
			try {
				for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
					NetworkInterface nint = en.nextElement();
					if (!nint.isLoopback() && nint.isUp()) {
						Enumeration<InetAddress> eAddr = nint.getInetAddresses();
						for (; eAddr.hasMoreElements();) {
							InetAddress iAddr = eAddr.nextElement();
							String addr = iAddr.getHostAddress();
							if (addr.contains(".")) {
								ipAddr = addr;
							}
						}
					}
				}
			} catch (SocketException e) {
				// A failure while enumerating interfaces is rethrown unchecked.
				throw new RuntimeException(e);
			}
		}
		return ipAddr;
	}

	/**
	 * Wraps getImage's result, passing null through when no image was produced.
	 */
	public ImageIcon getImageIcon(CellType type) {
		Image image = getImage(type);
		if (image != null) {
			return new ImageIcon(image);
		}
		return null;
	}

	/**
	 * Static route to getImage through s_frame, for callers without a frame reference.
	 */
	public static Image getStaticImage(CellType type) {
		return s_frame.getImage(type);
	}

	/**
	 * Picks a resource file under /images/ on the class path for each placeable type plus EMPTY;
	 * any other type, including every shaped rock and water tile, falls back to the right-facing
	 * spawner image.
	 */
	public Image getImage(CellType type) {
		String fileName;
		switch (type) {
			case SPAWNER_RIGHT:
				fileName = "spawnRight.png";
				break;
			case SPAWNER_LEFT:
				fileName = "spawnLeft.png";
				break;
			case SPAWNER_UP:
				fileName = "spawnUp.png";
				break;
			case SPAWNER_DOWN:
				fileName = "spawnDown.png";
				break;
			case ROCK:
				fileName = "rock_1x1.png";
				break;
			case EXIT:
				fileName = "anthill.png";
				break;
			case RED_EXIT:
				fileName = "anthill_red.png";
				break;
			case ORANGE_EXIT:
				fileName = "anthill_orange.png";
				break;
			case YELLOW_EXIT:
				fileName = "anthill_yellow.png";
				break;
			case GREEN_EXIT:
				fileName = "anthill_green.png";
				break;
			case BLUE_EXIT:
				fileName = "anthill_blue.png";
				break;
			case PURPLE_EXIT:
				fileName = "anthill_purple.png";
				break;
			case RED_PAINTER:
				fileName = "painter_red.png";
				break;
			case ORANGE_PAINTER:
				fileName = "painter_orange.png";
				break;
			case YELLOW_PAINTER:
				fileName = "painter_yellow.png";
				break;
			case GREEN_PAINTER:
				fileName = "painter_green.png";
				break;
			case BLUE_PAINTER:
				fileName = "painter_blue.png";
				break;
			case PURPLE_PAINTER:
				fileName = "painter_purple.png";
				break;
			case RED_TRAP:
				fileName = "trap_red.png";
				break;
			case ORANGE_TRAP:
				fileName = "trap_orange.png";
				break;
			case YELLOW_TRAP:
				fileName = "trap_yellow.png";
				break;
			case GREEN_TRAP:
				fileName = "trap_green.png";
				break;
			case BLUE_TRAP:
				fileName = "trap_blue.png";
				break;
			case PURPLE_TRAP:
				fileName = "trap_purple.png";
				break;
			case RED_NO_TRAP:
				fileName = "trap_no_red.png";
				break;
			case ORANGE_NO_TRAP:
				fileName = "trap_no_orange.png";
				break;
			case YELLOW_NO_TRAP:
				fileName = "trap_no_yellow.png";
				break;
			case GREEN_NO_TRAP:
				fileName = "trap_no_green.png";
				break;
			case BLUE_NO_TRAP:
				fileName = "trap_no_blue.png";
				break;
			case PURPLE_NO_TRAP:
				fileName = "trap_no_purple.png";
				break;
			case EMPTY:
				fileName = "Empty.png";
				break;
			case ERASER:
				fileName = "Eraser.png";
				break;
			case SPIDER_LEFT:
				fileName = "spiderLeft.jpg";
				break;
			case SPIDER_RIGHT:
				fileName = "spiderRight.jpg";
				break;
			case SPIDER_UP:
				fileName = "spiderUp.jpg";
				break;
			case SPIDER_DOWN:
				fileName = "spiderDown.jpg";
				break;
			case WATER:
				fileName = "water_1x1.png";
				break;
			case LEAF:
				fileName = "Leaf.png";
				break;
			case LEAF_HOLE:
				fileName = "LeafHole.png";
				break;
			case ROCK_HOLE:
				fileName = "gem_hole.png";
				break;
			case ROCK_KEY:
				fileName = "gem.png";
				break;
			case TUNNEL:
				fileName = "fixed_tunnel.png";
				break;
			case BABY_SPIDER_LEFT:
				fileName = "babySpiderLeft.jpg";
				break;
			case BABY_SPIDER_RIGHT:
				fileName = "babySpiderRight.jpg";
				break;
			case BABY_SPIDER_UP:
				fileName = "babySpiderUp.jpg";
				break;
			case BABY_SPIDER_DOWN:
				fileName = "babySpiderDown.jpg";
				break;
			case RED_ARROW_UP:
				fileName = "fixed_arrow_red_up.png";
				break;
			case ORANGE_ARROW_UP:
				fileName = "fixed_arrow_orange_up.png";
				break;
			case YELLOW_ARROW_UP:
				fileName = "fixed_arrow_yellow_up.png";
				break;
			case GREEN_ARROW_UP:
				fileName = "fixed_arrow_green_up.png";
				break;
			case BLUE_ARROW_UP:
				fileName = "fixed_arrow_blue_up.png";
				break;
			case PURPLE_ARROW_UP:
				fileName = "fixed_arrow_purple_up.png";
				break;
			case WHITE_ARROW_UP:
				fileName = "fixed_arrow_white_up.png";
				break;
			case RED_ARROW_DOWN:
				fileName = "fixed_arrow_red_down.png";
				break;
			case ORANGE_ARROW_DOWN:
				fileName = "fixed_arrow_orange_down.png";
				break;
			case YELLOW_ARROW_DOWN:
				fileName = "fixed_arrow_yellow_down.png";
				break;
			case GREEN_ARROW_DOWN:
				fileName = "fixed_arrow_green_down.png";
				break;
			case BLUE_ARROW_DOWN:
				fileName = "fixed_arrow_blue_down.png";
				break;
			case PURPLE_ARROW_DOWN:
				fileName = "fixed_arrow_purple_down.png";
				break;
			case WHITE_ARROW_DOWN:
				fileName = "fixed_arrow_white_down.png";
				break;
			case RED_ARROW_LEFT:
				fileName = "fixed_arrow_red_left.png";
				break;
			case ORANGE_ARROW_LEFT:
				fileName = "fixed_arrow_orange_left.png";
				break;
			case YELLOW_ARROW_LEFT:
				fileName = "fixed_arrow_yellow_left.png";
				break;
			case GREEN_ARROW_LEFT:
				fileName = "fixed_arrow_green_left.png";
				break;
			case BLUE_ARROW_LEFT:
				fileName = "fixed_arrow_blue_left.png";
				break;
			case PURPLE_ARROW_LEFT:
				fileName = "fixed_arrow_purple_left.png";
				break;
			case WHITE_ARROW_LEFT:
				fileName = "fixed_arrow_white_left.png";
				break;
			case RED_ARROW_RIGHT:
				fileName = "fixed_arrow_red_right.png";
				break;
			case ORANGE_ARROW_RIGHT:
				fileName = "fixed_arrow_orange_right.png";
				break;
			case YELLOW_ARROW_RIGHT:
				fileName = "fixed_arrow_yellow_right.png";
				break;
			case GREEN_ARROW_RIGHT:
				fileName = "fixed_arrow_green_right.png";
				break;
			case BLUE_ARROW_RIGHT:
				fileName = "fixed_arrow_blue_right.png";
				break;
			case PURPLE_ARROW_RIGHT:
				fileName = "fixed_arrow_purple_right.png";
				break;
			case WHITE_ARROW_RIGHT:
				fileName = "fixed_arrow_white_right.png";
				break;
			default:
				fileName = "spawnRight.png";
				break;
		}
		try {
			URL url = this.getClass().getResource("/images/" + fileName);
			// Any exception while locating or loading the resource is logged with the file name,
			// and the method then returns null.
			return Toolkit.getDefaultToolkit().getImage(url);
		} catch (Exception e) {
			System.out.println(String.format("---error reading: %s", fileName));
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * One-character code per cell, shared by saveAs(File) and /antslevel.txt. Shaped rock tiles
	 * have their own letters, which cellCharToType folds back into ROCK, while shaped water,
	 * tunnels, baby spiders and the rock key and hole all use '$'. Types without a case, such as
	 * ERASER, INVALID and ESCAPE_SEQUENCE, get 'Z'.
	 */
	public static char getCellChar(CellType type) {
		// '$' means a second character follows, given by getEscapedCellChar
		char val;
		switch (type) {
			case SPAWNER_RIGHT:
				val = 'S';
				break;
			case SPAWNER_LEFT:
				val = 's';
				break;
			case SPAWNER_UP:
				val = 'u';
				break;
			case SPAWNER_DOWN:
				val = 'd';
				break;
			case ROCK:
				val = '*';
				break;
			case ROCK_TOP:
				val = 'T';
				break;
			case ROCK_BOTTOM:
				val = 'b';
				break;
			case ROCK_MIDDLE_VERT:
				val = 'M';
				break;
			case ROCK_LEFT:
				val = 'L';
				break;
			case ROCK_RIGHT:
				val = 'r';
				break;
			case ROCK_MIDDLE_HORIZ:
				val = 'H';
				break;
			case ROCK_TOP_LEFT:
				val = 't';
				break;
			case ROCK_RECT_TOP:
				val = 'q';
				break;
			case ROCK_TOP_RIGHT:
				val = 'p';
				break;
			case ROCK_RECT_LEFT:
				val = 'e';
				break;
			case ROCK_MIDDLE:
				val = 'm';
				break;
			case ROCK_RECT_RIGHT:
				val = 'c';
				break;
			case ROCK_BOTTOM_LEFT:
				val = 'f';
				break;
			case ROCK_RECT_BOTTOM:
				val = 'a';
				break;
			case ROCK_BOTTOM_RIGHT:
				val = 'h';
				break;
			case EXIT:
				val = 'E';
				break;
			case RED_EXIT:
				val = 'R';
				break;
			case ORANGE_EXIT:
				val = 'O';
				break;
			case YELLOW_EXIT:
				val = 'Y';
				break;
			case GREEN_EXIT:
				val = 'G';
				break;
			case BLUE_EXIT:
				val = 'B';
				break;
			case PURPLE_EXIT:
				val = 'P';
				break;
			case RED_PAINTER:
				val = '1';
				break;
			case ORANGE_PAINTER:
				val = '2';
				break;
			case YELLOW_PAINTER:
				val = '3';
				break;
			case GREEN_PAINTER:
				val = '4';
				break;
			case BLUE_PAINTER:
				val = '5';
				break;
			case PURPLE_PAINTER:
				val = '6';
				break;
			case RED_TRAP:
				val = 'g';
				break;
			case ORANGE_TRAP:
				val = 'n';
				break;
			case YELLOW_TRAP:
				val = 'o';
				break;
			case GREEN_TRAP:
				val = 'x';
				break;
			case BLUE_TRAP:
				val = 'y';
				break;
			case PURPLE_TRAP:
				val = 'z';
				break;
			case RED_NO_TRAP:
				val = 'C';
				break;
			case ORANGE_NO_TRAP:
				val = 'D';
				break;
			case YELLOW_NO_TRAP:
				val = 'F';
				break;
			case GREEN_NO_TRAP:
				val = 'N';
				break;
			case BLUE_NO_TRAP:
				val = 'Q';
				break;
			case PURPLE_NO_TRAP:
				val = 'U';
				break;
			case EMPTY:
				val = ' ';
				break;
			case SPIDER_LEFT:
				val = 'I';
				break;
			case SPIDER_RIGHT:
				val = 'i';
				break;
			case SPIDER_UP:
				val = 'j';
				break;
			case SPIDER_DOWN:
				val = 'J';
				break;
			case WATER:
				val = 'w';
				break;
			case LEAF:
				val = 'k';
				break;
			case LEAF_HOLE:
				val = 'K';
				break;
			case ROCK_HOLE:
				val = '$';
				break;
			case ROCK_KEY:
				val = '$';
				break;
			case TUNNEL:
				val = '$';
				break;
			case BABY_SPIDER_LEFT:
				val = '$';
				break;
			case BABY_SPIDER_RIGHT:
				val = '$';
				break;
			case BABY_SPIDER_UP:
				val = '$';
				break;
			case BABY_SPIDER_DOWN:
				val = '$';
				break;
			case RED_ARROW_UP:
				val = '^';
				break;
			case ORANGE_ARROW_UP:
				val = '!';
				break;
			case YELLOW_ARROW_UP:
				val = ':';
				break;
			case GREEN_ARROW_UP:
				val = '+';
				break;
			case BLUE_ARROW_UP:
				val = '0';
				break;
			case PURPLE_ARROW_UP:
				val = 'A';
				break;
			case WHITE_ARROW_UP:
				val = '|';
				break;
			case RED_ARROW_DOWN:
				val = 'v';
				break;
			case ORANGE_ARROW_DOWN:
				val = '?';
				break;
			case YELLOW_ARROW_DOWN:
				val = ';';
				break;
			case GREEN_ARROW_DOWN:
				val = '-';
				break;
			case BLUE_ARROW_DOWN:
				val = '7';
				break;
			case PURPLE_ARROW_DOWN:
				val = 'V';
				break;
			case WHITE_ARROW_DOWN:
				val = '_';
				break;
			case RED_ARROW_LEFT:
				val = '<';
				break;
			case ORANGE_ARROW_LEFT:
				val = '[';
				break;
			case YELLOW_ARROW_LEFT:
				val = '{';
				break;
			case GREEN_ARROW_LEFT:
				val = '(';
				break;
			case BLUE_ARROW_LEFT:
				val = '8';
				break;
			case PURPLE_ARROW_LEFT:
				val = '/';
				break;
			case WHITE_ARROW_LEFT:
				val = ',';
				break;
			case RED_ARROW_RIGHT:
				val = '>';
				break;
			case ORANGE_ARROW_RIGHT:
				val = ']';
				break;
			case YELLOW_ARROW_RIGHT:
				val = '}';
				break;
			case GREEN_ARROW_RIGHT:
				val = ')';
				break;
			case BLUE_ARROW_RIGHT:
				val = '9';
				break;
			case PURPLE_ARROW_RIGHT:
				val = '\\';
				break;
			case WHITE_ARROW_RIGHT:
				val = '.';
				break;
			case WATER_TOP:
				val = '$';
				break;
			case WATER_BOTTOM:
				val = '$';
				break;
			case WATER_MIDDLE_VERT:
				val = '$';
				break;
			case WATER_LEFT:
				val = '$';
				break;
			case WATER_RIGHT:
				val = '$';
				break;
			case WATER_MIDDLE_HORIZ:
				val = '$';
				break;
			case WATER_TOP_LEFT:
				val = '$';
				break;
			case WATER_RECT_TOP:
				val = '$';
				break;
			case WATER_TOP_RIGHT:
				val = '$';
				break;
			case WATER_RECT_LEFT:
				val = '$';
				break;
			case WATER_MIDDLE:
				val = '$';
				break;
			case WATER_RECT_RIGHT:
				val = '$';
				break;
			case WATER_BOTTOM_LEFT:
				val = '$';
				break;
			case WATER_RECT_BOTTOM:
				val = '$';
				break;
			case WATER_BOTTOM_RIGHT:
				val = '$';
				break;
			default:
				val = 'Z';
		}
		return val;
	}

	/**
	 * Second character of a '$' pair: 'a' to 'o' for the fifteen water shapes in enum order, then
	 * 'p' to 'v' for tunnel, the four baby spiders, rock hole and rock key. Any other type gives
	 * '$'.
	 */
	public char getEscapedCellChar(CellType type) {
		char val;
		switch (type) {
			case WATER_TOP:
				val = 'a';
				break;
			case WATER_BOTTOM:
				val = 'b';
				break;
			case WATER_MIDDLE_VERT:
				val = 'c';
				break;
			case WATER_LEFT:
				val = 'd';
				break;
			case WATER_RIGHT:
				val = 'e';
				break;
			case WATER_MIDDLE_HORIZ:
				val = 'f';
				break;
			case WATER_TOP_LEFT:
				val = 'g';
				break;
			case WATER_RECT_TOP:
				val = 'h';
				break;
			case WATER_TOP_RIGHT:
				val = 'i';
				break;
			case WATER_RECT_LEFT:
				val = 'j';
				break;
			case WATER_MIDDLE:
				val = 'k';
				break;
			case WATER_RECT_RIGHT:
				val = 'l';
				break;
			case WATER_BOTTOM_LEFT:
				val = 'm';
				break;
			case WATER_RECT_BOTTOM:
				val = 'n';
				break;
			case WATER_BOTTOM_RIGHT:
				val = 'o';
				break;
			case TUNNEL:
				val = 'p';
				break;
			case BABY_SPIDER_RIGHT:
				val = 'q';
				break;
			case BABY_SPIDER_LEFT:
				val = 'r';
				break;
			case BABY_SPIDER_UP:
				val = 's';
				break;
			case BABY_SPIDER_DOWN:
				val = 't';
				break;
			case ROCK_HOLE:
				val = 'u';
				break;
			case ROCK_KEY:
				val = 'v';
				break;
			default:
				val = '$';
				break;
		}
		return val;
	}

	/**
	 * Reverse of getEscapedCellChar for reading: every water shape letter from 'a' to 'o' becomes
	 * plain WATER, so loading discards the shape and the next save recomputes it; unknown letters
	 * give INVALID.
	 */
	public static CellType escapeCharToType(char val) {
		CellType type = CellType.INVALID;
		switch (val) {
			case 'a':
				type = CellType.WATER;
				break;
			case 'b':
				type = CellType.WATER;
				break;
			case 'c':
				type = CellType.WATER;
				break;
			case 'd':
				type = CellType.WATER;
				break;
			case 'e':
				type = CellType.WATER;
				break;
			case 'f':
				type = CellType.WATER;
				break;
			case 'g':
				type = CellType.WATER;
				break;
			case 'h':
				type = CellType.WATER;
				break;
			case 'i':
				type = CellType.WATER;
				break;
			case 'j':
				type = CellType.WATER;
				break;
			case 'k':
				type = CellType.WATER;
				break;
			case 'l':
				type = CellType.WATER;
				break;
			case 'm':
				type = CellType.WATER;
				break;
			case 'n':
				type = CellType.WATER;
				break;
			case 'o':
				type = CellType.WATER;
				break;
			case 'p':
				type = CellType.TUNNEL;
				break;
			case 'q':
				type = CellType.BABY_SPIDER_RIGHT;
				break;
			case 'r':
				type = CellType.BABY_SPIDER_LEFT;
				break;
			case 's':
				type = CellType.BABY_SPIDER_UP;
				break;
			case 't':
				type = CellType.BABY_SPIDER_DOWN;
				break;
			case 'u':
				type = CellType.ROCK_HOLE;
				break;
			case 'v':
				type = CellType.ROCK_KEY;
				break;
			default:
				type = CellType.INVALID;
				break;
		}
		return type;
	}

	/**
	 * Decodes the first character of a cell. A letter can mean different things here and after
	 * '$': 'b' is a rock tile here but water in escapeCharToType, and 'u' is SPAWNER_UP here but
	 * ROCK_HOLE after '$'. '$' returns ESCAPE_SEQUENCE so the caller reads one more character, and
	 * anything unlisted, newlines included, is INVALID.
	 */
	public static CellType cellCharToType(char val) {
		CellType type;
		switch (val) {
			case 'S':
				type = CellType.SPAWNER_RIGHT;
				break;
			case 's':
				type = CellType.SPAWNER_LEFT;
				break;
			case 'u':
				type = CellType.SPAWNER_UP;
				break;
			case 'd':
				type = CellType.SPAWNER_DOWN;
				break;
			case '*':
				type = CellType.ROCK;
				break;
			// All fifteen shaped rock letters collapse to plain ROCK, since convertGrid recomputes
			// the shapes on the next save.
			case 'T':
				type = CellType.ROCK;
				break;
			case 'b':
				type = CellType.ROCK;
				break;
			case 'M':
				type = CellType.ROCK;
				break;
			case 'L':
				type = CellType.ROCK;
				break;
			case 'r':
				type = CellType.ROCK;
				break;
			case 'H':
				type = CellType.ROCK;
				break;
			case 't':
				type = CellType.ROCK;
				break;
			case 'q':
				type = CellType.ROCK;
				break;
			case 'p':
				type = CellType.ROCK;
				break;
			case 'e':
				type = CellType.ROCK;
				break;
			case 'm':
				type = CellType.ROCK;
				break;
			case 'c':
				type = CellType.ROCK;
				break;
			case 'f':
				type = CellType.ROCK;
				break;
			case 'a':
				type = CellType.ROCK;
				break;
			case 'h':
				type = CellType.ROCK;
				break;
			case 'E':
				type = CellType.EXIT;
				break;
			case 'R':
				type = CellType.RED_EXIT;
				break;
			case 'O':
				type = CellType.ORANGE_EXIT;
				break;
			case 'Y':
				type = CellType.YELLOW_EXIT;
				break;
			case 'G':
				type = CellType.GREEN_EXIT;
				break;
			case 'B':
				type = CellType.BLUE_EXIT;
				break;
			case 'P':
				type = CellType.PURPLE_EXIT;
				break;
			case '1':
				type = CellType.RED_PAINTER;
				break;
			case '2':
				type = CellType.ORANGE_PAINTER;
				break;
			case '3':
				type = CellType.YELLOW_PAINTER;
				break;
			case '4':
				type = CellType.GREEN_PAINTER;
				break;
			case '5':
				type = CellType.BLUE_PAINTER;
				break;
			case '6':
				type = CellType.PURPLE_PAINTER;
				break;
			case 'g':
				type = CellType.RED_TRAP;
				break;
			case 'n':
				type = CellType.ORANGE_TRAP;
				break;
			case 'o':
				type = CellType.YELLOW_TRAP;
				break;
			case 'x':
				type = CellType.GREEN_TRAP;
				break;
			case 'y':
				type = CellType.BLUE_TRAP;
				break;
			case 'z':
				type = CellType.PURPLE_TRAP;
				break;
			case 'C':
				type = CellType.RED_NO_TRAP;
				break;
			case 'D':
				type = CellType.ORANGE_NO_TRAP;
				break;
			case 'F':
				type = CellType.YELLOW_NO_TRAP;
				break;
			case 'N':
				type = CellType.GREEN_NO_TRAP;
				break;
			case 'Q':
				type = CellType.BLUE_NO_TRAP;
				break;
			case 'U':
				type = CellType.PURPLE_NO_TRAP;
				break;
			case ' ':
				type = CellType.EMPTY;
				break;
			case 'I':
				type = CellType.SPIDER_LEFT;
				break;
			case 'i':
				type = CellType.SPIDER_RIGHT;
				break;
			case 'j':
				type = CellType.SPIDER_UP;
				break;
			case 'J':
				type = CellType.SPIDER_DOWN;
				break;
			case 'w':
				type = CellType.WATER;
				break;
			case 'k':
				type = CellType.LEAF;
				break;
			case 'K':
				type = CellType.LEAF_HOLE;
				break;
			case '^':
				type = CellType.RED_ARROW_UP;
				break;
			case '!':
				type = CellType.ORANGE_ARROW_UP;
				break;
			case ':':
				type = CellType.YELLOW_ARROW_UP;
				break;
			case '+':
				type = CellType.GREEN_ARROW_UP;
				break;
			case '0':
				type = CellType.BLUE_ARROW_UP;
				break;
			case 'A':
				type = CellType.PURPLE_ARROW_UP;
				break;
			case '|':
				type = CellType.WHITE_ARROW_UP;
				break;
			case 'v':
				type = CellType.RED_ARROW_DOWN;
				break;
			case '?':
				type = CellType.ORANGE_ARROW_DOWN;
				break;
			case ';':
				type = CellType.YELLOW_ARROW_DOWN;
				break;
			case '-':
				type = CellType.GREEN_ARROW_DOWN;
				break;
			case '7':
				type = CellType.BLUE_ARROW_DOWN;
				break;
			case 'V':
				type = CellType.PURPLE_ARROW_DOWN;
				break;
			case '_':
				type = CellType.WHITE_ARROW_DOWN;
				break;
			case '<':
				type = CellType.RED_ARROW_LEFT;
				break;
			case '[':
				type = CellType.ORANGE_ARROW_LEFT;
				break;
			case '{':
				type = CellType.YELLOW_ARROW_LEFT;
				break;
			case '(':
				type = CellType.GREEN_ARROW_LEFT;
				break;
			case '8':
				type = CellType.BLUE_ARROW_LEFT;
				break;
			case '/':
				type = CellType.PURPLE_ARROW_LEFT;
				break;
			case ',':
				type = CellType.WHITE_ARROW_LEFT;
				break;
			case '>':
				type = CellType.RED_ARROW_RIGHT;
				break;
			case ']':
				type = CellType.ORANGE_ARROW_RIGHT;
				break;
			case '}':
				type = CellType.YELLOW_ARROW_RIGHT;
				break;
			case ')':
				type = CellType.GREEN_ARROW_RIGHT;
				break;
			case '9':
				type = CellType.BLUE_ARROW_RIGHT;
				break;
			case '\\':
				type = CellType.PURPLE_ARROW_RIGHT;
				break;
			case '.':
				type = CellType.WHITE_ARROW_RIGHT;
				break;
			case '$':
				type = CellType.ESCAPE_SEQUENCE;
				break;
			default:
				type = CellType.INVALID;
		}
		return type;
	}

	/**
	 * True for the types a user can pick, including ERASER, and false for EMPTY, the shaped tiles
	 * and the parse markers. mouseClicked counts only true entries, in enum order, to number
	 * palette slots, so this list and the enum order together fix the palette layout.
	 */
	public static boolean isPlaceable(CellType type) {
		boolean val;
		switch (type) {
			case SPAWNER_RIGHT:
			case SPAWNER_LEFT:
			case SPAWNER_UP:
			case SPAWNER_DOWN:
			case ROCK:
			case EXIT:
			case RED_EXIT:
			case ORANGE_EXIT:
			case YELLOW_EXIT:
			case GREEN_EXIT:
			case BLUE_EXIT:
			case PURPLE_EXIT:
			case RED_PAINTER:
			case ORANGE_PAINTER:
			case YELLOW_PAINTER:
			case GREEN_PAINTER:
			case BLUE_PAINTER:
			case PURPLE_PAINTER:
			case RED_TRAP:
			case ORANGE_TRAP:
			case YELLOW_TRAP:
			case GREEN_TRAP:
			case BLUE_TRAP:
			case PURPLE_TRAP:
			case RED_NO_TRAP:
			case ORANGE_NO_TRAP:
			case YELLOW_NO_TRAP:
			case GREEN_NO_TRAP:
			case BLUE_NO_TRAP:
			case PURPLE_NO_TRAP:
			case ERASER:
			case SPIDER_LEFT:
			case SPIDER_RIGHT:
			case SPIDER_UP:
			case SPIDER_DOWN:
			case WATER:
			case LEAF:
			case LEAF_HOLE:
			case ROCK_HOLE:
			case ROCK_KEY:
			case TUNNEL:
			case BABY_SPIDER_LEFT:
			case BABY_SPIDER_RIGHT:
			case BABY_SPIDER_UP:
			case BABY_SPIDER_DOWN:
			case RED_ARROW_UP:
			case ORANGE_ARROW_UP:
			case YELLOW_ARROW_UP:
			case GREEN_ARROW_UP:
			case BLUE_ARROW_UP:
			case PURPLE_ARROW_UP:
			case WHITE_ARROW_UP:
			case RED_ARROW_DOWN:
			case ORANGE_ARROW_DOWN:
			case YELLOW_ARROW_DOWN:
			case GREEN_ARROW_DOWN:
			case BLUE_ARROW_DOWN:
			case PURPLE_ARROW_DOWN:
			case WHITE_ARROW_DOWN:
			case RED_ARROW_LEFT:
			case ORANGE_ARROW_LEFT:
			case YELLOW_ARROW_LEFT:
			case GREEN_ARROW_LEFT:
			case BLUE_ARROW_LEFT:
			case PURPLE_ARROW_LEFT:
			case WHITE_ARROW_LEFT:
			case RED_ARROW_RIGHT:
			case ORANGE_ARROW_RIGHT:
			case YELLOW_ARROW_RIGHT:
			case GREEN_ARROW_RIGHT:
			case BLUE_ARROW_RIGHT:
			case PURPLE_ARROW_RIGHT:
			case WHITE_ARROW_RIGHT:
				val = true;
				break;
			case ROCK_TOP:
			case ROCK_BOTTOM:
			case ROCK_MIDDLE_VERT:
			case ROCK_LEFT:
			case ROCK_RIGHT:
			case ROCK_MIDDLE_HORIZ:
			case ROCK_TOP_LEFT:
			case ROCK_RECT_TOP:
			case ROCK_TOP_RIGHT:
			case ROCK_RECT_LEFT:
			case ROCK_MIDDLE:
			case ROCK_RECT_RIGHT:
			case ROCK_BOTTOM_LEFT:
			case ROCK_RECT_BOTTOM:
			case ROCK_BOTTOM_RIGHT:
			case WATER_TOP:
			case WATER_BOTTOM:
			case WATER_MIDDLE_VERT:
			case WATER_LEFT:
			case WATER_RIGHT:
			case WATER_MIDDLE_HORIZ:
			case WATER_TOP_LEFT:
			case WATER_RECT_TOP:
			case WATER_TOP_RIGHT:
			case WATER_RECT_LEFT:
			case WATER_MIDDLE:
			case WATER_RECT_RIGHT:
			case WATER_BOTTOM_LEFT:
			case WATER_RECT_BOTTOM:
			case WATER_BOTTOM_RIGHT:
			default:
				val = false;
				break;
		}
		return val;
	}

	/**
	 * Eraser clears the cell, and pressing the same type again clears it too. A spider takes a 2x2
	 * block, so the three cells to its right and below are emptied where they lie on the grid. The
	 * returned type becomes the drag type, so a press that cleared a cell makes the drag clear cells.
	 */
	public CellType toggleGridEntry(int x, int y) {
		if (m_currentCellType == CellType.ERASER) {
			m_grid[x][y] = CellType.EMPTY;
		} else if (m_grid[x][y] == m_currentCellType) {
			m_grid[x][y] = CellType.EMPTY;
		} else {
			m_grid[x][y] = m_currentCellType;
			if (isSpider(m_currentCellType)) {
				if (y+1 < GRID_HEIGHT) {
					m_grid[x][y+1] = CellType.EMPTY;
				}
				if (x+1 < GRID_WIDTH) {
					m_grid[x+1][y] = CellType.EMPTY;
				}
				if (x+1 < GRID_WIDTH && y+1 < GRID_HEIGHT) {
					m_grid[x+1][y+1] = CellType.EMPTY;
				}
			}
		}
		// For an exit, other cells holding the same exit type are emptied so the one just placed
		// stays; the inner break stops after the first such cell in each column. Spawners pass
		// isSpawnerOrExit but found stays false for them, so several spawners can coexist.
		if (isSpawnerOrExit(m_currentCellType)) {
			for (int i=0; i<GRID_WIDTH; i++) {
				for (int j=0; j<GRID_HEIGHT; j++) {
					boolean found = false;
					if (!isSpawner(m_currentCellType)) {
						if (m_grid[i][j] == m_currentCellType) {
							found = true;
						}
					}
					if (found && (x != i || y != j)) {
						m_grid[i][j] = CellType.EMPTY;
						break;
					}
				}
			}
		}
		// Returns what the cell now holds: EMPTY after an erase or a toggle-off, otherwise the
		// placed type.
		return m_grid[x][y];
	}

	/**
	 * Converts a pixel x to a column after subtracting the one-pixel border and clamps it to
	 * 0..GRID_WIDTH-1; at cell size 60, x = 60 gives column 0, x = 61 gives column 1, and a drag
	 * past the right edge stays in column 24.
	 */
	public int getMouseEventGridX(MouseEvent e) {
		int x = (e.getX() - 1) / getCellSize();
		if (x < 0) {
			x = 0;
		} else if (x >= GRID_WIDTH) {
			x = GRID_WIDTH - 1;
		}
		return x;
	}

	/**
	 * Row counterpart of getMouseEventGridX; a drag below the grid is clamped to row 13.
	 */
	public int getMouseEventGridY(MouseEvent e) {
		int y = (e.getY() - 1) / getCellSize();
		if (y < 0) {
			y = 0;
		} else if (y >= GRID_HEIGHT) {
			y = GRID_HEIGHT - 1;
		}
		return y;
	}

	/**
	 * Prefs.init must run before addMenus, because the Edit menu's size label comes from
	 * getCellSize, which reads Prefs. The server starts before any Swing content exists and serves
	 * the grid main has already created.
	 */
	public AntEditor() {
		super("Ants Level Editor");
		Prefs.init();
		startServer();

		mCurrentFile = "";
		addMenus();
		real_constructor();
	}

	/**
	 * Builds the LevelPanel and its mouse handlers, selects ROCK as the starting tool, sizes the
	 * fixed window and routes window closing through doQuit.
	 */
	private void real_constructor() {
		m_saved = true;
		m_crossHairs = true;
		m_levelPanel = new LevelPanel();

		// Drag painting writes m_dragType into each new cell the pointer enters; it does not
		// toggle cells or clear the 2x2 spider block the way a press does.
		m_levelPanel.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent e) {
				if (!m_dragEnabled) {
					return;
				}

				int x = getMouseEventGridX(e);
				int y = getMouseEventGridY(e);

				if (isSpawner(m_dragType)) {
					return; // spawner does not support dragging
				}
				// Writing only on entering a new cell stops the drag from rewriting and repainting
				// the same cell on every motion event.
				if (x != m_lastX || y != m_lastY) {
					// Dragging an exit moves it: before the new cell is written, earlier cells
					// holding the current tool's type are emptied, the first one found in each
					// column.
					if (isExit(m_dragType)) {
						for (int i=0; i<GRID_WIDTH; i++) {
							for (int j=0; j<GRID_HEIGHT; j++) {
								if (m_grid[i][j] == m_currentCellType) {
									if (x != i || y != j) {
										m_grid[i][j] = CellType.EMPTY;
										break;
									}
								}
							}
						}
					}
					m_lastX = x;
					m_lastY = y;
					m_grid[x][y] = m_dragType;
					m_levelPanel.repaint();
				}
			}
		});
		m_levelPanel.addMouseListener(new MouseAdapter() {
			// Handles the palette below the grid: the key starts one cell below the grid, and
			// slots are one cell wide and one cell plus a pixel tall, 25 to a row. At cell size 60
			// the key starts at y = 900, so a click at (130, 970) is row 70 / 61 = 1 and column
			// 129 / 60 = 2, giving slot 27, the 28th placeable type.
			public void mouseClicked(MouseEvent e) {
				// Every click, including one on the grid after a press and release, ends drag
				// mode.
				m_dragEnabled = false;
				int y = e.getY();
				int key_y = GRID_HEIGHT * getCellSize() + getCellSize();
				if (y <= key_y) {
					return;
				}

				int itemHSize = getCellSize();
				int itemVSize = getCellSize() + 1;

				int offsetVMultiplier = (y - key_y) / itemVSize;
				int offsetH = (e.getX() - 1) / itemHSize;
				if (offsetVMultiplier > 0) {
					offsetH += offsetVMultiplier * GRID_WIDTH;
				}
				int x = 0;
				// The slot number is matched against a counter that advances only on placeable
				// types; a slot past the last one leaves the tool unchanged.
				for (CellType type : CellType.values()) {
					if (!isPlaceable(type)) {
						continue;
					}
					if (offsetH == x) {
						m_currentCellType = type;
						break;
					}
					x++;
				}
				m_levelPanel.repaint();
			}

			public void mousePressed(MouseEvent e) {
				// Presses below the grid's pixel height belong to the palette and are left to
				// mouseClicked.
				if (e.getY() > GRID_HEIGHT * getCellSize()) {
					return;
				}
				m_dragEnabled = true;
				int x = getMouseEventGridX(e);
				int y = getMouseEventGridY(e);
				m_lastX = x;
				m_lastY = y;
				// The toggle result becomes the drag type, and the level is marked unsaved.
				m_dragType = toggleGridEntry(x, y);
				m_levelPanel.repaint();
				m_saved = false;
			}

			public void mouseReleased(MouseEvent e) {
			}
		});
		m_currentCellType = CellType.ROCK;
		Container contentPane = getContentPane();
		contentPane.removeAll();
		contentPane.add(m_levelPanel);

		setResizable(false);
		updateWindowSize();
		contentPane.revalidate();
		contentPane.repaint();

		// Swing does not close the window itself, so doQuit can ask about unsaved changes before
		// exiting.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				doQuit();
			}
		});
	}

	/**
	 * Fixes the frame at 1 + 25 cells wide and 30 pixels plus 19 cells tall, 14 grid rows and five
	 * more below: 1501 by 1170 at size 60, 1001 by 790 at size 40. Minimum, maximum and preferred
	 * sizes are all set, and setResizable(false) holds it there.
	 */
	private void updateWindowSize() {
		int width = 1 + GRID_WIDTH * getCellSize();
		int height = 30 + GRID_HEIGHT * getCellSize() + 5 * getCellSize();
		pack();

		setMinimumSize(new Dimension(width, height));
		setMaximumSize(new Dimension(width, height));
		setPreferredSize(new Dimension(width, height));
		setSize(new Dimension(width, height));
	}

	/**
	 * Types with special placement rules in toggleGridEntry, where only the exits are kept unique.
	 */
	public static boolean isSpawnerOrExit(CellType type) {
		switch (type) {
			case SPAWNER_RIGHT:
			case SPAWNER_LEFT:
			case SPAWNER_UP:
			case SPAWNER_DOWN:
			case EXIT:
			case RED_EXIT:
			case ORANGE_EXIT:
			case YELLOW_EXIT:
			case GREEN_EXIT:
			case BLUE_EXIT:
			case PURPLE_EXIT:
			return true;
			default:
				return false;
		}
	}

	public static boolean isSpawner(CellType type) {
		switch (type) {
			case SPAWNER_RIGHT:
			case SPAWNER_LEFT:
			case SPAWNER_UP:
			case SPAWNER_DOWN:
			return true;
			default:
				return false;
		}
	}

	/**
	 * A spider placed by a press clears the three cells to its right and below in toggleGridEntry.
	 */
	public static boolean isSpider(CellType type) {
		switch (type) {
			case SPIDER_LEFT:
			case SPIDER_RIGHT:
			case SPIDER_UP:
			case SPIDER_DOWN:
			return true;
			default:
				return false;
		}
	}

	public static boolean isBabySpider(CellType type) {
		switch (type) {
			case BABY_SPIDER_LEFT:
			case BABY_SPIDER_RIGHT:
			case BABY_SPIDER_UP:
			case BABY_SPIDER_DOWN:
			return true;
			default:
				return false;
		}
	}

	/**
	 * Used by mouseDragged to move an exit instead of copying it.
	 */
	public static boolean isExit(CellType type) {
		switch (type) {
			case EXIT:
			case RED_EXIT:
			case ORANGE_EXIT:
			case YELLOW_EXIT:
			case GREEN_EXIT:
			case BLUE_EXIT:
			case PURPLE_EXIT:
			return true;
			default:
				return false;
		}
	}

	private void updateGridDisplay() {
		m_levelPanel.repaint();
	}

	/**
	 * Repaints only the palette strip, starting 10 pixels above it: at cell size 60 that is from y
	 * 890, 1500 wide and 200 tall.
	 */
	private void repaintKey() {
		int keyStart = GRID_HEIGHT * getCellSize() + getCellSize();
		int keyHeight = 10 + 3 * getCellSize();
		m_levelPanel.repaint(0, keyStart - 10, GRID_WIDTH * getCellSize(), keyHeight + 10);
	}

	/**
	 * Rebuilds the Edit menu from scratch so the size item's label matches the current cell size;
	 * each rebuild registers the items again in m_menuItems.
	 */
	private void updateEditMenu() {
		m_editMenu.removeAll();
		addMenuItem(m_editMenu, getSizeMenuString(), "toggleSize");
		addMenuItem(m_editMenu, "Toggle Cross-Hairs", "toggleCrossHairs");
		addMenuItem(m_editMenu, "Clear All", "clear");
		addMenuItem(m_editMenu, "Clear with rocks", "clearRocks");
		addMenuItem(m_editMenu, "Clear with water", "clearWater");
	}

	/**
	 * Every item is wired through addMenuItem, so each label must be unique across menus and each
	 * method name must match a public no-argument method of this class.
	 */
	private void addMenus() {
		m_menuItems = new Hashtable();

		m_fileMenu = new JMenu("File");
		addMenuItem(m_fileMenu, "Open...", "open");
		addMenuItem(m_fileMenu, "Open Recent...", "openRecent");
		addMenuItem(m_fileMenu, "Save", "save");
		addMenuItem(m_fileMenu, "Save As...", "saveAs");
		addMenuItem(m_fileMenu, "Quit", "doQuit");

		m_editMenu = new JMenu("Edit");
		updateEditMenu();
		m_optionsMenu = new JMenu("Options");
		addMenuItem(m_optionsMenu, "Edit Limits", "editLimits");
		addMenuItem(m_optionsMenu, "Spawner Pattern", "spawnerPattern");
		m_recentMenu = new JMenu("Recent");
		addMenuItem(m_recentMenu, "Browse Recent...", "browseRecent");
		addMenuItem(m_recentMenu, "Clear Missing Recent...", "clearMissingRecent");
		addMenuItem(m_recentMenu, "Clear All Recent...", "clearAllRecent");
		m_helpMenu = new JMenu("Help");
		addMenuItem(m_helpMenu, "About", "doAbout");
		addMenuItem(m_helpMenu, "Testing Help", "doTest");
		addMenuItem(m_helpMenu, "Tips", "doTips");

		m_menuBar = new JMenuBar();
		m_menuBar.add(m_fileMenu);
		m_menuBar.add(m_editMenu);
		m_menuBar.add(m_optionsMenu);
		m_menuBar.add(m_recentMenu);
		m_menuBar.add(m_helpMenu);
		setJMenuBar(m_menuBar);
		updateMenus();
	}

	private void updateMenus() {
	}

	/**
	 * getMethod finds only public methods, including inherited ones, so a private or misspelled
	 * name stores null and the item does nothing when chosen. The key is the item's action
	 * command, which for a JMenuItem without one set is its label.
	 */
	private JMenuItem addMenuItem(JMenu menu, String menuItemName, String methodName) {
		JMenuItem menuItem = new JMenuItem(menuItemName);
		menuItem.setEnabled(true);
		menuItem.addActionListener(this);
		menu.add(menuItem);

		// menu actions are dispatched by reflection to the public no-arg method of this name
		Class cls = this.getClass();
		Method method;
		try {
			method = cls.getMethod(methodName);
		} catch (Exception e) {
			method = null;
		}
		m_menuItems.put(menuItem.getActionCommand(), method);
		return menuItem;
	}

	/**
	 * Invokes the method registered for the command on this frame; an exception from the menu
	 * method reaches here wrapped and is discarded, so each menu method must report its own
	 * failures.
	 */
	public void actionPerformed(ActionEvent ae) {
		String command = ae.getActionCommand();
		Method method = (Method) m_menuItems.get(command);
		if (method != null) {
			try {
				method.invoke(this);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Opens a level picked in a file chooser. The chooser folder and mCurrentFile change only
	 * after open(File) succeeds; a nonexistent selection returns without a message, and a failure
	 * shows its message in a dialog, printing the stack trace first when the message is null.
	 */
	public void open() throws Exception {
		if (mCurrFileChooserDir == null) {
			mCurrFileChooserDir = new File(Prefs.getChooserDir());
		}
		JFileChooser fd = new JFileChooser(mCurrFileChooserDir);
		fd.setDialogTitle("Open level...");
		fd.setAcceptAllFileFilterUsed(true);
		int status = fd.showOpenDialog(this);
		File file = fd.getSelectedFile();
		if (status == JFileChooser.APPROVE_OPTION && file != null) {
			if (!file.exists()) {
				return;
			}
			try {
				open(file);
				mCurrFileChooserDir = fd.getCurrentDirectory();
				Prefs.setChooserDir(mCurrFileChooserDir.getPath());
				mCurrentFile = file.getPath();
			} catch (Exception e) {
				if (e.getMessage() == null) {
					e.printStackTrace();
				}
				JOptionPane.showMessageDialog(this, "The file could not be opened for reading: " + e.getMessage());
			}
		}
	}

	/**
	 * Lets the user pick a recent file by base name from a list built from
	 * Prefs.getRecentFiles(false); a failed open is reported in a dialog.
	 */
	public void openRecent() throws Exception {
		String[] recentFiles = Prefs.getRecentFiles(false);
		String[] items = new String[recentFiles.length];
		for (int i=0; i<recentFiles.length; ++i) {
			String fullName = recentFiles[i];
			String name = "";
			int pos = fullName.lastIndexOf(File.separator);
			if (pos >= 0) {
				name = fullName.substring(pos+1);
			} else {
				name = fullName;
			}
			items[i] = name;
		}
		Object selectedValue = JOptionPane.showInputDialog(null, "Open Recent...", "Open recent level...", JOptionPane.QUESTION_MESSAGE, null, items, items.length > 0 ? items[0] : null);
		String selectedPath = "";
		for (int i=0; i<recentFiles.length; ++i) {
			// The dialog returns one of the items array elements, so comparing by reference finds
			// the right index even when two entries share a base name; Cancel returns null and
			// matches nothing.
			if (selectedValue == items[i]) {
				selectedPath = recentFiles[i];
				break;
			}
		}
		if (!selectedPath.isEmpty()) {
			System.out.println(String.format("Opening: %s", selectedPath));
			File file = new File(selectedPath);
			try {
				open(file);
				mCurrentFile = file.getPath();
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this, "The file could not be opened for reading: " + e.getMessage());
			}
		}
	}
	/**
	 * Opens the browse dialog only when none is visible, so choosing the menu item again does not
	 * create a second one.
	 */
	public void browseRecent() throws Exception {
		if (!BrowseRecentFrame.dialogIsVisible()) {
			BrowseRecentFrame.init();
		} else {
			System.out.println("Browse Recent dialog already open");
		}
	}

	/**
	 * With no missing entries it only reports how many recent files remain; otherwise it asks
	 * before removing exactly the missing keys it counted.
	 */
	public void clearMissingRecent() throws Exception {
		String[] missingRecentKeys = Prefs.getMissingRecentKeys();
		String[] recentKeys = Prefs.getNonEmptyRecentFiles();
		if (missingRecentKeys.length == 0) {
			String message = "There aren't any missing recent files to clear. ";
			message += Integer.toString(recentKeys.length);
			message += " recent files are present.";
			JOptionPane.showMessageDialog(this, message);
			return;
		}
		String message = "Are you sure you want to clear ";
		message += Integer.toString(missingRecentKeys.length);
		message += " missing files (leaving ";
		message += Integer.toString(recentKeys.length);
		message += " remaining)?";
		if (showConfirmDialog(message, "Clear Missing Recent", "Clear Missing")) {
			Prefs.clearMissingRecent(missingRecentKeys);
		}
	}

	public void clearAllRecent() throws Exception {
		String message = "Are you sure you want to clear the entire list of recent files?";
		if (showConfirmDialog(message, "Clear Recent Files", "Clear Recent")) {
			Prefs.clearRecent();
		}
	}

	/**
	 * Writes to mCurrentFile when there is one, otherwise runs the Save As flow; success is
	 * confirmed in a dialog and failure reported in one.
	 */
	public void save() throws Exception {
		if (mCurrentFile.isEmpty()) {
			saveAs();
			return;
		}
		File file = new File(mCurrentFile);
		try {
			saveAs(file);
			JOptionPane.showMessageDialog(this, "Saved as: " + file.getName());
		} catch (Exception e) {
			if (e.getMessage() == null) {
				e.printStackTrace();
			}
			JOptionPane.showMessageDialog(this, "The file could not be saved: " + e.getMessage());
		}
	}

	/**
	 * Asks for a file and confirms before overwriting an existing one; only after a successful
	 * write does it remember the folder and make the file current for later Saves.
	 */
	public void saveAs() throws Exception {
		if (mCurrFileChooserDir == null) {
			mCurrFileChooserDir = new File(Prefs.getChooserDir());
		}
		JFileChooser fd = new JFileChooser(mCurrFileChooserDir);
		fd.setDialogTitle("Save level...");
		fd.setAcceptAllFileFilterUsed(true);
		int status = fd.showSaveDialog(this);
		File file = fd.getSelectedFile();
		if (status == JFileChooser.APPROVE_OPTION && file != null) {
			if (file.exists()) {
				String message = "Save over existing file?";
				message += "  This will overwrite the existing file, deleting any existing data there.";
				if (!showConfirmDialog(message, "Save over existing file?", "Save")) {
					return;
				}
			}
			try {
				saveAs(file);
				mCurrFileChooserDir = fd.getCurrentDirectory();
				Prefs.setChooserDir(mCurrFileChooserDir.getPath());
				mCurrentFile = file.getPath();
			} catch (Exception e) {
				if (e.getMessage() == null) {
					e.printStackTrace();
				}
				JOptionPane.showMessageDialog(this, "The file could not be saved: " + e.getMessage());
			}
		}
	}

	/**
	 * Writes the same format that CurrentLevelHandler serves, encoded as UTF-8. createNewFile leaves
	 * an existing file in place, and the FileOutputStream then truncates it.
	 */
	private void saveAs(File file) throws Exception {
		FileOutputStream out = null;
		try {
			// A createNewFile failure prints the name and path forms to standard output before
			// raising an Exception with a message for the user.
			file.createNewFile();
		} catch (IOException e3) {
			System.out.println(String.format("Name: %s", file.getName()));
			System.out.println(String.format("Parent: %s", file.getParent()));
			System.out.println(String.format("Path: %s", file.getPath()));
			System.out.println(String.format("AbsolutePath: %s", file.getAbsolutePath()));
			System.out.println(String.format("Exception: %s", e3.getMessage()));
			throw new Exception("The file " + file.getName() + " could not be created for saving.");
		}
		try {
			out = new FileOutputStream(file);
		} catch (IOException e) {
			try {
				out.close();
			} catch (Exception e2) {
			}
			throw new Exception("The file " + file.getName() + " could not be opened for writing."
					+ "  It may be read-only.");
		}

		PrintStream p = new PrintStream(out, false, "UTF8");
		// The shaped grid is rebuilt just before writing, so the file reflects m_grid as it is
		// now.
		convertGrid();
		// Same encoding loop as CurrentLevelHandler: 14 lines, with one or two characters per
		// cell.
		for (int y = 0; y < GRID_HEIGHT; y++) {
			for (int x = 0; x < GRID_WIDTH; x++) {
				char cellChar = getCellChar(m_convertedGrid[x][y]);
				p.print(cellChar);
				if (cellChar == '$') {
					char escapedCellChar = getEscapedCellChar(m_convertedGrid[x][y]);
					p.print(escapedCellChar);
				}
			}
			p.print("\n");
		}
		printOption(p, "maxArrows", m_maxArrows);
		printOption(p, "maxRed", m_maxRed);
		printOption(p, "maxOrange", m_maxOrange);
		printOption(p, "maxYellow", m_maxYellow);
		printOption(p, "maxGreen", m_maxGreen);
		printOption(p, "maxBlue", m_maxBlue);
		printOption(p, "maxPurple", m_maxPurple);
		printOption(p, "maxTunnels", m_maxTunnels);
		printOption(p, "exitWhite", m_exitWhite);
		printOption(p, "exitRed", m_exitRed);
		printOption(p, "exitOrange", m_exitOrange);
		printOption(p, "exitYellow", m_exitYellow);
		printOption(p, "exitGreen", m_exitGreen);
		printOption(p, "exitBlue", m_exitBlue);
		printOption(p, "exitPurple", m_exitPurple);
		// spawnPattern lines run from 1 to m_spawnerCount; slots beyond that count are not saved.
		for (int i=0; i<m_spawnerCount; ++i) {
			String spawnPatternKey = "spawnPattern" + Integer.toString(i+1);
			p.print(spawnPatternKey + "=" + getSpawnPattern(spawnPatternKey) + "\n");
		}

		try {
			out.close();
		} catch (IOException e2) {
		}
		// The level is marked saved and added to the recent list only after all text is written
		// and the stream closed.
		m_saved = true;
		Prefs.addToRecent(file);
	}

	private void printOption(PrintStream p, String name, int value) {
		p.print(getOptionAsString(name, value));
	}

	/**
	 * Formats one option line, for example ("maxArrows", 20) gives maxArrows=20 and a newline;
	 * saving and serving both use it, so their option lines match.
	 */
	private String getOptionAsString(String name, int value) {
		return name + "=" + value + "\n";
	}

	/**
	 * Static entry for opening a path through s_frame; any failure is discarded, and mCurrentFile
	 * is set only after a successful open.
	 */
	public static void openStatic(String fname) {
		try {
			File file = new File(fname);
			s_frame.open(file);
			mCurrentFile = file.getPath();
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the level in two phases from one stream: byte by byte for the 25 by 14 cells, then
	 * line by line for the options. Cells fill left to right and wrap every 25 decoded cells, so
	 * line breaks, which decode as INVALID and are skipped, do not affect placement.
	 */
	private void open(File file) throws Exception {
		FileInputStream in = null;
		int row = 0;
		int col = 0;
		try {
			in = new FileInputStream(file);
		} catch (IOException e) {
			try {
				in.close();
			} catch (Exception e2) {
			}
			throw new Exception("The file " + file.getName() + " could not be opened for reading.");
		}

		int ch = 0;
		// Each byte is taken as one character, which matches the encoder because every cell code
		// is ASCII.
		while ((ch = in.read()) != -1) {
			CellType cellType = cellCharToType((char)ch);
			if (cellType == CellType.INVALID) {
				continue;
			}
			if (cellType == CellType.ESCAPE_SEQUENCE) {
				// A '$' consumes the next byte as the escape letter, so "$u" is ROCK_HOLE while a
				// lone 'u' is SPAWNER_UP.
				ch = in.read();
				cellType = escapeCharToType((char)ch);
			}
			m_grid[col][row] = cellType;
			// Cell reading stops after the 350th cell, leaving the stream just past the last cell
			// of row 13.
			if (++col == GRID_WIDTH) {
				col = 0;
				if (++row == GRID_HEIGHT) {
					break;
				}
			}
		}
		// Values used for any option the file does not list; they are not the createGrid defaults,
		// for instance maxArrows is 10 here and 20 there.
		m_maxTunnels = 2;
		m_maxArrows = 10;
		m_maxRed = 5;
		m_maxOrange = 5;
		m_maxYellow = 5;
		m_maxGreen = 5;
		m_maxBlue = 5;
		m_maxPurple = 5;
		m_exitWhite = 9;
		m_exitRed = 9;
		m_exitOrange = 9;
		m_exitYellow = 9;
		m_exitGreen = 9;
		m_exitBlue = 9;
		m_exitPurple = 9;
		// The reader continues from the byte after the last cell, so it has to be created only
		// after the cell loop.
		BufferedReader r = new BufferedReader(new InputStreamReader(in));
		try {
			// The first readLine takes the rest of the last grid row, normally just its newline,
			// and its text is discarded before option lines are parsed.
			String line = r.readLine();
			while (line != null) {
				line = r.readLine();
				if (line == null) {
					break;
				}
				// The value is the text after the first '='; a value that is not an integer
				// becomes 0, and a line matching no key is ignored.
				int index = line.indexOf('=');
				String value_str = line.substring(index + 1);
				int value = 0;
				try {
					value = Integer.parseInt(value_str);
				} catch (Exception e) {
				}
				if (line.startsWith("maxArrows=")) {
					m_maxArrows = value;
				} else if (line.startsWith("maxRed=")) {
					m_maxRed = value;
				} else if (line.startsWith("maxOrange=")) {
					m_maxOrange = value;
				} else if (line.startsWith("maxYellow=")) {
					m_maxYellow = value;
				} else if (line.startsWith("maxGreen=")) {
					m_maxGreen = value;
				} else if (line.startsWith("maxBlue=")) {
					m_maxBlue = value;
				} else if (line.startsWith("maxPurple=")) {
					m_maxPurple = value;
				} else if (line.startsWith("maxTunnels=")) {
					m_maxTunnels = value;
				} else if (line.startsWith("exitRed=")) {
					m_exitRed = value;
				} else if (line.startsWith("exitOrange=")) {
					m_exitOrange = value;
				} else if (line.startsWith("exitYellow=")) {
					m_exitYellow = value;
				} else if (line.startsWith("exitGreen=")) {
					m_exitGreen = value;
				} else if (line.startsWith("exitBlue=")) {
					m_exitBlue = value;
				} else if (line.startsWith("exitPurple=")) {
					m_exitPurple = value;
				} else if (line.startsWith("exitWhite=")) {
					m_exitWhite = value;
				} else if (line.startsWith("spawnPattern")) {
					String spawnPatternKey = line.substring(0, index);
					setSpawnPattern(spawnPatternKey, value_str);
				}
			}
		} finally {
			try {
				in.close();
			} catch (IOException e2) {
			}
		}
		// After a load the level counts as saved and joins the recent list.
		updateGridDisplay();
		m_saved = true;
		Prefs.addToRecent(file);
	}

	/**
	 * Exits the JVM, first asking for confirmation while there are unsaved edits.
	 */
	public void doQuit() {
		if (!m_saved) {
			if (!showConfirmDialog("You have not saved all changes to your left.  Do you"
					+ " still want to quit?", "Unsaved changes", "Quit")) {
				return;
			}
		}
		System.exit(0);
	}

	public void verifyLevel() {
		JOptionPane.showMessageDialog(this, "Level is ok.");
	}

	public void doAbout() {
		String message = "Ants Level Editor version 1.7";
		message += "\n";
		message += "Author: Alex Morgan";
		message += "\n";
		message += "Release Date: 3 April 2022";
		JOptionPane.showMessageDialog(this, message);
	}

	/**
	 * Shows the address getAddress picks, the same one the server URL was printed with at startup.
	 */
	public void doTest() {
		String message = "Run Ants Pro on your Roku, then go to";
		message += "\n";
		message += "Help/Settings/Editor and set the IP address to: ";
		message += getAddress();
		message += "\n";
		JOptionPane.showMessageDialog(this, message);
	}

	public void doTips() {
		String message = "Here are some tips when creating a level:";
		message += "\n";
		message += "\tThere must be at least one exit.";
		message += "\n";
		JOptionPane.showMessageDialog(this, message);
	}

	/**
	 * Resets to the initGrid layout with default options and drops the current file, so the next
	 * Save asks for a name.
	 */
	public void clear() throws Exception {
		initGrid();
		m_levelPanel.repaint();
		mCurrentFile = "";
	}

	/**
	 * The clear-with menu items also drop the current file, so the next Save asks for a name
	 * instead of overwriting the loaded one.
	 */
	public void clearRocks() throws Exception {
		clearWithCellType(CellType.ROCK);
		mCurrentFile = "";
	}

	public void clearWater() throws Exception {
		clearWithCellType(CellType.WATER);
		mCurrentFile = "";
	}

	/**
	 * Opens the limits dialog only when none is visible, so repeated menu choices do not stack
	 * dialogs.
	 */
	public void editLimits() throws Exception {
		if (!EditLimitsFrame.dialogIsVisible()) {
			EditLimitsFrame.init();
		} else {
			System.out.println("Edit limits dialog already open");
		}
	}

	public void spawnerPattern() throws Exception {
		if (!SpawnerPatternFrame.dialogIsVisible()) {
			SpawnerPatternFrame.init();
		} else {
			System.out.println("Spawner pattern dialog already open");
		}
	}

	public void toggleCrossHairs() throws Exception {
		m_crossHairs = !m_crossHairs;
		m_levelPanel.repaint();
	}

	/**
	 * The label offers the other size, so updateEditMenu must rebuild it after each toggle.
	 */
	public String getSizeMenuString() {
		if (getCellSize() == NATIVE_CELL_SIZE) {
			// 25 * 60 = 1500
			return "Use small grid size";
		}
		return "Use large grid size"; // 25 * 40 = 1000
	}

	/**
	 * Prefs is the only place the size is kept; getCellSize reads it on every call, so once the
	 * new value is stored the panel, Edit menu label and window size all follow it.
	 */
	public void toggleSize() throws Exception {
		int cellSize;
		if (getCellSize() == NATIVE_CELL_SIZE) {
			cellSize = SMALL_CELL_SIZE;
		} else {
			cellSize = NATIVE_CELL_SIZE;
		}
		Prefs.setInt("editor-size", cellSize);
		m_levelPanel.repaint();
		updateEditMenu();
		updateWindowSize();
	}

	/**
	 * Starts from initGrid and fills every EMPTY cell with the given type, so the exit at (10,10)
	 * and the spawner at (14,10) survive; the result is marked unsaved.
	 */
	public void clearWithCellType(CellType cellType) throws Exception {
		initGrid();
		for (int x = 0; x < GRID_WIDTH; x++) {
			for (int y = 0; y < GRID_HEIGHT; y++) {
				if (m_grid[x][y] == CellType.EMPTY) {
					m_grid[x][y] = cellType;
				}
			}
		}
		m_levelPanel.repaint();
		m_saved = false;
	}

	/**
	 * True only when the first button, okButtonText, is chosen; Cancel, which has the initial
	 * focus, or closing the dialog, which returns -1, gives false.
	 */
	public boolean showConfirmDialog(String message, String title, String okButtonText) {
		final String cancelString = "Cancel";

		String options[] = { okButtonText, cancelString };
		int option = JOptionPane.showOptionDialog(this // parent
				, message // message
				, title // title
				, JOptionPane.DEFAULT_OPTION // option type
				, JOptionPane.QUESTION_MESSAGE // message type
				, null // icon
				, options // option list
				, cancelString // initial value
		);
		return (option == 0);
	}

	/**
	 * Read from Prefs on every call; 60 unless toggleSize has stored 40.
	 */
	public static int getCellSize() {
		return Prefs.getInt("editor-size", DEFAULT_CELL_SIZE);
	}

	/**
	 * Looks up an option by the name used in level files; an unknown name returns 0, the same as a
	 * stored 0.
	 */
	public static int getProperty(String variableName) {
		if (variableName.equals("maxArrows")) {
			return m_maxArrows;
		}
		if (variableName.equals("maxRed")) {
			return m_maxRed;
		}
		if (variableName.equals("maxOrange")) {
			return m_maxOrange;
		}
		if (variableName.equals("maxYellow")) {
			return m_maxYellow;
		}
		if (variableName.equals("maxGreen")) {
			return m_maxGreen;
		}
		if (variableName.equals("maxBlue")) {
			return m_maxBlue;
		}
		if (variableName.equals("maxPurple")) {
			return m_maxPurple;
		}
		if (variableName.equals("maxTunnels")) {
			return m_maxTunnels;
		}
		if (variableName.equals("exitWhite")) {
			return m_exitWhite;
		}
		if (variableName.equals("exitRed")) {
			return m_exitRed;
		}
		if (variableName.equals("exitOrange")) {
			return m_exitOrange;
		}
		if (variableName.equals("exitYellow")) {
			return m_exitYellow;
		}
		if (variableName.equals("exitGreen")) {
			return m_exitGreen;
		}
		if (variableName.equals("exitBlue")) {
			return m_exitBlue;
		}
		if (variableName.equals("exitPurple")) {
			return m_exitPurple;
		}
		return 0;
	}

	/**
	 * Sets an option by the name used in level files; an unknown name is ignored without error.
	 */
	public static void setProperty(String variableName, int val) {
		if (variableName.equals("maxArrows")) {
			m_maxArrows = val;
		}
		if (variableName.equals("maxRed")) {
			m_maxRed = val;
		}
		if (variableName.equals("maxOrange")) {
			m_maxOrange = val;
		}
		if (variableName.equals("maxYellow")) {
			m_maxYellow = val;
		}
		if (variableName.equals("maxGreen")) {
			m_maxGreen = val;
		}
		if (variableName.equals("maxBlue")) {
			m_maxBlue = val;
		}
		if (variableName.equals("maxPurple")) {
			m_maxPurple = val;
		}
		if (variableName.equals("maxTunnels")) {
			m_maxTunnels = val;
		}
		if (variableName.equals("exitWhite")) {
			m_exitWhite = val;
		}
		if (variableName.equals("exitRed")) {
			m_exitRed = val;
		}
		if (variableName.equals("exitOrange")) {
			m_exitOrange = val;
		}
		if (variableName.equals("exitYellow")) {
			m_exitYellow = val;
		}
		if (variableName.equals("exitGreen")) {
			m_exitGreen = val;
		}
		if (variableName.equals("exitBlue")) {
			m_exitBlue = val;
		}
		if (variableName.equals("exitPurple")) {
			m_exitPurple = val;
		}
	}

	/**
	 * The number after the 12-character spawnPattern prefix is the array index, so spawnPattern5
	 * reads m_spawnPattern[5]. A non-numeric suffix throws NumberFormatException, a number above
	 * 98 indexes past the array, and a name without the prefix gives an empty string.
	 */
	public static String getSpawnPattern(String variableName) {
		if (variableName.startsWith("spawnPattern")) {
			int spawnIndex = Integer.parseInt(variableName.substring(12));
			return m_spawnPattern[spawnIndex];
		}
		return "";
	}

	/**
	 * Same key-to-index rule as getSpawnPattern; a name without the prefix is ignored.
	 */
	public static void setSpawnPattern(String variableName, String str) {
		if (variableName.startsWith("spawnPattern")) {
			int spawnIndex = Integer.parseInt(variableName.substring(12));
			m_spawnPattern[spawnIndex] = str;
		}
	}

	public static int getSpawnerCount() {
		return m_spawnerCount;
	}

	/**
	 * Each call adds one spawnPattern line to what saveAs(File) and /antslevel.txt emit;
	 * resetSpawnerCount sets the count back to zero.
	 */
	public static void incrementSpawnerCount() {
		m_spawnerCount += 1;
	}

	public static void resetSpawnerCount() {
		m_spawnerCount = 0;
	}
}

/*
 * Builds a rectangular grid maze whose cells each hold four wall flags. It carves a spanning tree
 * by depth-first search on an explicit stack, and it can then open walls at dead ends to add
 * loops. Generation and braid both remove walls through open, which clears the wall on both sides
 * of a shared edge so neighbouring cells always agree. Cells are kept row-major in one array and
 * indexed as y * width + x.
 */
package de.quadebex.mazegen;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Random;

/**
 * Ein Gitter aus Zellen mit je vier Wänden: 0 Norden (z-1), 1 Osten (x+1), 2 Süden (z+1), 3 Westen (x-1).
 */
public final class Maze {

    /**
     * DX and DY are indexed by wall number, so direction d moves by (DX[d], DY[d]) and walls d and
     * (d + 2) % 4 face each other.
     */
    private static final int[] DX = {0, 1, 0, -1};
    private static final int[] DY = {-1, 0, 1, 0};

    public final int width;
    public final int height;
    /**
     * One Cell per grid position, all created in the constructor, so cell never returns null for
     * an in-range position.
     */
    private final Cell[] cells;

    static final class Cell {
        final boolean[] walls = {true, true, true, true};
    }

    private Maze(int width, int height) {
        this.width = width;
        this.height = height;
        this.cells = new Cell[width * height];
        for (int i = 0; i < cells.length; i++) cells[i] = new Cell();
    }

    Cell cell(int x, int y) {
        // Expects x and y inside the grid, because the index is not checked against the row. For
        // example, (3, 2) in a grid of width 5 is cell 13.
        return cells[y * width + x];
    }

    /**
     * Perfektes Labyrinth (genau ein Weg zwischen zwei Zellen), iterativ mit eigenem Stack,
     * damit auch 80x80 Zellen keinen Stack-Overflow geben. Gleicher Seed, gleiches Labyrinth.
     */
    static Maze generateRecursiveBacktracker(int w, int h, long seed) {
        Maze maze = new Maze(w, h);
        Random rnd = new Random(seed);
        boolean[] visited = new boolean[w * h];
        Deque<Integer> stack = new ArrayDeque<>();
        // Carving starts at cell 0, the north-west corner, and marks it visited before the loop so
        // it is never entered again.
        visited[0] = true;
        stack.push(0);
        int[] options = new int[4];
        while (!stack.isEmpty()) {
            int current = stack.peek();
            // Unpacks the index into coordinates. With w = 12, index 27 gives x = 3 and y = 2.
            int x = current % w, y = current / w;
            int count = 0;
            for (int d = 0; d < 4; d++) {
                int nx = x + DX[d], ny = y + DY[d];
                if (maze.inside(nx, ny) && !visited[ny * w + nx]) options[count++] = d;
            }
            // A cell with no unvisited neighbour is finished, so popping it backtracks to the cell
            // below it on the stack. The loop ends once the start cell itself is popped.
            if (count == 0) {
                stack.pop();
                continue;
            }
            // The direction is drawn uniformly from the collected options using the seeded Random,
            // so the same w, h and seed always carve the same maze.
            int d = options[rnd.nextInt(count)];
            int next = (y + DY[d]) * w + (x + DX[d]);
            maze.open(x, y, d);
            // The next cell is marked visited when it is pushed, so no cell is entered twice. Each
            // cell except the start gains exactly one passage, which gives w * h - 1 passages in
            // all.
            visited[next] = true;
            stack.push(next);
        }
        return maze;
    }

    /**
     * Sackgassen (drei Wände) verlieren mit Wahrscheinlichkeit chance eine Wand zu einem Nachbarn
     * im Gitter; so entstehen Schleifen.
     */
    void braid(Random rnd, double chance) {
        int[] options = new int[4];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean[] walls = cell(x, y).walls;
                int count = 0;
                for (int d = 0; d < 4; d++) {
                    // Only standing walls that face a cell inside the grid qualify, so the outer
                    // boundary is never opened.
                    if (walls[d] && inside(x + DX[d], y + DY[d])) options[count++] = d;
                }
                int standing = (walls[0] ? 1 : 0) + (walls[1] ? 1 : 0) + (walls[2] ? 1 : 0) + (walls[3] ? 1 : 0);
                // Exactly three standing walls mark a dead end. Because of short-circuit
                // evaluation, rnd is drawn only for dead ends that have a candidate wall, so a
                // chance of 1.0 opens every one of them.
                if (standing != 3 || count == 0 || rnd.nextDouble() >= chance) continue;
                open(x, y, options[rnd.nextInt(count)]);
            }
        }
    }

    private boolean inside(int x, int y) {
        return x >= 0 && y >= 0 && x < width && y < height;
    }

    private void open(int x, int y, int d) {
        cell(x, y).walls[d] = false;
        // The neighbour's opposite wall is cleared too. For example, opening east (1) at (2, 3)
        // also clears west (3) at (3, 3).
        cell(x + DX[d], y + DY[d]).walls[(d + 2) % 4] = false;
    }
}

/*
 * Tests Maze directly, without the server. A generated 12x9 maze must be a spanning tree whose
 * passages are open from both sides and never cross the boundary. The same seed must rebuild it
 * identically, and braiding with chance 1.0 must leave no dead end.
 */
package de.quadebex.mazegen;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayDeque;
import java.util.Random;

import org.junit.jupiter.api.Test;

class MazeTest {
    /**
     * These match Maze's direction tables, so walls[d] leads to (x + DX[d], y + DY[d]).
     */
    private static final int[] DX = {0, 1, 0, -1};
    private static final int[] DY = {-1, 0, 1, 0};

    @Test
    void generatedMazeIsPerfectAndFollowsItsSeed() {
        Maze maze = Maze.generateRecursiveBacktracker(12, 9, 3L);
        int open = 0;
        for (int y = 0; y < 9; y++) for (int x = 0; x < 12; x++) {
            for (int d = 0; d < 4; d++) if (!maze.cell(x, y).walls[d]) open++;
        }
        // Each passage is counted from both of its cells, so the count is halved. A tree over 108
        // cells has 107 passages.
        assertEquals(12 * 9 - 1, open / 2, "a tree: cells - 1 passages");

        boolean[] seen = new boolean[12 * 9];
        ArrayDeque<int[]> queue = new ArrayDeque<>();
        queue.add(new int[]{0, 0});
        seen[0] = true;
        int reached = 1;
        // Breadth-first search from (0, 0) through open walls. Reaching all 108 cells with only
        // 107 passages shows the maze is connected and has no loop.
        while (!queue.isEmpty()) {
            int[] c = queue.poll();
            for (int d = 0; d < 4; d++) {
                if (maze.cell(c[0], c[1]).walls[d]) continue;
                int nx = c[0] + DX[d], ny = c[1] + DY[d];
                assertFalse(nx < 0 || ny < 0 || nx >= 12 || ny >= 9, "the outer wall stands");
                assertFalse(maze.cell(nx, ny).walls[(d + 2) % 4], "a passage is open from both sides");
                if (!seen[ny * 12 + nx]) {
                    seen[ny * 12 + nx] = true;
                    reached++;
                    queue.add(new int[]{nx, ny});
                }
            }
        }
        assertEquals(12 * 9, reached, "every cell is reached");

        Maze again = Maze.generateRecursiveBacktracker(12, 9, 3L);
        for (int y = 0; y < 9; y++) for (int x = 0; x < 12; x++) {
            assertArrayEquals(maze.cell(x, y).walls, again.cell(x, y).walls);
        }
    }

    @Test
    void fullBraidLeavesNoDeadEnd() {
        Maze maze = Maze.generateRecursiveBacktracker(15, 15, 8L);
        maze.braid(new Random(1), 1.0);
        for (int y = 0; y < 15; y++) for (int x = 0; x < 15; x++) {
            int walls = 0;
            for (boolean w : maze.cell(x, y).walls) if (w) walls++;
            // Braiding only removes walls, so any cell with three or more standing walls would be
            // a dead end it missed.
            assertTrue(walls < 3, "dead end at " + x + "," + y);
        }
    }
}

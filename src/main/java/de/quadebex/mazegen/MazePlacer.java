/*
 * Writes a maze described by a Maze grid into the world as blocks, starting from an origin corner.
 * place runs its steps in a set order. It fills a solid block of walls with a layer underneath,
 * carves each cell and its open east and south passages, and opens an entrance row and an exit
 * row. It then scatters 2 × 2 carpet gates and swap-item spots on passages, and finally clears and
 * refloors the start and end pads. The total block size computed at the start of place is shared
 * by every later step and by getEndPos, so the pad positions are only meaningful after place has
 * run.
 */
package de.quadebex.mazegen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;

import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;

public final class MazePlacer {

    private final class_1937 world;

    private final int originX;
    private final int baseY;
    private final int originZ;

    /**
     * Side length of a cell's open floor in blocks. A cell plus one wall line takes corridor + 1
     * blocks along each axis.
     */
    private final int corridor;
    private final int wallHeight;

    /**
     * Set by place; zero until then.
     */
    private int totalWidthBlocks;
    private int totalHeightBlocks;

    public MazePlacer(class_1937 world, int originX, int baseY, int originZ, int corridor, int wallHeight) {
        this.world = world;
        this.originX = originX;
        this.baseY = baseY;
        this.originZ = originZ;
        this.corridor = corridor;
        this.wallHeight = wallHeight;
    }

    public int getTotalWidthBlocks() { return totalWidthBlocks; }
    public int getTotalHeightBlocks() { return totalHeightBlocks; }

    public void place(Maze maze, class_2680 wall, class_2680 floor) {
        // One outer wall line plus corridor + 1 per cell: width 10 and corridor 3 give 1 + 30 + 10
        // = 41.
        this.totalWidthBlocks = 1 + maze.width * corridor + maze.width;
        this.totalHeightBlocks = 1 + maze.height * corridor + maze.height;

        // Order matters: carving overwrites the wall fill, and the pads are redone last so any
        // gate near them is cleared.
        fillWalls(wall);
        carveCellsAndPassages(maze, floor);
        carveEntranceExit(maze, floor);

        // Carpet traps/gates
        placeCarpetTraps(maze);

// Safety: keep start/end pads clean & playable
        protectPads();
    }

    private void fillWalls(class_2680 wall) {
        // The loops run to totalWidthBlocks and totalHeightBlocks inclusive, so with the 41
        // example dx and dz cover 0–41. The extra row at dz = totalHeightBlocks is where the exit
        // opening is carved.
        for (int dx = 0; dx < totalWidthBlocks + 1; dx++) {
            for (int dz = 0; dz < totalHeightBlocks + 1; dz++) {
                for (int dy = 0; dy < wallHeight; dy++) {
                    setBlock(originX + dx, baseY + dy, originZ + dz, wall);
                }
                // The layer at baseY - 1 lies under everything; carveArea later replaces it with
                // the floor state.
                setBlock(originX + dx, baseY - 1, originZ + dz, wall);
            }
        }
    }

    private void carveCellsAndPassages(Maze maze, class_2680 floor) {
        for (int cy = 0; cy < maze.height; cy++) {
            for (int cx = 0; cx < maze.width; cx++) {
                // Cells start one block in from the origin on a corridor + 1 pitch, so corridor 3
                // puts cell cx = 2 at originX + 9.
                int cellX0 = originX + 1 + cx * (corridor + 1);
                int cellZ0 = originZ + 1 + cy * (corridor + 1);
                carveArea(cellX0, cellZ0, corridor, corridor, floor);

                Maze.Cell cell = maze.cell(cx, cy);
                // Each passage is carved from its west or north cell only, so just the east and
                // south flags are read. The last column and row are skipped, which keeps the outer
                // boundary closed.
                if (!cell.walls[1] && cx < maze.width - 1) { // EAST open
                    int wx = cellX0 + corridor;
                    carveArea(wx, cellZ0, 1, corridor, floor);
                }
                if (!cell.walls[2] && cy < maze.height - 1) { // SOUTH open
                    int wz = cellZ0 + corridor;
                    carveArea(cellX0, wz, corridor, 1, floor);
                }
            }
        }
    }

    private void carveEntranceExit(Maze maze, class_2680 floor) {
        // The entrance is a corridor-wide, one-deep gap in the outer north wall line (z =
        // originZ), above the first cell column.
        int startX0 = originX + 1;
        int startZ0 = originZ;
        carveArea(startX0, startZ0, corridor, 1, floor);

        int endX0 = originX + 1 + (maze.width - 1) * (corridor + 1);
        // This equals originZ + totalHeightBlocks, the extra row filled by fillWalls, beneath the
        // last cell column.
        int endZ0 = originZ + 1 + maze.height * (corridor + 1);
        carveArea(endX0, endZ0, corridor, 1, floor);
    }

    /**
     * Lays the floor state at baseY - 1 under a w × h rectangle and clears wallHeight blocks above
     * it.
     */
    private void carveArea(int x0, int z0, int w, int h, class_2680 floor) {
        for (int dx = 0; dx < w; dx++) {
            for (int dz = 0; dz < h; dz++) {
                setBlock(x0 + dx, baseY - 1, z0 + dz, floor);
                for (int dy = 0; dy < wallHeight; dy++) {
                    setBlock(x0 + dx, baseY + dy, z0 + dz, class_2246.field_10124.method_9564());
                }
            }
        }
    }

    public class_2338 getStartPos() {
        // Top-left block of cell (0, 0) at walking height.
        return new class_2338(originX + 1, baseY, originZ + 1);
    }

    public class_2338 getEndPos() {
        // x reduces to originX + totalWidthBlocks - corridor and z to originZ + totalHeightBlocks
        // - 1. With width and height 10 and corridor 3 this gives (originX + 38, originZ + 40).
        // That x lies inside the last cell, which spans 37–39, and that z is the wall line between
        // that cell and the exit row at 41; protectPads clears a 5 × 5 square around it.
        return new class_2338(originX + 1 + (totalWidthBlocks - corridor - 1), baseY, originZ + totalHeightBlocks - 1);
    }

    private void placeCarpetTraps(Maze maze) {
        // Gates are 2 × 2, so single-block corridors get none.
        if (corridor < 2) return;

        List<class_2338> gateCenters = new ArrayList<>();

        for (int x = 0; x < maze.width; x++) {
            for (int z = 0; z < maze.height; z++) {
                // wx, wz is the top-left block of cell (x, z). Each candidate is the first block
                // of a passage gap, used as a gate's corner, so the gate covers the gap and one
                // line of the next cell.
                int wx = originX + 1 + x * (corridor + 1);
                int wz = originZ + 1 + z * (corridor + 1);

                Maze.Cell c = maze.cell(x, z);

                // The north entry of one cell and the south entry of the cell above resolve to the
                // same position. The same holds for east and west, so every passage is found twice;
                // the copies are dropped after the loop.
                if (!c.walls[0] && z > 0) gateCenters.add(new class_2338(wx, baseY, wz - 1));
                if (!c.walls[2] && z < maze.height - 1) gateCenters.add(new class_2338(wx, baseY, wz + corridor));
                if (!c.walls[3] && x > 0) gateCenters.add(new class_2338(wx - 1, baseY, wz));
                if (!c.walls[1] && x < maze.width - 1) gateCenters.add(new class_2338(wx + corridor, baseY, wz));
            }
        }

        // LinkedHashSet drops the doubled positions while keeping first-seen order, so the shuffle
        // alone decides the final order.
        gateCenters = new ArrayList<>(new LinkedHashSet<>(gateCenters));
        if (gateCenters.isEmpty()) return;

        // The shuffle is seeded from the world's random source.
        Collections.shuffle(gateCenters, new Random(world.method_8409().method_43055()));

        // The gate count is n / 25 clamped to 6–12, then split 40 % / 35 % / rest by truncation.
        // 200 candidates give 8, split 3, 2, 3; 50 candidates give 6, split 2, 2, 2.
        int totalGates = Math.min(12, Math.max(6, gateCenters.size() / 25));
        int blueCount = (int) (totalGates * 0.40);
        int blackCount = (int) (totalGates * 0.35);
        int greenCount = Math.max(0, totalGates - blueCount - blackCount);

        // idx is shared by all batches and the item loop, so each shuffled position is used at
        // most once. Positions skipped for lying near a pad are consumed too.
        int idx = 0;

        // Place blue gates
        idx = placeGateBatch(gateCenters, idx, blueCount, class_2246.field_10043.method_9564());

        // Place black gates
        idx = placeGateBatch(gateCenters, idx, blackCount, class_2246.field_10106.method_9564());

        // Place green gates
        idx = placeGateBatch(gateCenters, idx, greenCount, class_2246.field_10338.method_9564());

        // Spawn swap items on the remaining gate positions
        int spawns = 6;
        int placed = 0;
        // Stops after six items or when positions run out, so small mazes may get fewer.
        while (placed < spawns && idx < gateCenters.size()) {
            class_2338 c = gateCenters.get(idx++);
            if (isInProtectedPadArea(c)) continue;
            spawnSwapItemAt(c);
            placed++;
        }
    }

    /**
     * Places up to count gates from startIdx onward and returns the next unread index. If the list
     * runs out, fewer gates are placed without error.
     */
    private int placeGateBatch(List<class_2338> centers, int startIdx, int count, class_2680 carpet) {
        int placed = 0;
        int idx = startIdx;
        while (placed < count && idx < centers.size()) {
            class_2338 c = centers.get(idx++);
            if (isInProtectedPadArea(c)) continue;

            placeGate2x2(c, carpet);
            placed++;
        }
        return idx;
    }

    /**
     * Only the gate's corner is tested, by distance on each axis: within 2 blocks of the start or
     * 3 of the end on both x and z.
     */
    private boolean isInProtectedPadArea(class_2338 c) {
        class_2338 start = getStartPos();
        class_2338 end = getEndPos();

        if (Math.abs(c.method_10263() - start.method_10263()) <= 2 && Math.abs(c.method_10260() - start.method_10260()) <= 2) return true;
        if (Math.abs(c.method_10263() - end.method_10263()) <= 3 && Math.abs(c.method_10260() - end.method_10260()) <= 3) return true;

        return false;
    }

    /**
     * Each column gets the carpet state at baseY, a cleared block at baseY + 1 and the field_10499
     * state at baseY + 2. These offsets are fixed and do not follow wallHeight.
     */
    private void placeGate2x2(class_2338 topLeft, class_2680 carpet) {
        int x = topLeft.method_10263();
        int z = topLeft.method_10260();

        for (int dx = 0; dx <= 1; dx++) {
            for (int dz = 0; dz <= 1; dz++) {
                setBlock(x + dx, baseY, z + dz, carpet);
                setBlock(x + dx, baseY + 1, z + dz, class_2246.field_10124.method_9564());
                setBlock(x + dx, baseY + 2, z + dz, class_2246.field_10499.method_9564());
            }
        }
    }

    /**
     * A swap spot is a 2 × 2 gate of its own carpet plus one item entity centred on the corner
     * block, 0.2 above baseY.
     */
    private void spawnSwapItemAt(class_2338 pos) {
        placeGate2x2(pos, class_2246.field_10209.method_9564());

        class_1542 itemEntity = new class_1542(world,
                pos.method_10263() + 0.5,
                baseY + 0.2,
                pos.method_10260() + 0.5,
                new class_1799(MazeGenMod.TELEPORT_SWAP_ITEM)
        );
        world.method_8649(itemEntity);
    }

    /**
     * Makes up to count × 50 random tries inside the border. It places carpet only where the block
     * at baseY is empty and the one below is not. Math.max(1, …) keeps the nextInt bound positive
     * on tiny grids.
     */
    private void placeRandomCarpets(Random rnd, class_2680 carpet, int count) {
        int tries = count * 50;
        int placed = 0;

        while (placed < count && tries-- > 0) {
            int dx = 1 + rnd.nextInt(Math.max(1, totalWidthBlocks - 2));
            int dz = 1 + rnd.nextInt(Math.max(1, totalHeightBlocks - 2));

            int x = originX + dx;
            int z = originZ + dz;

            class_2338 feet = new class_2338(x, baseY, z);
            class_2338 below = feet.method_10074();

            if (!world.method_8320(feet).method_26215()) continue;
            if (world.method_8320(below).method_26215()) continue;

            world.method_8652(feet, carpet, 3);
            placed++;
        }
    }

    private void protectPads() {
        class_2338 start = getStartPos();
        // The start pad is 3 × 3 (half = 1) and the end pad 5 × 5 (half = 2). Because they run
        // last, they override walls and gate blocks in range.
        clearAndFloor(start.method_10263(), start.method_10260(), 3, class_2246.field_10170.method_9564());

        class_2338 end = getEndPos();
        clearAndFloor(end.method_10263(), end.method_10260(), 5, class_2246.field_10205.method_9564());
    }

    private void clearAndFloor(int centerX, int centerZ, int size, class_2680 floorState) {
        // Both ends are inclusive, so an even size gives a square one wider: size 4 spans 5
        // blocks.
        int half = size / 2;
        for (int x = centerX - half; x <= centerX + half; x++) {
            for (int z = centerZ - half; z <= centerZ + half; z++) {
                setBlock(x, baseY - 1, z, floorState);
                for (int dy = 0; dy < wallHeight; dy++) {
                    setBlock(x, baseY + dy, z, class_2246.field_10124.method_9564());
                }
            }
        }
    }

    private void setBlock(int x, int y, int z, class_2680 state) {
        // Flag 3 is used for every write here, the same as in placeRandomCarpets.
        world.method_8652(new class_2338(x, y, z), state, 3);
    }

    /**
     * Greedy pick in list order: a candidate is kept only if its squared XZ distance to every kept
     * one is at least minDistBlocks², and scanning stops at max. With minDistBlocks 4, (0,0) and
     * (3,2) give 9 + 4 = 13 < 16, so the second is dropped.
     */
    private List<class_2338> selectSpaced(List<class_2338> candidates, int max, int minDistBlocks) {
        List<class_2338> out = new ArrayList<>();
        int minDistSq = minDistBlocks * minDistBlocks;

        for (class_2338 c : candidates) {
            boolean ok = true;
            for (class_2338 s : out) {
                int dx = c.method_10263() - s.method_10263();
                int dz = c.method_10260() - s.method_10260();
                if (dx * dx + dz * dz < minDistSq) { ok = false; break; }
            }
            if (ok) {
                out.add(c);
                if (out.size() >= max) break;
            }
        }
        return out;
    }
}

/*
 * Sets up the maze mod once at load. It initialises three tournament managers, registers one item,
 * hooks a per-tick handler and builds the whole /maze command tree. Most command nodes only
 * forward to other managers or to MazeEventState, which holds the shared event data: the join
 * flag, the participant set, a per-world center and the default sizes. Actual maze building
 * happens in startEvent and runGenerate. Both turn a Maze from Maze.generateRecursiveBacktracker
 * into blocks through MazePlacer, using DEFAULT_WALL_HEIGHT. Block names typed in commands pass
 * through resolveBlockOrDefault, which falls back to stone bricks for walls and smooth stone for
 * floors.
 */
package de.quadebex.mazegen;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2248;
import net.minecraft.class_2262;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_747;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Every member except onInitialize is static, so command lambdas and other classes reach
 * startEvent, openMenu, teleportToSpectate and hasAdminPerm without an instance.
 */
public class MazeGenMod implements ModInitializer {

    /**
     * Namespace for TELEPORT_SWAP_ID, so the item's id reads mazegen:teleport_swap.
     */
    public static final String MOD_ID = "mazegen";

    /**
     * Anzahl voller Blöcke hoch für die Mauern.
     */
    private static final int DEFAULT_WALL_HEIGHT = 7;

    /**
     * Zentrale HUD-Quelle: verwendet direkt die Default-Wall-Height.
     */
    public static int getDefaultWallHeight() {
        // Returns the same constant that startEvent and runGenerate hand to MazePlacer, so any
        // caller reading it sees the wall height that is actually built.
        return DEFAULT_WALL_HEIGHT;
    }

    /**
     * One id is shared by the registry key below and the registration call in onInitialize, so
     * both refer to the same item entry.
     */
    public static final class_2960 TELEPORT_SWAP_ID =
            class_2960.method_60655(MOD_ID, "teleport_swap");

    /**
     * Built from TELEPORT_SWAP_ID and handed into the item settings, tying the settings to the id
     * the item is registered under.
     */
    public static final net.minecraft.class_5321<net.minecraft.class_1792> TELEPORT_SWAP_KEY =
            net.minecraft.class_5321.method_29179(net.minecraft.class_7924.field_41197, TELEPORT_SWAP_ID);

    /**
     * Created in a static initializer, so the item object exists before onInitialize registers it
     * under TELEPORT_SWAP_ID.
     */
    public static final net.minecraft.class_1792 TELEPORT_SWAP_ITEM =
            new TeleportSwapItem(new net.minecraft.class_1792.class_1793()
                    .method_7889(1)
                    .method_63686(TELEPORT_SWAP_KEY));

    // Permission-Knoten
    public static final String PERM_ADMIN = "mazegen.admin";
    public static final String PERM_JOIN = "mazegen.join";
    public static final String PERM_SPECTATE = "mazegen.spectate";

    /**
     * The three manager init calls come before the tick hook and the command tree are registered,
     * so neither callback can run before the managers are set up.
     */
    @Override
    public void onInitialize() {
        // init managers
        BigMazeTournamentManager.init();
        MazeRoundManager.init();
        TournamentManagerV3.init();

        // Registers the static item instance under the mod's id, using the same key that was
        // placed into its settings.
        net.minecraft.class_2378.method_10230(class_7923.field_41178, TELEPORT_SWAP_ID, TELEPORT_SWAP_ITEM);

        // Runs at the end of every server tick. Carpet-trap handling for each participant happens
        // first, and the tournament timer is advanced after it with the same participant set.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Carpet trap for participants
            for (class_3222 p : server.method_3760().method_14571()) {
                // Players whose UUID (method_5667) is not in the participant set are skipped, so
                // CarpetTrapHandler.handle only ever sees event participants, once per tick each.
                if (!MazeEventState.getParticipants().contains(p.method_5667())) continue;
                CarpetTrapHandler.handle(p);
            }

            // Tournament timer/score system
            TournamentTimerManager.tick(server, MazeEventState.getParticipants());
        });

        // The root node accepts every source, so menu, join, leave and spectate are open to all.
        // Each admin branch (event, center, generate, round, big, tournament) has its own
        // method_9259(2) check. Optional trailing arguments are nested nodes, each with its own
        // executes. For example, "/maze event start 20 20 stone" runs the wall-level executes and
        // passes null for floor, seed and corridor.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(
                    class_2170.method_9247("maze")
                            .requires(src -> true)
                            // menu
                            .then(class_2170.method_9247("menu")
                                    .executes(ctx -> {
                                        openMenu(ctx.getSource().method_9207());
                                        return 1;
                                    }))

                            // event open/close
                            .then(class_2170.method_9247("event")
                                    .requires(src -> src.method_9259(2))
                                    .then(class_2170.method_9247("open").executes(ctx -> {
                                        // Only flips the join flag. The join command checks it,
                                        // and startEvent sets it back to false once a maze start
                                        // succeeds.
                                        MazeEventState.setJoinOpen(true);
                                        ctx.getSource().method_9226(() -> class_2561.method_43470("✅ Maze-Event ist jetzt OFFEN (Join erlaubt)"), true);
                                        return 1;
                                    }))
                                    .then(class_2170.method_9247("close").executes(ctx -> {
                                        // Closing only blocks new joins through /maze join; this
                                        // handler does not touch the participant set.
                                        MazeEventState.setJoinOpen(false);
                                        ctx.getSource().method_9226(() -> class_2561.method_43470("⛔ Maze-Event ist jetzt GESCHLOSSEN"), true);
                                        return 1;
                                    }))
                                    .then(class_2170.method_9247("start")
                                            .then(class_2170.method_9244("width", IntegerArgumentType.integer(3, 300))
                                                    .then(class_2170.method_9244("height", IntegerArgumentType.integer(3, 300))
                                                            .executes(ctx -> startFromCommand(ctx, null, null, null, null))
                                                            .then(class_2170.method_9244("wall", StringArgumentType.word())
                                                                    .executes(ctx -> startFromCommand(ctx, StringArgumentType.getString(ctx, "wall"), null, null, null))
                                                                    .then(class_2170.method_9244("floor", StringArgumentType.word())
                                                                            .executes(ctx -> startFromCommand(ctx,
                                                                                    StringArgumentType.getString(ctx, "wall"),
                                                                                    StringArgumentType.getString(ctx, "floor"),
                                                                                    null, null))
                                                                            .then(class_2170.method_9244("seed", LongArgumentType.longArg())
                                                                                    .executes(ctx -> startFromCommand(ctx,
                                                                                            StringArgumentType.getString(ctx, "wall"),
                                                                                            StringArgumentType.getString(ctx, "floor"),
                                                                                            LongArgumentType.getLong(ctx, "seed"),
                                                                                            null))
                                                                                    .then(class_2170.method_9244("corridor", IntegerArgumentType.integer(1, 6))
                                                                                            .executes(ctx -> startFromCommand(ctx,
                                                                                                    StringArgumentType.getString(ctx, "wall"),
                                                                                                    StringArgumentType.getString(ctx, "floor"),
                                                                                                    LongArgumentType.getLong(ctx, "seed"),
                                                                                                    IntegerArgumentType.getInteger(ctx, "corridor")))
                                                                                    )
                                                                            )
                                                                    )
                                                            )
                                                    )
                                            )
                                    )
                            )

                            // center
                            .then(class_2170.method_9247("center")
                                    .requires(src -> src.method_9259(2))
                                    .then(class_2170.method_9247("here").executes(ctx -> {
                                        // The center is stored per world. Here the key is the
                                        // command source's world (method_9225), and the value is
                                        // the calling player's block position.
                                        class_3222 p = ctx.getSource().method_9207();
                                        class_3218 w = ctx.getSource().method_9225();
                                        MazeEventState.setCenter(w, p.method_24515());
                                        ctx.getSource().method_9226(() -> class_2561.method_43470("📍 Center gesetzt: " + fmtPos(p.method_24515())), true);
                                        return 1;
                                    }))
                                    .then(class_2170.method_9247("set")
                                            .then(class_2170.method_9244("pos", class_2262.method_9698()).executes(ctx -> {
                                                class_3218 w = ctx.getSource().method_9225();
                                                // The position argument is resolved against the
                                                // command source, so relative coordinates work as in
                                                // vanilla commands.
                                                class_2338 pos = class_2262.method_48299(ctx, "pos");
                                                MazeEventState.setCenter(w, pos);
                                                ctx.getSource().method_9226(() -> class_2561.method_43470("📍 Center gesetzt: " + fmtPos(pos)), true);
                                                return 1;
                                            }))
                                    )
                                    .then(class_2170.method_9247("get").executes(ctx -> {
                                        class_3218 w = ctx.getSource().method_9225();
                                        // Returns null if no center was ever set for this world or
                                        // after "clear". This read-only reply passes false as the
                                        // second feedback argument, while the state-changing
                                        // center commands pass true.
                                        class_2338 c = MazeEventState.getCenter(w);
                                        if (c == null) {
                                            ctx.getSource().method_9226(() -> class_2561.method_43470("ℹ Kein Center gesetzt."), false);
                                        } else {
                                            ctx.getSource().method_9226(() -> class_2561.method_43470("📍 Center: " + fmtPos(c)), false);
                                        }
                                        return 1;
                                    }))
                                    .then(class_2170.method_9247("clear").executes(ctx -> {
                                        class_3218 w = ctx.getSource().method_9225();
                                        // Storing null makes startEvent fall back to the first
                                        // participant's position again, and makes
                                        // teleportToSpectate use the caller's own position.
                                        MazeEventState.setCenter(w, null);
                                        ctx.getSource().method_9226(() -> class_2561.method_43470("🧹 Center gelöscht."), true);
                                        return 1;
                                    }))
                            )

                            // join/leave/spectate
                            .then(class_2170.method_9247("join").executes(ctx -> {
                                class_3222 p = ctx.getSource().method_9207();
                                // When the event is closed the command returns 0 instead of 1, so
                                // the join is reported as having no effect and MazeEventState.join
                                // is never reached.
                                if (!MazeEventState.isJoinOpen()) {
                                    p.method_7353(class_2561.method_43470("⛔ Das Event ist aktuell geschlossen."), false);
                                    return 0;
                                }
                                // Participation is keyed by UUID, the same key that the tick
                                // handler and startEvent check.
                                MazeEventState.join(p.method_5667());
                                p.method_7353(class_2561.method_43470("✅ Du bist dem Maze-Event beigetreten!"), false);
                                return 1;
                            }))
                            .then(class_2170.method_9247("leave").executes(ctx -> {
                                class_3222 p = ctx.getSource().method_9207();
                                // Leaving is allowed whether or not the event is open.
                                MazeEventState.leave(p.method_5667());
                                p.method_7353(class_2561.method_43470("❌ Du hast das Maze-Event verlassen."), false);
                                return 1;
                            }))
                            .then(class_2170.method_9247("spectate")
                                    .executes(ctx -> {
                                        class_3222 p = ctx.getSource().method_9207();
                                        // The spectator state is recorded before the position
                                        // change, so the player is already marked when
                                        // teleportToSpectate runs.
                                        MazeEventState.spectate(p.method_5667());
                                        teleportToSpectate(p);
                                        p.method_7353(class_2561.method_43470("👀 Du bist jetzt Zuschauer."), false);
                                        return 1;
                                    })
                                    .then(class_2170.method_9247("stage")
                                            .then(class_2170.method_9244("preset", IntegerArgumentType.integer(4, 32))
                                                    .executes(ctx -> {
                                                        class_3222 p = ctx.getSource().method_9207();
                                                        int preset = IntegerArgumentType.getInteger(ctx, "preset");
                                                        // The argument range is 4 to 32, but only 4, 8, 16
                                                        // and 32 are kept; each value rounds down to the
                                                        // nearest of these. For example, 20 becomes 16, 31
                                                        // becomes 16, 7 becomes 4 and 32 stays 32.
                                                        if (preset >= 32) preset = 32;
                                                        else if (preset >= 16) preset = 16;
                                                        else if (preset >= 8) preset = 8;
                                                        else preset = 4;
                                                        // As with plain spectate, the caller is marked as
                                                        // spectator first; the stage logic itself belongs to
                                                        // AdvancedSpectateManager.
                                                        MazeEventState.spectate(p.method_5667());
                                                        AdvancedSpectateManager.teleportToStage(p, preset);
                                                        return 1;
                                                    })
                                            )
                                    )
                                    .then(class_2170.method_9247("follow")
                                            .then(class_2170.method_9244("player", class_2186.method_9305())
                                                    .executes(ctx -> {
                                                        class_3222 spec = ctx.getSource().method_9207();
                                                        // The target is resolved from the argument at
                                                        // execution time, so the command fails before any
                                                        // state changes if no such player is found.
                                                        class_3222 target = class_2186.method_9315(ctx, "player");
                                                        MazeEventState.spectate(spec.method_5667());
                                                        AdvancedSpectateManager.follow(spec, target);
                                                        return 1;
                                                    })
                                            )
                                    )
                                    .then(class_2170.method_9247("unfollow")
                                            .executes(ctx -> {
                                                // Unfollow does not call MazeEventState.spectate,
                                                // unlike the other spectate subcommands.
                                                class_3222 spec = ctx.getSource().method_9207();
                                                AdvancedSpectateManager.unfollow(spec);
                                                return 1;
                                            })
                                    )
                                    .then(class_2170.method_9247("rotate")
                                            .then(class_2170.method_9244("enabled", StringArgumentType.word())
                                                    .executes(ctx -> {
                                                        class_3222 spec = ctx.getSource().method_9207();
                                                        // The word is lowercased first, so "ON", "Yes" and
                                                        // "TRUE" all enable. Any word outside true/on/1/yes,
                                                        // including typos such as "tru", disables rotation.
                                                        String v = StringArgumentType.getString(ctx, "enabled").toLowerCase();
                                                        boolean enabled = v.equals("true") || v.equals("on") || v.equals("1") || v.equals("yes");
                                                        MazeEventState.spectate(spec.method_5667());
                                                        AdvancedSpectateManager.setRotate(spec, enabled);
                                                        return 1;
                                                    })
                                            )
                                    )
                            )

                            // generate
                            .then(class_2170.method_9247("generate")
                                    .requires(src -> src.method_9259(2))
                                    .then(class_2170.method_9244("width", IntegerArgumentType.integer(3, 300))
                                            .then(class_2170.method_9244("height", IntegerArgumentType.integer(3, 300))
                                                    .executes(ctx -> runGenerate(ctx, null, null, null, null))
                                                    .then(class_2170.method_9244("wall", StringArgumentType.word())
                                                            .executes(ctx -> runGenerate(ctx, StringArgumentType.getString(ctx, "wall"), null, null, null))
                                                            .then(class_2170.method_9244("floor", StringArgumentType.word())
                                                                    .executes(ctx -> runGenerate(ctx,
                                                                            StringArgumentType.getString(ctx, "wall"),
                                                                            StringArgumentType.getString(ctx, "floor"),
                                                                            null, null))
                                                                    .then(class_2170.method_9244("seed", LongArgumentType.longArg())
                                                                            .executes(ctx -> runGenerate(ctx,
                                                                                    StringArgumentType.getString(ctx, "wall"),
                                                                                    StringArgumentType.getString(ctx, "floor"),
                                                                                    LongArgumentType.getLong(ctx, "seed"),
                                                                                    null))
                                                                            .then(class_2170.method_9244("corridor", IntegerArgumentType.integer(1, 6))
                                                                                    .executes(ctx -> runGenerate(ctx,
                                                                                            StringArgumentType.getString(ctx, "wall"),
                                                                                            StringArgumentType.getString(ctx, "floor"),
                                                                                            LongArgumentType.getLong(ctx, "seed"),
                                                                                            IntegerArgumentType.getInteger(ctx, "corridor")))
                                                                            )
                                                                    )
                                                            )
                                                    )
                                            )
                                    )
                            )

                            // rounds
                            .then(class_2170.method_9247("round")
                                    .requires(src -> src.method_9259(2))
                                    .then(class_2170.method_9247("start")
                                            .then(class_2170.method_9244("seconds", IntegerArgumentType.integer(1))
                                                    .executes(ctx -> startRoundFromCommand(ctx, null))
                                                    .then(class_2170.method_9244("seed", LongArgumentType.longArg())
                                                            .executes(ctx -> startRoundFromCommand(ctx, LongArgumentType.getLong(ctx, "seed"))))
                                            )
                                    )
                                    .then(class_2170.method_9247("results").executes(ctx -> {
                                        // A method reference is passed as the message supplier, so
                                        // the results text is built only when the feedback is
                                        // actually produced.
                                        ctx.getSource().method_9226(MazeRoundManager::getResultsText, false);
                                        return 1;
                                    }))
                                    .then(class_2170.method_9247("next").executes(ctx -> {
                                        // The advance happens once, before the feedback lambda is
                                        // built, so the returned text is computed a single time
                                        // and reused by the supplier.
                                        class_2561 result = MazeRoundManager.nextRoundAdvance(ctx.getSource().method_9211());
                                        ctx.getSource().method_9226(() -> result, true);
                                        return 1;
                                    }))
                            )

                            // big maze tournament
                            .then(class_2170.method_9247("big")
                                    .requires(src -> src.method_9259(2))
                                    .then(class_2170.method_9247("open").executes(ctx -> {
                                        // Does the same as "/maze event open", so the big
                                        // tournament can be opened from its own branch.
                                        MazeEventState.setJoinOpen(true);
                                        ctx.getSource().method_9226(() -> class_2561.method_43470("✅ Maze-Event ist jetzt OFFEN (Join erlaubt)"), true);
                                        return 1;
                                    }))
                                    .then(class_2170.method_9247("generate")
                                            .then(class_2170.method_9244("preset", IntegerArgumentType.integer(4, 32))
                                                    .executes(ctx -> {
                                                        // Without a seed argument null is passed, which
                                                        // leaves the seed choice to
                                                        // BigMazeTournamentManager.
                                                        BigMazeTournamentManager.generate(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "preset"), null);
                                                        return 1;
                                                    })
                                                    .then(class_2170.method_9244("seed", LongArgumentType.longArg())
                                                            .executes(ctx -> {
                                                                BigMazeTournamentManager.generate(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "preset"), LongArgumentType.getLong(ctx, "seed"));
                                                                return 1;
                                                            })
                                                    )
                                            )
                                    )
                                    .then(class_2170.method_9247("start").executes(ctx -> {
                                        // Start, reset and end only forward the source. Any
                                        // ordering between generate, start and end is enforced, if
                                        // at all, by BigMazeTournamentManager.
                                        BigMazeTournamentManager.start(ctx.getSource());
                                        return 1;
                                    }))
                                    .then(class_2170.method_9247("reset").executes(ctx -> {
                                        BigMazeTournamentManager.reset(ctx.getSource());
                                        return 1;
                                    }))
                                    .then(class_2170.method_9247("end").executes(ctx -> {
                                        BigMazeTournamentManager.end(ctx.getSource());
                                        return 1;
                                    }))
                                    .then(class_2170.method_9247("scoreboard")
                                            .then(class_2170.method_9244("enabled", StringArgumentType.word())
                                                    .executes(ctx -> {
                                                        // Uses the same lowercase true/on/1/yes rule as
                                                        // spectate rotate; every other word turns the
                                                        // scoreboard off.
                                                        String v = StringArgumentType.getString(ctx, "enabled").toLowerCase();
                                                        boolean enabled = v.equals("true") || v.equals("on") || v.equals("1") || v.equals("yes");
                                                        BigMazeTournamentManager.setScoreboardEnabled(ctx.getSource(), enabled);
                                                        return 1;
                                                    })
                                            )
                                    )
                            )

                            // tournament
                            .then(class_2170.method_9247("tournament")
                                    .requires(src -> src.method_9259(2))
                                    .then(class_2170.method_9247("prepare")
                                            .executes(ctx -> {
                                                // Without a seed argument, prepare receives null
                                                // rather than a generated seed.
                                                TournamentManagerV3.prepare(ctx.getSource(), null);
                                                return 1;
                                            })
                                            .then(class_2170.method_9244("seed", LongArgumentType.longArg())
                                                    .executes(ctx -> {
                                                        long seed = LongArgumentType.getLong(ctx, "seed");
                                                        TournamentManagerV3.prepare(ctx.getSource(), seed);
                                                        return 1;
                                                    })
                                            )
                                    )
                                    .then(class_2170.method_9247("start")
                                            .then(class_2170.method_9244("preset", IntegerArgumentType.integer(4, 32))
                                                    .executes(ctx -> {
                                                        // Uses the same rounding to 4, 8, 16 or 32 as
                                                        // spectate stage, so a tournament stage and a
                                                        // spectator stage preset always match for the same
                                                        // input.
                                                        int preset = IntegerArgumentType.getInteger(ctx, "preset");
                                                        // map to stages
                                                        if (preset >= 32) preset = 32;
                                                        else if (preset >= 16) preset = 16;
                                                        else if (preset >= 8) preset = 8;
                                                        else preset = 4;
                                                        TournamentManagerV3.startStage(ctx.getSource(), preset);
                                                        return 1;
                                                    })
                                            )
                                    )
                                    .then(class_2170.method_9247("stop").executes(ctx -> {
                                        // Stop only forwards to TournamentManagerV3; the timer
                                        // statistics are cleared separately by resetstats.
                                        TournamentManagerV3.stop(ctx.getSource());
                                        return 1;
                                    }))
                            
                            .then(class_2170.method_9247("resetstats").executes(ctx -> {
                                // Nested under the tournament node, so the full command is "/maze
                                // tournament resetstats". It resets the timer and leaderboard for
                                // the whole server, not per world.
                                TournamentTimerManager.reset(ctx.getSource().method_9211());
                                ctx.getSource().method_9226(() -> class_2561.method_43470("🧹 Tournament Timer/Leaderboard zurückgesetzt."), true);
                                return 1;
                            }))
.then(class_2170.method_9247("status").executes(ctx -> {
                                        // Also nested under the tournament node, so this reads
                                        // "/maze tournament status".
                                        TournamentManagerV3.status(ctx.getSource());
                                        return 1;
                                    }))
                            )
            );
        });
    }


    /* ---------------------- Event-Start ---------------------- */

    private static int startFromCommand(CommandContext<class_2168> ctx, String wallId, String floorId, Long seed, Integer corridorWidth)
            throws CommandSyntaxException {
        // Entry for "/maze event start". Missing optional arguments arrive as null and are
        // replaced here, so startEvent always receives non-null block states from this path.
        class_2168 source = ctx.getSource();
        class_3218 world = source.method_9225();
        MinecraftServer server = source.method_9211();

        // Both values are already limited to 3..300 by the argument types, so no further range
        // check is needed here.
        int w = IntegerArgumentType.getInteger(ctx, "width");
        int h = IntegerArgumentType.getInteger(ctx, "height");

        // The corridor falls back to MazeEventState.defaultCorridor. runGenerate instead uses a
        // fixed 2.
        int corridor = corridorWidth == null ? MazeEventState.defaultCorridor : corridorWidth;
        // An unknown wall or floor name does not abort the start; it prints a warning and uses the
        // fallback block.
        class_2248 wallBlock = resolveBlockOrDefault(wallId, "minecraft:stone_bricks", source);
        class_2248 floorBlock = resolveBlockOrDefault(floorId, "minecraft:smooth_stone", source);

        // The margin always comes from MazeEventState.defaultMargin, since this command has no
        // margin argument.
        startEvent(world, server, w, h, corridor, MazeEventState.defaultMargin, wallBlock.method_9564(), floorBlock.method_9564(), seed);
        return 1;
    }

    /**
     * Entry for "/maze round start". Width, height, corridor and margin all come from the
     * MazeEventState defaults; only the duration and an optional seed come from the command.
     */
    private static int startRoundFromCommand(CommandContext<class_2168> ctx, Long seed) {
        class_2168 source = ctx.getSource();
        // A null id makes resolveBlockOrDefault return the fallback without printing a warning, so
        // rounds always use stone bricks and smooth stone.
        class_2248 wallBlock = resolveBlockOrDefault(null, "minecraft:stone_bricks", source);
        class_2248 floorBlock = resolveBlockOrDefault(null, "minecraft:smooth_stone", source);
        // "seconds" is at least 1 because of its argument type; a null seed is passed through
        // unchanged to MazeRoundManager.
        MazeRoundManager.startRound(source.method_9225(), source.method_9211(),
                MazeEventState.defaultWidth, MazeEventState.defaultHeight,
                MazeEventState.defaultCorridor, MazeEventState.defaultMargin,
                IntegerArgumentType.getInteger(ctx, "seconds"),
                wallBlock.method_9564(), floorBlock.method_9564(), seed);
        return 1;
    }

    /**
     * Startet ein Maze-Event:
     * - nimmt Teilnehmer (im gleichen Dimension)
     * - teleportiert sie in nebeneinander liegende Mazes
     */
    public static void startEvent(
            class_3218 world,
            MinecraftServer server,
            int w, int h,
            int corridor,
            int margin,
            class_2680 wallState,
            class_2680 floorState,
            Long seedOverride
    ) {
        // players
        List<class_3222> players = new ArrayList<>();
        // Only players that are in the target world and in the participant set get a maze;
        // participants in other worlds are left out of this start.
        for (class_3222 p : server.method_3760().method_14571()) {
            // Worlds are compared by their registry key (method_27983), not by object identity.
            if (!p.method_51469().method_27983().equals(world.method_27983())) continue;
            if (!MazeEventState.getParticipants().contains(p.method_5667())) continue;
            players.add(p);
        }
        // With no eligible participants the method broadcasts a hint and returns before any
        // center, block or join-flag change.
        if (players.isEmpty()) {
            server.method_3760().method_43514(class_2561.method_43470("⚠ Keine Teilnehmer! (öffne Join: /maze event open)"), false);
            return;
        }

        // center fallback
        class_2338 center = MazeEventState.getCenter(world);
        // If this world has no center yet, the first collected player's position becomes the
        // center and is stored, so later spectate moves use the same point.
        if (center == null) {
            center = players.get(0).method_24515();
            MazeEventState.setCenter(world, center);
        }

        // defaults
        if (wallState == null) wallState =
                resolveBlockOrDefault(null, "minecraft:stone_bricks", server.method_3739()).method_9564();
        // These null checks only matter for callers other than startFromCommand, which always
        // passes resolved states.
        if (floorState == null) floorState =
                resolveBlockOrDefault(null, "minecraft:smooth_stone", server.method_3739()).method_9564();

        // layout: grid
        int totalW = 1 + w * corridor + w;
        int totalH = 1 + h * corridor + h;
        // Every slot in the grid is a square of the larger maze side plus margin, so rectangular
        // mazes never overlap. For example, 31 by 21 blocks with margin 5 gives a spacing of 36.
        int spacing = Math.max(totalW, totalH) + margin;

        int n = players.size();
        // The grid is about square. For n=5, cols = ceil(sqrt 5) = 3 and rows = ceil(5/3) = 2; for
        // n=1 both are 1.
        int cols = (int) Math.ceil(Math.sqrt(n));
        int rows = (int) Math.ceil((double) n / cols);

        // "center" soll mittig zwischenhängen => startOrigin so wählen, dass Grid um center sitzt
        int startX = center.method_10263() - (cols * spacing) / 2;
        int startZ = center.method_10260() - (rows * spacing) / 2;

        // Without an override, a fresh random long from the world's random source is the base.
        // With an override, every player's maze can be reproduced.
        long seedBase = seedOverride != null ? seedOverride : world.method_8409().method_43055();

        // All four countdown lines go out back-to-back in this one call, before any maze is
        // placed; there is no wait between them.
        server.method_3760().method_43514(class_2561.method_43470("🧩 Maze-Event startet! Teilnehmer: " + n), false);
        server.method_3760().method_43514(class_2561.method_43470("⏳ Start in 3..."), false);
        server.method_3760().method_43514(class_2561.method_43470("2..."), false);
        server.method_3760().method_43514(class_2561.method_43470("1..."), false);

        for (int i = 0; i < n; i++) {
            class_3222 p = players.get(i);
            // Fills the grid row by row. For cols=3, i=4 gives gx=1 and gz=1, which is the middle
            // slot of the second row.
            int gx = i % cols;
            int gz = i / cols;

            int originX = startX + gx * spacing;
            int originZ = startZ + gz * spacing;

            // same origin Y
            int baseY = center.method_10264();

            // Each player gets seed base + index, so every maze in one event differs but stays
            // reproducible from the base seed.
            Maze maze = Maze.generateRecursiveBacktracker(w, h, seedBase + i);
            // All mazes share the center's Y as their base height, whatever the terrain at each
            // slot.
            MazePlacer placer = new MazePlacer(world, originX, baseY, originZ, corridor, DEFAULT_WALL_HEIGHT);
            placer.place(maze, wallState, floorState);

            // Adding 0.5 to both horizontal coordinates places the player in the middle of the
            // start block rather than on its corner; the Y value and the player's current rotation
            // values are passed unchanged.
            class_2338 startPos = placer.getStartPos();
            p.method_48105(world, startPos.method_10263() + 0.5, startPos.method_10264(), startPos.method_10260() + 0.5, Set.of(), p.method_36454(), p.method_36455(), false);
        }

        // close join after start
        MazeEventState.setJoinOpen(false);

        // Reached only after every participant has a maze, since the empty case returned earlier;
        // the join flag was closed just before.
        server.method_3760().method_43514(class_2561.method_43470("🚀 Los geht's!"), false);
    }

    /**
     * The handler factory ignores its own player parameter and builds MazeMenuScreenHandler with
     * the player passed to openMenu.
     */
    public static void openMenu(class_3222 player) {
        player.method_17355(new class_747((syncId, inv, p) ->
                new MazeMenuScreenHandler(syncId, inv, player)
        , class_2561.method_43470("Maze Event")));
    }

    /**
     * Uses the same level 2 check (method_5687(2)) that guards the admin command branches, so the
     * menu and the commands grant the same rights.
     */
    public static boolean hasAdminPerm(class_3222 player) {
        // ohne Permission-API: Operator-Level 2, wie die Admin-Befehle
        return player.method_5687(2);
    }

    /**
     * Falls back to the player's own block position when the current world has no center. The
     * stored center is not changed by that fallback.
     */
    public static void teleportToSpectate(class_3222 player) {
        class_3218 world = player.method_51469();
        class_2338 center = MazeEventState.getCenter(world);
        if (center == null) center = player.method_24515();
        // The target is the center offset by 10 through method_10086, with 0.5 added horizontally
        // to stand in the middle of the block.
        class_2338 pos = center.method_10086(10);

        player.method_48105(world, pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, Set.of(), player.method_36454(), player.method_36455(), false);
    }

    /* ---------------------- command implementations ---------------------- */

    private static int runGenerate(
            CommandContext<class_2168> ctx,
            String wallId,
            String floorId,
            Long seed,
            Integer corridorWidth
    ) throws CommandSyntaxException {

        // Entry for "/maze generate". It builds a single maze at the caller's position and does
        // not touch participants, the center or the join flag.
        class_2168 source = ctx.getSource();
        class_3222 player = source.method_9207();
        class_3218 world = source.method_9225();

        int w = IntegerArgumentType.getInteger(ctx, "width");
        int h = IntegerArgumentType.getInteger(ctx, "height");

        // The default corridor here is a fixed 2, not MazeEventState.defaultCorridor as in the
        // event start.
        int corridor = corridorWidth == null ? 2 : corridorWidth;

        class_2248 wallBlock = resolveBlockOrDefault(wallId, "minecraft:stone_bricks", source);
        class_2248 floorBlock = resolveBlockOrDefault(floorId, "minecraft:smooth_stone", source);

        // The chosen seed is kept and reported in the feedback, so a random maze can be rebuilt
        // later by passing that seed.
        long actualSeed = seed == null ? world.method_8409().method_43055() : seed;

        // Origin: Spielerposition
        class_2338 origin = player.method_24515();
        // The maze origin is the caller's block position, so the maze is built from where the
        // player stands, at that height.
        int baseY = origin.method_10264();
        int originX = origin.method_10263();
        int originZ = origin.method_10260();

        // The maze is generated first and placed afterwards; the placer also exposes the resulting
        // block size used in the feedback.
        Maze maze = Maze.generateRecursiveBacktracker(w, h, actualSeed);

        MazePlacer placer = new MazePlacer(world, originX, baseY, originZ, corridor, DEFAULT_WALL_HEIGHT);
        placer.place(maze, wallBlock.method_9564(), floorBlock.method_9564());

        // Read from the placer after place(), so the reported area matches what was built. For a
        // 10 by 10 maze with corridor 2 this is 31x31.
        int blockW = placer.getTotalWidthBlocks();
        int blockH = placer.getTotalHeightBlocks();

        // Passing true as the second feedback argument matches the other state-changing admin
        // commands.
        source.method_9226(() -> class_2561.method_43470(
                "✅ Maze erstellt: " + w + "x" + h + " Zellen | Corridor=" + corridor +
                        " | Seed=" + actualSeed +
                        " | Fläche=" + blockW + "x" + blockH +
                        " Blöcke | Origin=" + originX + " " + baseY + " " + originZ
        ), true);

        return 1;
    }

    /**
     * A null id returns the fallback silently. An id that fails to parse or names an unregistered
     * block sends an error to the source and then returns the fallback.
     */
    private static class_2248 resolveBlockOrDefault(String maybeId, String fallbackId, class_2168 source) {
        // Parsing runs before the null check because parseIdentifierOrNull returns null for null
        // input.
        class_2960 id = parseIdentifierOrNull(maybeId);
        if (maybeId != null) {
            // Checking containment first avoids looking up an id that is not in the block
            // registry.
            if (id != null && class_7923.field_41175.method_10250(id)) {
                return class_7923.field_41175.method_63535(id);
            } else {
                // Sent with method_9213 as an error line, but the command still goes on with the
                // fallback block.
                source.method_9213(class_2561.method_43470("⚠ Unbekannter Block: " + maybeId + " -> benutze " + fallbackId));
            }
        }
        // The fallback id is parsed without a prefix or guard, so callers must pass a full,
        // registered id such as "minecraft:stone_bricks".
        return class_7923.field_41175.method_63535(class_2960.method_60654(fallbackId));
    }

    /**
     * Turns user input into an id and returns null instead of throwing when the text is not a
     * valid id.
     */
    private static class_2960 parseIdentifierOrNull(String s) {
        if (s == null) return null;
        try {
            // Names without a namespace get "minecraft:", so "stone" and "minecraft:stone" resolve
            // to the same block; "mymod:thing" is kept as given.
            return class_2960.method_60654(s.contains(":") ? s : ("minecraft:" + s));
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Prints the three block coordinates separated by spaces, in the order X, Y, Z used for
     * originX, baseY and originZ.
     */
    private static String fmtPos(class_2338 p) {
        return p.method_10263() + " " + p.method_10264() + " " + p.method_10260();
    }
}

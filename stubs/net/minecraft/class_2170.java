// Stand-in for Minecraft's CommandManager (not the game): the dispatcher, the game's own /scoreboard
// command in the few forms the mod sends, /op, and running a typed command with its error shown.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2170 {
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public class_2170() {
        registerScoreboard();
        dispatcher.register(method_9247("op").requires(source -> source.method_9259(3)).then(method_9244("targets", class_2186.method_9305()).executes(ctx -> {
            class_3222 target = class_2186.method_9315(ctx, "targets");
            // Only the player's field is set; Minecraft adds the profile to the server's operator
            // list and fails when the player already is one.
            target.permissionLevel = 4;
            ctx.getSource().method_9226(() -> class_2561.method_43470("Made " + target.method_5820() + " a server operator"), true);
            return 1;
        })));
    }

    public CommandDispatcher<class_2168> method_9235() { return dispatcher; }

    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** Runs a typed command (with or without its slash); a failure goes back to the source. */
    public void run(class_2168 source, String command) {
        try {
            dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
        } catch (RuntimeException e) {
            source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command: " + e));
        }
    }

    private void registerScoreboard() {
        // No branch sends success feedback, which Minecraft's /scoreboard does, and every target
        // is a plain string rather than an entity selector.
        dispatcher.register(method_9247("scoreboard")
                .then(method_9247("objectives")
                        .then(method_9247("add").then(method_9244("objective", StringArgumentType.word())
                                .then(method_9244("criterion", StringArgumentType.word())
                                        .executes(ctx -> addObjective(ctx, StringArgumentType.getString(ctx, "objective")))
                                        .then(method_9244("displayName", StringArgumentType.string())
                                                .executes(ctx -> addObjective(ctx, StringArgumentType.getString(ctx, "displayName")))))))
                        .then(method_9247("remove").then(method_9244("objective", StringArgumentType.word()).executes(ctx -> {
                            scoreboard(ctx).method_1194(objective(ctx));
                            return 1;
                        })))
                        .then(method_9247("setdisplay").then(method_9247("sidebar").then(method_9244("objective", StringArgumentType.word()).executes(ctx -> {
                            // Minecraft's sidebar form also works without an objective, clearing
                            // the slot; here one is required.
                            scoreboard(ctx).method_1158(class_8646.field_45157, objective(ctx));
                            return 1;
                        })))))
                .then(method_9247("players")
                        .then(method_9247("set").then(scoreArguments(false)))
                        .then(method_9247("add").then(scoreArguments(true)))
                        .then(method_9247("reset").then(method_9244("target", StringArgumentType.string())
                                .then(method_9244("objective", StringArgumentType.word()).executes(ctx -> {
                                    String target = StringArgumentType.getString(ctx, "target");
                                    objective(ctx).scores().keySet().removeIf(holder -> target.equals("*") || target.equals(holder));
                                    return 1;
                                }))))));
    }

    private static RequiredArgumentBuilder<class_2168, String> scoreArguments(boolean add) {
        // Both add and set take any int score here, so add accepts negative numbers; Minecraft's
        // add takes only zero or more.
        return method_9244("target", StringArgumentType.string()).then(method_9244("objective", StringArgumentType.word())
                .then(method_9244("score", IntegerArgumentType.integer(Integer.MIN_VALUE)).executes(ctx -> {
                    String target = StringArgumentType.getString(ctx, "target");
                    int score = IntegerArgumentType.getInteger(ctx, "score");
                    objective(ctx).scores().merge(target, score, (old, value) -> add ? old + value : value);
                    return 1;
                })));
    }

    private static int addObjective(CommandContext<class_2168> ctx, String displayName) throws CommandSyntaxException {
        String name = StringArgumentType.getString(ctx, "objective");
        if (scoreboard(ctx).method_1170(name) != null) throw new CommandSyntaxException("An objective already exists by that name");
        // The criterion word is never used, and the display name is plain text, not a parsed text
        // component as in Minecraft.
        scoreboard(ctx).method_1168(name, class_274.field_1468, class_2561.method_43470(displayName), class_274.class_275.field_1472, false, null);
        return 1;
    }

    private static class_269 scoreboard(CommandContext<class_2168> ctx) {
        return ctx.getSource().method_9211().method_3845();
    }

    private static class_266 objective(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_266 objective = scoreboard(ctx).method_1170(StringArgumentType.getString(ctx, "objective"));
        if (objective == null) throw new CommandSyntaxException("Unknown scoreboard objective '" + StringArgumentType.getString(ctx, "objective") + "'");
        return objective;
    }

    public enum class_5364 {
        ALL, DEDICATED, INTEGRATED
    }
}

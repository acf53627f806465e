// Stand-in for Brigadier's Message (not the real library).
package com.mojang.brigadier;

public interface Message {
    String getString();
}

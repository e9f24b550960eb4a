// Stand-in for Minecraft 1.21.1's RenderTickCounter (class_9779; the game is not served here): the HUD
// callback's second argument, which the mod does not read.
package net.minecraft;

public interface class_9779 {
}

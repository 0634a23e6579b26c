/* Stand-in for Godot's UsedByGodot: marks what the game's scripts may call. */
package org.godotengine.godot.plugin;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface UsedByGodot {
}

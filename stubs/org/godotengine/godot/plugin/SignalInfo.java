/* Stand-in for Godot's SignalInfo: a signal's name and the types of its values. */
package org.godotengine.godot.plugin;

public final class SignalInfo {

    private final String name;
    private final Class<?>[] paramTypes;

    /**
     * No empty-name check here, unlike Godot's constructor, which throws.
     */
    public SignalInfo(String name, Class<?>... paramTypes) {
        this.name = name;
        this.paramTypes = paramTypes;
    }

    public String getName() {
        return name;
    }

    public Class<?>[] getParamTypes() {
        return paramTypes;
    }
}

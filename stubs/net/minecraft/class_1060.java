// Stand-in for Minecraft 1.21.1's TextureManager (class_1060; the game is not served here): textures
// registered under an Identifier, looked up again when the stand-in draws them.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1060 {
    private final Map<class_2960, class_1043> textures = new HashMap<>();

    /** registerTexture; a texture already under that id is released. */
    public void method_4616(class_2960 id, class_1043 texture) {
        class_1043 old = textures.put(id, texture);
        if (old != null && old != texture) {
            old.close();
        }
    }

    /** destroyTexture */
    public void method_4615(class_2960 id) {
        class_1043 old = textures.remove(id);
        if (old != null) {
            old.close();
        }
    }

    /** The GL texture registered under the id, or 0. */
    int glId(class_2960 id) {
        class_1043 texture = textures.get(id);
        return texture == null ? 0 : texture.method_4624();
    }
}

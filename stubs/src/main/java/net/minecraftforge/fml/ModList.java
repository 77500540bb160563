// Stand-in for Forge's ModList: the loaded mods' containers, by mod id.
package net.minecraftforge.fml;

import java.util.List;
import java.util.Optional;

public final class ModList {
    private static ModList instance = new ModList(List.of());
    private final List<ModContainer> mods;

    private ModList(List<ModContainer> mods) {
        this.mods = mods;
    }

    /** Made by the loader once every mod's container exists, before any mod is constructed. */
    public static ModList of(List<ModContainer> mods) {
        instance = new ModList(List.copyOf(mods));
        return instance;
    }

    public static ModList get() {
        return instance;
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return this.mods.stream().filter(mod -> mod.getModId().equals(modId)).findFirst();
    }
}

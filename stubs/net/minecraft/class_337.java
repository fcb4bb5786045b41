// Stand-in for the game's class_337 (BossBarHud); not served, so written here from the mod's calls and BossBarHudHook's target.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class class_337 {
    final Map<UUID, class_345> field_2060 = new LinkedHashMap<>();
}

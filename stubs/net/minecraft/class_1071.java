// Stand-in for the game's class_1071 (the player skin provider); not served, so written here from the mod's calls.
// It fetches nothing: a profile's skin is the texture named after its id, as the game registers a fetched skin.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

public class class_1071 {
    public CompletableFuture<Optional<class_8685>> method_52863(GameProfile profile) {
        return CompletableFuture.completedFuture(Optional.of(new class_8685(new class_12079.class_12081(
                class_2960.method_60655("minecraft", "skins/" + profile.id().toString().replace("-", ""))))));
    }
}

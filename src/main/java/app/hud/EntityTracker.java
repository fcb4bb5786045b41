/*
 * Keeps snapshots of the other living players and of all entities except field_1724, both taken
 * from client.field_1687. update clears both lists first, so a null client or a missing field_1687
 * or field_1724 leaves them empty. Callers get read-only views of the live lists, so they see
 * changes after the next update or clear.
 */
package app.hud;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_742;

@Environment(EnvType.CLIENT)
public final class EntityTracker {
    private static final List<class_742> players = new ArrayList<>();
    private static final List<class_1297> entities = new ArrayList<>();
    /**
     * Created once as views rather than copies, so callers must not hold them across update
     * expecting old contents.
     */
    private static final List<class_1297> entitiesView = Collections.unmodifiableList(entities);
    private static final List<class_742> playersView = Collections.unmodifiableList(players);

    private EntityTracker() {
    }

    public static void update(class_310 client) {
        players.clear();
        entities.clear();

        if (client == null || client.field_1687 == null || client.field_1724 == null) {
            return;
        }

        for (class_742 player : client.field_1687.method_18456()) {
            if (player != client.field_1724 && player.method_5805()) {
                players.add(player);
            }
        }

        for (class_1297 entity : client.field_1687.method_18112()) {
            if (entity != client.field_1724) {
                entities.add(entity);
            }
        }
    }

    public static List<class_1297> getEntities() {
        return entitiesView;
    }

    public static List<class_742> getPlayers() {
        return playersView;
    }

    public static void clear() {
        players.clear();
        entities.clear();
    }
}

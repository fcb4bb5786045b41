/*
 * Handles the .wardrobe chat command. With no argument it schedules WardrobeModule::openWardrobe
 * through client.execute. The list, wear and off subcommands read or change the equipped cosmetics
 * through the client's Wardrobe manager and report back in chat.
 */
package app.hud;

import java.util.Locale;

public final class WardrobeCommand extends Command implements KeyListener {
    public WardrobeCommand() {
        super(new CommandInfo(".wardrobe | .wardrobe list [слот] | .wardrobe wear <id> | .wardrobe off <слот|all>", "wardrobe"));
    }

    @Override
    public void execute(String[] args) {
        Wardrobe manager = Client.instance.getWardrobeManager();
        // An empty first argument counts the same as none.
        if (args.length == 0 || args[0].isEmpty()) {
            client.execute(WardrobeModule::openWardrobe);
            return;
        }
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "list" -> {
                // When fromKey gives null, the filter is off and every slot is listed.
                CosmeticSlot filter = args.length > 1 ? CosmeticSlot.fromKey(args[1]) : null;
                for (CosmeticSlot category : CosmeticSlot.values()) {
                    if (filter != null && category != filter) {
                        continue;
                    }
                    // Each slot gives one chat line of cosmetic ids, with equipped ones in green.
                    StringBuilder line = new StringBuilder("§d").append(category.displayName).append(" §7(").append(category.key).append("): §f");
                    for (Cosmetic cosmetic : CosmeticRegistry.getByCategory(category)) {
                        boolean equipped = manager.isEquipped(cosmetic);
                        line.append(equipped ? "§a" : "§f").append(cosmetic.id).append("§7, ");
                    }
                    // Cutting four characters removes the final "§7, " separator. For a slot with
                    // no cosmetics it removes ": §f" instead, so the line ends at the closing
                    // parenthesis.
                    Chat.sendMessage(line.substring(0, Math.max(0, line.length() - 4)));
                }
            }
            case "wear" -> {
                Cosmetic cosmetic = args.length > 1 ? CosmeticRegistry.getById(args[1]) : null;
                if (cosmetic == null) {
                    Chat.sendMessage("§cНет такой вещи. Список: .wardrobe list");
                    return;
                }
                manager.equip(cosmetic);
                Chat.sendMessage("§aНадето: §f" + cosmetic.label);
            }
            case "off" -> {
                // "all" is matched case-insensitively and clears every slot before any slot key is
                // looked up.
                if (args.length > 1 && args[1].equalsIgnoreCase("all")) {
                    manager.clearEquipped();
                    Chat.sendMessage("§aВсё снято");
                    return;
                }
                CosmeticSlot category = args.length > 1 ? CosmeticSlot.fromKey(args[1]) : null;
                if (category == null) {
                    Chat.sendMessage("§cУкажите слот: wings, halo, head, cape, aura или all");
                    return;
                }
                manager.unequip(category);
                Chat.sendMessage("§aСнято: §f" + category.displayName);
            }
            // Unknown subcommands print the usage text taken from settings.
            default -> Chat.sendMessage("§cИспользование: " + settings.getDescValue());
        }
    }
}

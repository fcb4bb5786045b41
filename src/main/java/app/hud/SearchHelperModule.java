/*
 * Rewrites a bare auction search command so that it includes the name of the item held. Any other
 * command, or any command while the module is off, is returned unchanged.
 */
package app.hud;

import java.util.Locale;

import net.minecraft.class_1799;

/**
 * Dopisyvaet k /ah search nazvanie predmeta iz osnovnoy ili vtoroy ruki igroka.
 */
public final class SearchHelperModule extends ToggleModule implements ClientAccess {
	public SearchHelperModule() {
		super(new ModuleInfo(
				"SearchHelper",
				ModuleCategory.UTIL,
				"\u0414\u043e\u043f\u0438\u0441\u044b\u0432\u0430\u0435\u0442 \u043a /ah search \u043d\u0430\u0437\u0432\u0430\u043d\u0438\u0435 \u043f\u0440\u0435\u0434\u043c\u0435\u0442\u0430 \u0438\u0437 \u043e\u0441\u043d\u043e\u0432\u043d\u043e\u0439 \u0438\u043b\u0438 \u0432\u0442\u043e\u0440\u043e\u0439 \u0440\u0443\u043a\u0438."
		));
	}

	public static String rewriteSearchCommand(String fullCommand) {
		// The enabled check comes before the null check, so a disabled module passes even null
		// straight through.
		if (!SearchHelperModule.isModuleEnabled()) {
			return fullCommand;
		}

		if (fullCommand == null) {
			return null;
		}

		// Case and spacing are ignored: "  /AH   Search " matches. Only the exact two-word form
		// matches, so "/ah search sword" is not rewritten.
		String normalized = fullCommand.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
		if (!"/ah search".equals(normalized)) {
			return fullCommand;
		}

		if (client.field_1724 == null) {
			return fullCommand;
		}

		// The stack from method_6047 is used first. The one from method_6079 is used only when the
		// first tests empty via method_7960.
		class_1799 handStack = client.field_1724.method_6047();
		if (handStack.method_7960()) {
			handStack = client.field_1724.method_6079();
		}

		if (handStack.method_7960()) {
			Chat.sendMessage("SearchHelper: \u0432\u043e\u0437\u044c\u043c\u0438\u0442\u0435 \u043f\u0440\u0435\u0434\u043c\u0435\u0442 \u0432 \u0440\u0443\u043a\u0443");
			// After telling the player, an empty string is returned instead of the original
			// command.
			return "";
		}

		// Formatting is stripped from the display name before it is appended.
		String itemName = ServerMenuGuard.stripFormatting(handStack.method_7964().getString());
		if (itemName.isEmpty()) {
			Chat.sendMessage("SearchHelper: \u0443 \u043f\u0440\u0435\u0434\u043c\u0435\u0442\u0430 \u043d\u0435\u0442 \u043d\u0430\u0437\u0432\u0430\u043d\u0438\u044f");
			return "";
		}

		return "/ah search " + itemName;
	}

	private static boolean isModuleEnabled() {
		// Returns false while the client or its module manager is not yet available, so the
		// rewrite can be called at any time.
		if (Client.instance == null || Client.instance.getModuleManager() == null) {
			return false;
		}

		SearchHelperModule module = Client.instance.getModuleManager().getModule(SearchHelperModule.class);
		return module != null && module.isEnabled();
	}
}

// Stand-in for the game's class_408 (ChatScreen); not served, so written here from the mod's calls and the mixins' targets.
// Enter sends what was typed the game's way: through method_44056 to the network handler.
package net.minecraft;

public class class_408 extends class_437 {
    protected class_342 field_2382;
    private final String field_18973;

    public class_408(String text) {
        super(class_2561.method_43470("Chat screen"));
        this.field_18973 = text;
    }

    @Override
    protected void method_25426() {
        this.field_2382 = new class_342(this.field_22793, 4, this.field_22790 - 12, this.field_22789 - 4, 12, class_2561.method_43470("chat"));
        this.field_2382.method_1852(this.field_18973);
    }

    @Override
    public boolean method_25404(class_11908 input) {
        if (input.comp_4795() == 257 || input.comp_4795() == 335) {
            this.method_44056(this.field_2382.method_1882(), true);
            this.field_22787.method_1507(null);
            return true;
        }
        return super.method_25404(input) || this.field_2382.method_25404(input);
    }

    @Override
    public boolean method_25400(class_11905 input) {
        return this.field_2382.method_25400(input);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        return super.method_25402(click, doubled);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        context.method_25294(2, this.field_22790 - 14, this.field_22789 - 2, this.field_22790 - 2, 0x80000000);
        this.field_2382.method_48579(context, mouseX, mouseY, deltaTicks);
        super.method_25394(context, mouseX, mouseY, deltaTicks);
    }

    /** sendMessage: remembers the text and sends it as a chat message or, after '/', as a command. */
    public void method_44056(String chatText, boolean addToHistory) {
        chatText = chatText.trim();
        if (chatText.isEmpty()) return;
        if (addToHistory) this.field_22787.field_1705.method_1743().method_1803(chatText);
        if (chatText.startsWith("/")) this.field_22787.field_1724.field_3944.method_45730(chatText.substring(1));
        else this.field_22787.field_1724.field_3944.method_45729(chatText);
    }
}

/*
 * Hooks class_408 so that submitted text passes through the client's rewriters and command
 * manager, and so that its drawing and mouse clicks also serve the client's draggable elements and
 * ChatModule. Most hooks return early while Client.instance or the manager they need is still
 * null, and then the original behaviour is left as it was. ChatModule is looked up from the module
 * manager on every call rather than kept, so turning it on or off takes effect on the next frame
 * or click.
 */
package BelriVik.Mixins.Hooks;

import BelriVik.Mixins.Access.ChatCopyHook;

import app.hud.ChatModule;
import app.hud.Client;
import app.hud.CommandFixModule;
import app.hud.SearchHelperModule;
import app.hud.ServerMenuGuard;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_408;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_408.class)
public class ChatScreenHook
{
    /**
     * Replaces the first String argument of method_44056 before the method body reads it.
     * CommandFixModule runs first and its output is fed to SearchHelperModule, so the search
     * rewrite sees the already fixed command.
     */
    @ModifyVariable(method = "method_44056", at = @At("HEAD"), argsOnly = true, ordinal = 0, require = 1)
    private String belrivik$rewriteServerCommand(String command)
    {
        return SearchHelperModule.rewriteSearchCommand(CommandFixModule.rewriteCommand(command));
    }

    /**
     * Replaces the int at index 4 of the class_332.method_25294 call made inside method_25394. It
     * returns 0 while ChatModule is enabled; otherwise the original value passes through
     * unchanged.
     */
    @ModifyArg(method = "method_25394", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_25294(IIIII)V"), index = 4, require = 1)
    private int belrivik$hideChatInputBackground(int color)
    {
        // Before the client has a module manager there is nothing to ask, so the original value is
        // kept.
        if (Client.instance == null || Client.instance.getModuleManager() == null)
        {
            return color;
        }

        ChatModule chatModule = Client.instance.getModuleManager().getModule(ChatModule.class);
        return chatModule != null && chatModule.isEnabled() ? 0 : color;
    }

    @Inject(method = "method_44056", at = @At("HEAD"), cancellable = true, require = 1)
    public void belrivik$commands(String command, boolean addToHistory, CallbackInfo callbackInfo)
    {
        if (Client.instance == null || Client.instance.getCommandManager() == null)
        {
            return;
        }

        // Null and whitespace-only input are treated alike: both fall through to the original
        // method without being remembered or executed.
        String trimmed = command == null ? "" : command.trim();
        if (trimmed.isEmpty())
        {
            return;
        }

        // Every non-empty submission is remembered by ChatModule, whether or not the command
        // manager then handles it.
        ChatModule.remember(trimmed);

        boolean handled = Client.instance.getCommandManager().execute(trimmed);
        // When execute returns true, ServerMenuGuard is told and the original method_44056 still
        // runs. When it returns false, the original is cancelled below.
        if (handled)
        {
            ServerMenuGuard.onCommandSent(trimmed);
        }

        if (!handled)
        {
            class_310 client = class_310.method_1551();
            // History is written only when the caller passed addToHistory and field_1705 exists,
            // and it is the trimmed text that is stored, not the raw argument.
            if (addToHistory && client != null && client.field_1705 != null)
            {
                client.field_1705.method_1743().method_1803(trimmed);
            }

            callbackInfo.cancel();
        }
    }

    @Inject(method = "method_25394", at = @At("HEAD"))
    public void render(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo callbackInfo)
    {
        if (Client.instance == null || Client.instance.getDraggableManager() == null)
        {
            return;
        }

        // Runs at the head of method_25394, so the draggable elements are drawn before the
        // original screen content, which is painted over them.
        Client.instance.getDraggableManager().render(mouseX, mouseY, context);
    }

    @Inject(method = "method_25402", at = @At("HEAD"), cancellable = true)
    public void mouseClicked(class_11909 click, boolean doubled, CallbackInfoReturnable<Boolean> callbackInfoReturnable)
    {
        double mouseX = click.comp_4798();
        double mouseY = click.comp_4799();
        int button = click.method_74245();

        // Non-left buttons are forwarded to the draggable manager and left clicks skip it. A
        // forwarded click still goes on to the copy check below.
        if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT)
        {
            if (Client.instance == null || Client.instance.getDraggableManager() == null)
            {
                return;
            }
            Client.instance.getDraggableManager().mouseClicked(button, mouseX, mouseY);
        }

        ChatModule chatModule = Client.instance == null
                || Client.instance.getModuleManager() == null
                ? null
                : Client.instance.getModuleManager().getModule(ChatModule.class);

        // Copying happens only when ChatModule exists, is enabled and reports this button as its
        // copy button; in every other case the click goes on untouched.
        if (chatModule == null || !chatModule.isEnabled() || !chatModule.isCopyButtonPressed(button))
        {
            return;
        }

        class_310 client = class_310.method_1551();
        if (client == null || client.field_1705 == null)
        {
            return;
        }

        // The copy is tried only if the object from method_1743 implements ChatCopyHook. When a
        // line is copied, setting the result to true cancels the original method_25402.
        if (client.field_1705.method_1743() instanceof ChatCopyHook hook && hook.belrivik$copyLineAt(mouseX, mouseY))
        {
            callbackInfoReturnable.setReturnValue(true);
        }
    }
}

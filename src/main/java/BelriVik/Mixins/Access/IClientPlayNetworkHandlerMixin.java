package BelriVik.Mixins.Access;

/** Implemented on the network handler by ClientPlayNetworkHandlerHook: sends a chat message without the command manager. */
public interface IClientPlayNetworkHandlerMixin {
    void sendMessageToServer(String message);
}

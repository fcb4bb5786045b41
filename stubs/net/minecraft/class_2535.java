// Stand-in for the game's class_2535 (ClientConnection); not served, so written here from the mixins' targets. There is no
// server: each packet sent is kept in `sent` and printed.
package net.minecraft;

import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import java.util.ArrayList;
import java.util.List;

public class class_2535 {
    /** Stand-in: every packet sent, in order. */
    public final List<class_2596<?>> sent = new ArrayList<>();
    /** Stand-in: every packet received, in order. */
    public final List<class_2596<?>> received = new ArrayList<>();

    /** channelRead0: a packet arrives from the server. */
    protected void method_10770(ChannelHandlerContext context, class_2596<?> packet) {
        this.received.add(packet);
    }

    /** Stand-in: delivers a packet as if the server sent it. */
    public void receive(class_2596<?> packet) {
        this.method_10770(null, packet);
    }

    public void method_10743(class_2596<?> packet) {
        this.method_52906(packet, null, true);
    }

    /** send */
    public void method_52906(class_2596<?> packet, ChannelFutureListener listener, boolean flush) {
        this.sent.add(packet);
        System.out.println("[sent] " + packet);
    }
}

// Stand-in for the game's class_8657 (the chat's sent-message history, an array deque of strings); not served, so written here from PasswordPersistenceHook's target.
package net.minecraft;

public class class_8657 extends java.util.ArrayList<String> {
    /** addLast */
    public void method_52697(String value) {
        this.add(value);
    }
}

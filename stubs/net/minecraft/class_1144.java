// Stand-in for the game's class_1144 (SoundManager); not served, so written here from the mixins' targets. Keeps the sounds played.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1144 {
    public final List<class_1113> played = new ArrayList<>();

    /** play */
    public class_1140.class_11518 method_4873(class_1113 sound) {
        this.played.add(sound);
        return class_1140.class_11518.field_60954;
    }

    /** play after a delay */
    public void method_4872(class_1113 sound, int delay) {
        this.played.add(sound);
    }
}

/*
 * Detects whether the module list and its settings differ from the previous call. It serialises
 * them into two reusable buffers, one of objects and one of ints, and compares each slot with what
 * the previous call left there. updateAndCompare rewinds both cursors and writes a fixed sequence
 * per module and per setting; any differing slot or total count clears the unchanged flag. A true
 * result also needs setPendingJson to have received, since the last call, the same JsonObject
 * instance that is passed in.
 */
package app.hud;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Writes module settings to a compact buffer and reports whether anything changed since the previous call.
 */
@Environment(EnvType.CLIENT)
public final class DeltaWriter {
    /**
     * Consumed by the next updateAndCompare, which always clears it.
     */
    private JsonObject pendingJson;
    private Object[] objectBuffer;
    private int[] intBuffer;
    private int objectIndex;
    private int intIndex;
    private int lastObjectCount;
    private int lastIntCount;
    /**
     * Set to true at the start of each pass; any write that stores a new value clears it.
     */
    private boolean unchanged;

    public DeltaWriter() {
        this.objectBuffer = new Object[256];
        this.intBuffer = new int[256];
    }

    private void writeBoolean(boolean value) {
        writeInt(value ? 1 : 0);
    }

    private void writeValue(Setting<?> setting) {
        if (setting instanceof BooleanSetting booleanSetting) {
            writeBoolean(booleanSetting.isToggled());
        } else if (setting instanceof FloatSetting floatSetting) {
            // Raw bits compare floats exactly, so 0.0 and -0.0 count as different values.
            writeInt(Float.floatToRawIntBits(floatSetting.getFloatValue()));
        } else if (setting instanceof SelectorWidget modeSetting) {
            writeString(modeSetting.getValue());
        } else if (setting instanceof IntSetting intSetting) {
            writeInt(intSetting.getIntValue());
        } else if (setting instanceof TextSetting textSetting) {
            // When hidden, only the flag is written, so text edits alone leave the record
            // unchanged.
            boolean hidden = textSetting.isHidden();
            writeBoolean(hidden);
            if (!hidden) {
                writeString(textSetting.getText());
            }
        } else if (setting instanceof WordList stringListSetting) {
            List<String> words = stringListSetting.getWords();
            int size = words.size();
            writeInt(size);
            for (int i = 0; i < size; i++) {
                writeString(words.get(i));
            }
        } else if (setting instanceof ColorSetting colorSetting) {
            Color color = colorSetting.getColor();
            // Only RGB is packed, so alpha changes do not register; red 255, green 128, blue 0
            // gives 0xFF8000.
            int packed = (color.getRed() << 16) | (color.getGreen() << 8) | color.getBlue();
            writeInt(packed);
        } else if (setting instanceof BooleanGroupSetting groupSetting) {
            List<BooleanSetting> settings = groupSetting.getSettings();
            int size = settings.size();
            writeInt(size);
            for (int i = 0; i < size; i++) {
                BooleanSetting option = settings.get(i);
                // Options are stored by reference, so replacing an option object counts as a
                // change even if its state is the same.
                writeObject(option);
                writeObject(option.getDisplayName());
                writeBoolean(option.isToggled());
            }
        }
    }

    public void setPendingJson(JsonObject json) {
        this.pendingJson = json;
    }

    /**
     * Returns true only when every written slot and both counts match the previous pass and json
     * is the same instance given to setPendingJson since the last call. The first call always
     * returns false, because the stored counts start at zero while each pass writes at least two
     * ints.
     */
    public boolean updateAndCompare(List<Module> modules, int layoutVersion, JsonObject json) {
        JsonObject json2 = this.pendingJson;
        this.pendingJson = null;
        this.unchanged = true;
        this.objectIndex = 0;
        this.intIndex = 0;
        writeInt(layoutVersion);
        int moduleCount = modules.size();
        writeInt(moduleCount);
        for (int m = 0; m < moduleCount; m++) {
            Module module = modules.get(m);
            writeObject(module);
            writeObject(module.getInfo().getName());
            // The recorded enabled flag also counts forced and toggle-all states, and is always
            // false for ClickGuiModule.
            boolean enabled = module.isEnabled() || ModuleOverrides.isForcedEnabled(module) || ToggleAllCommand.isToggled(module);
            writeBoolean(enabled && !(module instanceof ClickGuiModule));
            writeInt(module.getKey());
            writeBoolean(module.isListening());
            List<Setting> settings = module.getSettings();
            int settingCount = settings.size();
            writeInt(settingCount);
            for (int s = 0; s < settingCount; s++) {
                Setting<?> setting = settings.get(s);
                writeObject(setting);
                // A null setting stores only the null reference, with no name or value slots,
                // which shifts the positions of later slots.
                if (setting != null) {
                    writeObject(setting.getDisplayName());
                    writeValue(setting);
                }
            }
        }
        // Slot comparisons only cover the current length, so a shorter pass is caught here by the
        // counts.
        if (this.objectIndex != this.lastObjectCount || this.intIndex != this.lastIntCount) {
            this.unchanged = false;
        }
        this.lastObjectCount = this.objectIndex;
        this.lastIntCount = this.intIndex;
        return this.unchanged && json2 != null && json2 == json;
    }

    private void writeInt(int value) {
        // Grows the buffer by doubling when full; slots beyond the previous pass hold stale or
        // zero values, which the count check in updateAndCompare still catches.
        if (this.intIndex == this.intBuffer.length) {
            this.intBuffer = Arrays.copyOf(this.intBuffer, this.intIndex * 2);
        }
        if (this.intBuffer[this.intIndex] != value) {
            this.intBuffer[this.intIndex] = value;
            this.unchanged = false;
        }
        this.intIndex++;
    }

    private void writeString(String value) {
        if (this.objectIndex == this.objectBuffer.length) {
            this.objectBuffer = Arrays.copyOf(this.objectBuffer, this.objectIndex * 2);
        }
        Object current = this.objectBuffer[this.objectIndex];
        // Strings compare by content, so a new String with equal text counts as unchanged, and
        // null matches only null.
        if (current != value && (value == null || !value.equals(current))) {
            this.objectBuffer[this.objectIndex] = value;
            this.unchanged = false;
        }
        this.objectIndex++;
    }

    private void writeObject(Object value) {
        if (this.objectIndex == this.objectBuffer.length) {
            this.objectBuffer = Arrays.copyOf(this.objectBuffer, this.objectIndex * 2);
        }
        // Other objects compare by identity, not by equals.
        if (this.objectBuffer[this.objectIndex] != value) {
            this.objectBuffer[this.objectIndex] = value;
            this.unchanged = false;
        }
        this.objectIndex++;
    }
}

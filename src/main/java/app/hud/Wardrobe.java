/*
 * Keeps which cosmetic is equipped in each slot and the Options for each cosmetic. Public
 * accessors call ensureLoaded first, so the file is read once on first use. Mutators end in
 * notifyChanged, which increments revision, rebuilds look, writes the file through
 * FileIO.writeAtomically and runs listeners in registration order. load replaces all state from a
 * given JSON object, and toJson produces the shape readJson accepts.
 */
package app.hud;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

/**
 * Equipped cosmetic per slot plus per-cosmetic options, persisted as BelriVik/wardrobe.json
 * under field_1697. look is rebuilt after every change, and volatile makes the newest set visible
 * to other threads.
 */
@Environment(value=EnvType.CLIENT)
public final class Wardrobe {

	/**
	 * Written by toJson but never read back by readJson.
	 */
	private static final int VERSION = 1;
	private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();
	
    /**
     * Set before the file is read, so a failed or missing read is not retried.
     */
    private boolean loaded;	
    /**
     * Holds one cosmetic id per slot; equipping another in the same slot replaces it.
     */
    private final Map<CosmeticSlot, String> equippedBySlot = new EnumMap<>(CosmeticSlot.class);	
    /**
     * Keyed by cosmetic id. Entries stay after unequipping, so options survive a re-equip.
     */
    private final Map<String, Options> itemOptions = new HashMap<>();
    /**
     * Lets the listener loops iterate while another thread adds a listener.
     */
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
	
    private volatile CosmeticSet look = CosmeticSet.EMPTY;
    
	/**
	 * For example, clamp(2.5f, 0.5f, 1.6f) gives 1.6f and clamp(0.2f, 0.5f, 1.6f) gives 0.5f.
	 */
	private static float clamp(float value, float min, float max) {
		return value < min ? min : Math.min(value, max);
	}
    
    public final void addListener(Runnable r) { listeners.add(r); }
    
    /**
     * Runs the full change path, including a revision bump and a save, without changing any state.
     */
    public final void refresh() { notifyChanged(); }
    
    public final CosmeticSet getLook() { ensureLoaded(); return look; }

    private void readJson(JsonObject root) {
        // An equipped entry is kept only when its slot key is known, the id is registered and the
        // cosmetic's capeType matches that slot. A non-string value throws, and both callers then
        // clear all state.
        if (root.has("equipped") && root.get("equipped").isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("equipped").entrySet()) {
                CosmeticSlot slot = CosmeticSlot.fromKey(entry.getKey());
                Cosmetic cosmetic = CosmeticRegistry.getById(entry.getValue().getAsString());
                if (slot != null && cosmetic != null && cosmetic.capeType == slot) {
                    equippedBySlot.put(slot, cosmetic.id);
                }
            }
        }
         if (root.has("items") && root.get("items").isJsonObject()) {
             for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("items").entrySet()) {
                 if (!e.getValue().isJsonObject()) continue;
                 // Options for ids missing from CosmeticRegistry are dropped.
                 if (CosmeticRegistry.getById(e.getKey()) == null) continue;  
                 JsonObject json = e.getValue().getAsJsonObject();
                 Options options = new Options();
                 if (json.has("tint"))  options.tint  = CosmeticEntry.Tint.fromId(json.get("tint").getAsString());
                 if (json.has("color")) options.color = parseColor(json.get("color").getAsString(), options.color);
                 if (json.has("scale")) options.scale = clamp(json.get("scale").getAsFloat(), 0.5f, 1.6f);
                 if (json.has("glow"))  options.glow  = clamp(json.get("glow").getAsFloat(), 0f, 2f);
                 itemOptions.put(e.getKey(), options);
             }
         }
    }
	
    private synchronized void ensureLoaded() {
    	if (loaded) return;
        loaded = true;
        Path file = class_310.method_1551().field_1697.toPath().resolve("BelriVik").resolve("wardrobe.json");
		// With no file, look stays CosmeticSet.EMPTY, since this return skips rebuildLook.
		if (!Files.exists(file)) return;
		try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			JsonElement el = JsonParser.parseReader(r);
			if (el.isJsonObject()) readJson(el.getAsJsonObject());
		} catch (Exception e) {
            // Clearing both maps keeps a half-read file from leaving partial state.
            equippedBySlot.clear();
            itemOptions.clear();
		}
		// No save here, so loading never rewrites the file.
		rebuildLook();
    }
    
    private static int parseColor(String text, int fallback) {
        try {
            // Strips an optional '#' and keeps the low 24 bits. "#FF8800" gives 0xFF8800, while
            // "zz", "#" or more than 16 digits give the fallback.
            return (int) Long.parseLong(text.startsWith("#") ? text.substring(1) : text, 16) & 0xFFFFFF;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
    
    /**
     * Increments once per notifyChanged, so comparing two readings shows whether a change
     * happened.
     */
    private int revision;
    
    public final synchronized int getRevision() {
		ensureLoaded();
		return revision;
	}
    
    private void notifyChanged() {
        revision++;
        rebuildLook();
        save();
        for (Runnable listener : listeners) {
            listener.run();
        }
    }

    /**
     * Neither bumps revision nor saves. Changes made to an Options object from getOptions are
     * picked up here but reach the file only on a later notifyChanged.
     */
    public final void rebuildAndNotify() {
        rebuildLook();
        for (Runnable listener : listeners) {
            listener.run();
        }
    }
    
    /**
     * Returns false for null and compares only the id held in the cosmetic's own slot.
     */
    public final boolean isEquipped(Cosmetic cosmetic) { 
    	ensureLoaded(); 
    	return cosmetic != null && cosmetic.id.equals(equippedBySlot.get(cosmetic.capeType)); 
    }

    public final Cosmetic getEquipped(CosmeticSlot slot) { 
    	ensureLoaded(); 
    	return CosmeticRegistry.getById(equippedBySlot.get(slot)); 
    }
    
    /**
     * Notifies even when the cosmetic is already equipped. Options are created so the save writes
     * them.
     */
    public final void equip(Cosmetic cosmetic) { 
        ensureLoaded(); 
        if (cosmetic == null) return; 
        equippedBySlot.put(cosmetic.capeType, cosmetic.id); 
        itemOptions.computeIfAbsent(cosmetic.id, k -> new Options()); 
        notifyChanged(); 
    }

    public final void unequip(CosmeticSlot slot) { 
    	ensureLoaded(); 
    	// Notifies only when the slot held something; the cosmetic's options are kept.
    	if (equippedBySlot.remove(slot) != null) notifyChanged(); 
    }

    /**
     * A null argument does nothing: isEquipped returns false and equip returns early.
     */
    public final void toggle(Cosmetic c) { 
    	if (isEquipped(c))
        	unequip(c.capeType); 
    	else
    		equip(c); 
    }



    public final void clearEquipped() { 
    	ensureLoaded(); 
    	equippedBySlot.clear(); 
    	// Notifies even when nothing was equipped; options are kept.
    	notifyChanged(); 
    }
    
    /**
     * Fields are public and stored unclamped; rebuildLook clamps scale and glow when it builds
     * each entry.
     */
    public static final class Options {
        public CosmeticEntry.Tint tint = CosmeticEntry.Tint.OWN;
        public int   color = 0xFFFFFF;
        public float scale = 1.0f;
        public float glow  = 1.0f;
        public Options copy() { Options o = new Options(); o.tint = tint; o.color = color; o.scale = scale; o.glow = glow; return o; }
    }
    
    /**
     * Returns the stored object, creating defaults on first request, so edits to it change the
     * state directly.
     */
    public final Options getOptions(Cosmetic cosmetic) { ensureLoaded(); return itemOptions.computeIfAbsent(cosmetic.id, k -> new Options()); }

    
    private void rebuildLook() {
        List<CosmeticEntry> entries = new ArrayList<>();
        for (Map.Entry<CosmeticSlot, String> e : equippedBySlot.entrySet()) {
            Cosmetic cosmetic = CosmeticRegistry.getById(e.getValue());
            // Skips ids that no longer resolve or whose slot no longer matches. EnumMap iteration
            // gives slot declaration order.
            if (cosmetic == null || cosmetic.capeType != e.getKey()) continue;
            Options options = itemOptions.computeIfAbsent(cosmetic.id, k -> new Options());
            entries.add(new CosmeticEntry(cosmetic, options.tint, options.color, clamp(options.scale, 0.5f, 1.6f), clamp(options.glow, 0f, 2f)));
        }
        look = new CosmeticSet(entries);
    }

    /**
     * Write errors are swallowed, and the state remains only in memory.
     */
    private synchronized void save() {
        try {
            Path directory = class_310.method_1551().field_1697.toPath().resolve("BelriVik");
            Path wardrobeFile = directory.resolve("wardrobe.json");
            byte[] bytes = gson.toJson(toJson()).getBytes(StandardCharsets.UTF_8);
            FileIO.writeAtomically(wardrobeFile, bytes);
        } catch (IOException ignored) {
        }
    }

    public final synchronized void load(JsonObject root) {
        if (root == null) return;
        // Marking loaded first stops a later ensureLoaded from reading the file over this state.
        // The notifyChanged at the end then saves it.
        loaded = true;
        equippedBySlot.clear();
        itemOptions.clear();
        try {
        	readJson(root);
        } catch (Exception e) {
    		equippedBySlot.clear();
    		itemOptions.clear();
        }
        notifyChanged();
    }

    public final synchronized JsonObject toJson() {
        ensureLoaded();
        JsonObject root = new JsonObject();
        root.addProperty("version", VERSION);
        JsonObject equipped = new JsonObject();
        for (Map.Entry<CosmeticSlot, String> e : equippedBySlot.entrySet())
            equipped.addProperty(e.getKey().key, e.getValue());
        root.add("equipped", equipped);
        JsonObject items = new JsonObject();
        for (Map.Entry<String, Options> e : itemOptions.entrySet()) {
            Options options = e.getValue();
            JsonObject item = new JsonObject();
            item.addProperty("tint",  options.tint.id);
            // Writes six upper-case hex digits, for example 0xFF8800 becomes "#FF8800", which
            // parseColor reads back.
            item.addProperty("color", String.format("#%06X", options.color & 0xFFFFFF));
            item.addProperty("scale", options.scale);
            item.addProperty("glow",  options.glow);
            items.add(e.getKey(), item);
        }
        root.add("items", items);
        return root;
    }
}

/*
 * Loads and saves client settings as JSON files: module states and settings go into named profile
 * files, and widget positions, the theme color, nicknames and friends each get their own file.
 * start() loads everything once, applies one-time and always-on module defaults, and records the
 * trees it takes as the on-disk baseline. After that, tick() rebuilds the trees every two seconds
 * and queues writes only for those that differ from their baseline. Every write goes through
 * DiskQueue, which runs async jobs on one daemon thread and gives each path a lock and a version
 * counter, so an older tree never overwrites a newer one. Async results come back as Settled
 * records and are applied to each AutoFile on the next tick, where a failed write starts an
 * exponential backoff. flushWrites() shuts the writer down, and async writes issued after it
 * complete as DROPPED.
 */
package app.hud;

import BelriVik.Mixins.Access.IMinecraftClientMixin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_320;

/**
 * The writer thread only touches DiskQueue state and settledQueue. AutoFile state changes only
 * through this object's own methods, and write results are applied in flushSettled.
 */
@Environment(EnvType.CLIENT)
public final class ConfigManager {
   /**
    * dataDir and configDir resolve to the same configs folder, so per-module files, the shared
    * data files and named profiles sit side by side. listConfigs filters out the ones that are not
    * profiles by reserved name and by content.
    */
   private final Path dataDir;
   private final Path configDir;
   /**
    * Tracks the last tree of default.json taken to be on disk; tick compares against it to decide
    * whether to queue a write.
    */
   private final AutoFile defaultFile;
   private final AutoFile draggablesFile;
   private final AutoFile themeFile;
   private final AutoFile friendsFile;
   /**
    * Shared by every write in this class, blocking or async, so per-path locking and versioning
    * cover all of them.
    */
   private final DiskQueue diskQueue = new DiskQueue();
   private static final long FLUSH_TIMEOUT_MS = 2000L;
   /**
    * Output is pretty-printed; toBytes encodes the text as UTF-8 before it is written.
    */
   private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
   public static final String DEFAULT_NAME = "default";
   private final ModuleManager moduleManager;
   private final WidgetManager draggableManager;
   private final ThemeManager themeManager;
   public static final String WARDROBE_KEY = "$wardrobe";
   /**
    * applyDefaultsOnce uses the same number 4 as a literal when it reads and writes defaults.txt.
    */
   private static final int DEFAULTS_VERSION = 4;
   private static final long WRITE_TIMEOUT_MS = 500L;
   private static final long MAX_BACKOFF_MS = 60000L;
   /**
    * Switched on by applyEnabledDefaults at every start, after the saved config has been applied.
    */
   private static final String[] ALWAYS_ENABLED = new String[]{"DiscordRPC"};
   /**
    * Applied by applyDefaultsOnce only while defaults.txt records a version below 4; names are
    * matched case-insensitively.
    */
   private static final String[] ENABLED_BY_DEFAULT = new String[]{"DiscordRPC", "Waypoints", "Cosmetics", "Optimization"};
   private static final Map<String, String> ALIASES = Map.of("FreeLook", "FreeCam");
   /**
    * Maps an old module name found in a saved tree to the current module that should receive its
    * data; see applyLegacyModules.
    */
   private static final Map<String, String> LEGACY_ALIASES = Map.of("PerformanceMode", "Optimization");
   private static final long SAVE_INTERVAL_MS = 2000L;
   /**
    * Set at the top of start() so a second call does nothing; tick() does nothing until it is
    * true.
    */
   private boolean loaded;
   /**
    * Time of the last autosave pass. snapshotFiles sets it, so the first tick pass comes two
    * seconds after loading.
    */
   private long lastSaveMs;
   /**
    * isReservedName checks these after trimming and ignoring case. Such names can't be listed or
    * deleted as profiles, and default is the only one that can be saved.
    */
   public static final Set<String> RESERVED_NAMES = Set.of("default", "defaults", "theme", "draggables", "friends", "nicknames", "autoreg");
   private final DeltaWriter moduleSyncState = new DeltaWriter();
   /**
    * Write outcomes arrive here from the writer thread and are applied to their AutoFile in
    * flushSettled, so AutoFile updates happen on the thread that calls tick().
    */
   private final ConcurrentLinkedQueue<ConfigManager.Settled> settledQueue = new ConcurrentLinkedQueue();

   /**
    * resolveDataDir creates the directories right away; nothing is read until start().
    */
   public ConfigManager(ModuleManager moduleManager, WidgetManager draggableManager, ThemeManager themeManager) {
      this.moduleManager = moduleManager;
      this.dataDir = this.resolveDataDir("configs");
      this.configDir = this.resolveDataDir("configs");
      this.draggableManager = draggableManager;
      this.themeManager = themeManager;
      this.defaultFile = new ConfigManager.AutoFile(this.configDir.resolve("default.json"));
      this.draggablesFile = new ConfigManager.AutoFile(this.dataDir.resolve("draggables.json"));
      this.themeFile = new ConfigManager.AutoFile(this.dataDir.resolve("theme.json"));
      this.friendsFile = new ConfigManager.AutoFile(this.dataDir.resolve("friends.json"));
   }

   /**
    * Runs once. It loads default.json into the modules, applies defaults, then loads widgets,
    * theme, nicknames and friends in that order. An exception in any step skips all the load steps
    * after it.
    */
   public final void start() {
      if (!this.loaded) {
         this.loaded = true;
         boolean changed = false;

         try {
            this.loadConfig("default");
            // applyDefaultsOnce runs after loadConfig, so its enabling overrides a saved disabled
            // state, and it does so only once per defaults version.
            changed = this.applyDefaultsOnce();
            // The |= keeps a change reported by either step; applyEnabledDefaults runs on every
            // start.
            changed |= this.applyEnabledDefaults();
            this.loadDraggables();
            this.loadTheme();
            this.loadNicknames();
            this.loadFriends();
         } catch (Exception e) {
         }

         // When the defaults changed a module, defaultFile keeps its previous tree (null on a
         // first start) instead of one built from the changed modules.
         this.snapshotFiles(!changed);
         // A first run has no default.json. It is written here with a blocking write, which also
         // sets defaultFile's tree.
         if (!Files.exists(this.configDir.resolve("default.json"))) {
            this.saveConfigNamed("default");
         }

         class_310 mc = class_310.method_1551();
         // If field_1755 holds the object returned by Client.instance.getGui(), that GUI is
         // closed: ClickGuiModule is disabled silently, or method_1507(null) is called when that
         // module is absent.
         if (mc.field_1755 == Client.instance.getGui()) {
            ClickGuiModule gui = (ClickGuiModule)Client.instance.getModuleManager().getModule(ClickGuiModule.class);
            if (gui != null) {
               gui.setEnabledSilently(false);
            } else {
               mc.method_1507(null);
            }
         }
      }
   }

   /**
    * Reads each module's own <name>.json file, the per-module format written by saveModule;
    * modules without a file keep their state.
    */
   public final void loadModules() {
      Iterator it = this.moduleManager.getModules().iterator();

      while(it.hasNext()) {
         Module module = (Module)it.next();
         this.loadModule(module);
      }
   }

   public final void loadModule(Module module) {
      String folderName = module.getInfo().getName();
      // Example of sanitizeName: a module named Auto Sprint maps to Auto_Sprint.json.
      Path path = this.dataDir.resolve(sanitizeName(folderName) + ".json");
      if (Files.exists(path)) {
         try {
            InputStreamReader reader = new InputStreamReader(Files.newInputStream(path), StandardCharsets.UTF_8);

            try {
               this.applyModule(module, JsonParser.parseReader(reader).getAsJsonObject());
            } catch (Throwable t) {
               // The reader is closed on both paths. A close failure during an error is attached
               // as suppressed, and the error then reaches the outer catch, which swallows it.
               try {
                  reader.close();
               } catch (Throwable suppressed) {
                  t.addSuppressed(suppressed);
               }

               throw t;
            }

            reader.close();
         } catch (Exception e) {
         }

      }
   }

   /**
    * The name is sanitized first, so my cfg! is saved as my_cfg_.json. A name that sanitizes to a
    * reserved name other than default is refused, and so is an empty result, because
    * isReservedName treats empty as reserved.
    */
   public final ConfigManager.SaveResult saveConfigNamed(String name) {
      name = sanitizeName(name);
      if (isReservedName(name) && !"default".equals(name)) {
         return ConfigManager.SaveResult.RESERVED_NAME;
      } else {
         JsonObject tree = this.buildFullTree();
         // Blocking write that waits up to 500 ms for the path lock; BUSY, STALE and FAILED all
         // come back as FAILED here.
         if (!writeTree(this.configDir.resolve(name + ".json"), tree)) {
            return ConfigManager.SaveResult.FAILED;
         } else {
            // Saving as default also replaces the tracked tree, so the next tick pass sees no
            // difference and any backoff is cleared.
            if ("default".equals(name)) {
               this.defaultFile.setTree(tree);
            }

            return ConfigManager.SaveResult.SAVED;
         }
      }
   }

   /**
    * Serialization happens inside DiskQueue.write once the path lock is held, so a stale version
    * costs no encoding. Only WRITTEN counts as success.
    */
   private boolean writeTree(Path target, JsonObject tree) {
      DiskQueue.Outcome outcome = this.diskQueue.writeBlocking(target, () -> {
         return toBytes(tree);
      }, 500L);
      return outcome == DiskQueue.Outcome.WRITTEN;
   }

   /**
    * Returns true only when the file exists and parses. A missing file or any exception returns
    * false, and modules keep whatever had been applied before the failure.
    */
   public final boolean loadConfig(String name) {
      // Notifications are unsuppressed while loading and suppressed again before each return.
      Client.instance.getNotifyManager().setSuppressed(false);
      Path path = this.resolveConfigPath(name);
      // ToggleAllCommand state is reset only when there is a file to load.
      if (Files.exists(path)) {
         ToggleAllCommand.reset();
      }

      if (!Files.exists(path)) {
         Client.instance.getNotifyManager().setSuppressed(true);
         return false;
      } else {
         try {
            InputStreamReader reader = new InputStreamReader(Files.newInputStream(path), StandardCharsets.UTF_8);

            try {
               // A root that is not a JSON object throws and ends up in the catch below.
               JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
               Iterator it = this.moduleManager.getModules().iterator();

               while(it.hasNext()) {
                  Module module = (Module)it.next();
                  String moduleName = module.getInfo().getName();
                  // The module's own name is tried first. A module named FreeLook falls
                  // back to a "FreeCam" entry.
                  String key = root.has(moduleName) ? moduleName : (String)ALIASES.get(moduleName);
                  // Modules whose name and alias are both absent from the file are left untouched
                  // rather than disabled.
                  if (key != null && root.has(key)) {
                     JsonObject moduleObj = root.getAsJsonObject(key);
                     this.applyModule(module, moduleObj);
                  }
               }

               // Legacy entries are applied after the regular ones and only fill gaps; see
               // applyLegacyModules.
               this.applyLegacyModules(root);
               Wardrobe wardrobe = getWardrobe();
               // The wardrobe section is optional and is ignored when it is not a JSON object.
               if (wardrobe != null && root.has("$wardrobe") && root.get("$wardrobe").isJsonObject()) {
                  wardrobe.load(root.getAsJsonObject("$wardrobe"));
               }
            } catch (Throwable t) {
               try {
                  reader.close();
               } catch (Throwable suppressed) {
                  t.addSuppressed(suppressed);
               }

               throw t;
            }

            reader.close();
            Client.instance.getNotifyManager().setSuppressed(true);
            return true;
         } catch (Exception e) {
            Client.instance.getNotifyManager().setSuppressed(true);
            return false;
         }
      }
   }

   // Carries settings of renamed modules over to their new name
   private void applyLegacyModules(JsonObject root) {
      // For each old name stored as an object, the module whose current name equals the mapped
      // value is looked up by exact, case-sensitive match.
      Iterator entries = LEGACY_ALIASES.entrySet().iterator();

      while(entries.hasNext()) {
         Map.Entry e = (Map.Entry)entries.next();
         if (root.has((String)e.getKey()) && root.get((String)e.getKey()).isJsonObject()) {
            JsonObject obj = root.getAsJsonObject((String)e.getKey());
            Module m = null;
            Iterator candidates = this.moduleManager.getModules().iterator();

            while(candidates.hasNext()) {
               Module cand = (Module)candidates.next();
               if (cand.getInfo().getName().equals(e.getValue())) {
                  m = cand;
                  break;
               }
            }

            if (m != null) {
               if (obj.has("settings") && obj.get("settings").isJsonObject()) {
                  JsonObject saved = obj.getAsJsonObject("settings");
                  Iterator settings = m.getSettings().iterator();

                  while(settings.hasNext()) {
                     Setting<?> st = (Setting)settings.next();
                     String sk = findSettingKey(saved, st);
                     if (sk != null) {
                        this.applySetting(st, saved.get(sk));
                     }
                  }
               }

               // A saved bind applies only when the module has none (key 0 or less) and the saved
               // key is positive, so a key already set under the new name is kept.
               if (m.getKey() <= 0 && obj.has("bind")) {
                  int k = obj.get("bind").getAsInt();
                  if (k > 0) {
                     m.setKey(k);
                     if (obj.has("binded")) {
                        m.setListening(obj.get("binded").getAsBoolean());
                     }
                  }
               }

               // Legacy data can enable a module but never disables one.
               if (!m.isEnabled() && obj.has("enabled") && obj.get("enabled").getAsBoolean()) {
                  m.setEnabledSilently(true);
               }
            }
         }
      }
   }

   /**
    * Order matters: the module is disabled first, its settings are applied, and only then is it
    * enabled again, so enabling sees the loaded settings. A missing enabled flag means disabled,
    * and ClickGuiModule is never switched on or off here.
    */
   private void applyModule(Module module, JsonObject moduleObj) {
      if (moduleObj.has("bind")) {
         // getAsInt throws on a value that is not a number. applyModule has no catch, so in
         // loadConfig this aborts the loop for all remaining modules.
         module.setKey(moduleObj.get("bind").getAsInt());
      }

      if (moduleObj.has("binded")) {
         module.setListening(moduleObj.get("binded").getAsBoolean());
      }

      boolean enabled = moduleObj.has("enabled") && moduleObj.get("enabled").getAsBoolean();
      boolean isClickGui = module instanceof ClickGuiModule;
      if (!isClickGui && module.isEnabled()) {
         module.setEnabledSilently(false);
      }

      if (moduleObj.has("settings")) {
         JsonObject settingsObj = moduleObj.getAsJsonObject("settings");
         Iterator it = module.getSettings().iterator();

         while(it.hasNext()) {
            Setting<?> setting = (Setting)it.next();
            String key = findSettingKey(settingsObj, setting);
            if (key != null) {
               this.applySetting(setting, settingsObj.get(key));
            }
         }
      }

      if (enabled && !isClickGui) {
         module.setEnabledSilently(true);
      }

   }

   /**
    * Records the current trees as the on-disk baseline without writing anything. A
    * RuntimeException leaves the later snapshots and lastSaveMs unset.
    */
   private void snapshotFiles(boolean includeDefault) {
      try {
         if (includeDefault) {
            this.defaultFile.tree = this.buildFullTree();
         }

         this.draggablesFile.tree = this.buildDraggablesTree();
         this.themeFile.tree = this.buildThemeTree();
         this.friendsFile.tree = this.buildFriendsTree();
         this.lastSaveMs = System.currentTimeMillis();
      } catch (RuntimeException e) {
      }

   }

   // defaults.txt holds the defaults version already applied, so each version is applied once
   private boolean applyDefaultsOnce() {
      Path trackFile = this.configDir.resolve("defaults.txt");
      int version = 0;
      if (Files.exists(trackFile)) {
         try {
            // Unreadable or non-numeric content counts as version 0, so the defaults are applied
            // again.
            version = Integer.parseInt(Files.readString(trackFile, StandardCharsets.UTF_8).trim());
         } catch (Exception e) {
            version = 0;
         }
      }

      // Example: a file holding 3 applies the defaults and is rewritten as 4; a file holding 4 or
      // more skips them.
      if (version >= 4) {
         return false;
      } else {
         boolean changed = false;
         String[] keys = ENABLED_BY_DEFAULT;
         int count = keys.length;

         for(int i = 0; i < count; ++i) {
            String key = keys[i];
            Iterator it = this.moduleManager.getModules().iterator();

            while(it.hasNext()) {
               Module module = (Module)it.next();
               if (module.getInfo().getName().equalsIgnoreCase(key) && !module.isEnabled()) {
                  module.setEnabledSilently(true);
                  changed = true;
               }
            }
         }

         // A failed write is ignored, so the defaults would be applied again on the next start.
         try {
            Files.createDirectories(this.configDir);
            Files.writeString(trackFile, Integer.toString(4), StandardCharsets.UTF_8);
         } catch (IOException e) {
         }

         return changed;
      }
   }

   /**
    * Unlike applyDefaultsOnce, this runs on every start with no tracking file and overrides a
    * saved disabled state.
    */
   private boolean applyEnabledDefaults() {
      boolean changed = false;
      String[] names = ALWAYS_ENABLED;
      int count = names.length;

      for(int i = 0; i < count; ++i) {
         String name = names[i];
         Iterator it = this.moduleManager.getModules().iterator();

         while(it.hasNext()) {
            Module module = (Module)it.next();
            if (module.getInfo().getName().equalsIgnoreCase(name) && !module.isEnabled()) {
               module.setEnabledSilently(true);
               changed = true;
            }
         }
      }

      return changed;
   }

   /**
    * Blocking write of one module to its own file, the counterpart of loadModule; the write result
    * is ignored.
    */
   public final void saveModule(Module module) {
      String folderName = module.getInfo().getName();
      Path path = this.dataDir.resolve(sanitizeName(folderName) + ".json");
      JsonObject json = this.buildModuleTree(module);
      writeTree(path, json);
   }

   private JsonObject buildModuleTree(Module module) {
      JsonObject moduleObj = new JsonObject();
      // A module is saved as enabled when it is on, forced on by ModuleOverrides, or marked by
      // ToggleAllCommand.
      boolean savedEnabled = module.isEnabled() || ModuleOverrides.isForcedEnabled(module) || ToggleAllCommand.isToggled(module);
      // ClickGuiModule is always saved as disabled, which matches applyModule never enabling it.
      if (module instanceof ClickGuiModule) {
         savedEnabled = false;
      }

      moduleObj.addProperty("enabled", savedEnabled);
      moduleObj.addProperty("bind", module.getKey());
      moduleObj.addProperty("binded", module.isListening());
      JsonObject settingsObj = new JsonObject();
      Iterator it = module.getSettings().iterator();

      while(it.hasNext()) {
         Setting<?> setting = (Setting)it.next();
         JsonElement value = this.buildSettingValue(setting);
         if (value != null) {
            // Settings are keyed by display name; when reading, findSettingKey also accepts the
            // description as the key.
            settingsObj.add(setting.getDisplayName(), value);
         }
      }

      moduleObj.add("settings", settingsObj);
      return moduleObj;
   }

   /**
    * Maps each known setting type to JSON. The instanceof checks run in this order, so a setting
    * that matches several types takes the first branch. Hidden text settings and unknown types
    * return null and are left out of the tree.
    */
   private JsonElement buildSettingValue(Setting<?> setting) {
      if (setting instanceof BooleanSetting) {
         BooleanSetting s = (BooleanSetting)setting;
         return new JsonPrimitive(s.isToggled());
      } else {
         if (setting instanceof FloatSetting) {
            FloatSetting s = (FloatSetting)setting;
            return new JsonPrimitive(s.getValue());
         } else {
            if (setting instanceof SelectorWidget) {
               SelectorWidget s = (SelectorWidget)setting;
               return new JsonPrimitive(s.getValue());
            }

            if (setting instanceof IntSetting) {
               IntSetting s = (IntSetting)setting;
               return new JsonPrimitive(s.getIntValue());
            }

            if (setting instanceof TextSetting) {
               TextSetting s = (TextSetting)setting;
               return s.isHidden() ? null : new JsonPrimitive(s.getText());
            }

            if (setting instanceof WordList) {
               WordList s = (WordList)setting;
               JsonArray list = new JsonArray();
               Iterator it = s.getWords().iterator();

               while(it.hasNext()) {
                  String word = (String)it.next();
                  list.add((String)word);
               }

               return list;
            }

            if (setting instanceof ColorSetting) {
               ColorSetting s = (ColorSetting)setting;
               JsonObject colorObj = new JsonObject();
               Color c = s.getColor();
               colorObj.addProperty("r", c.getRed());
               colorObj.addProperty("g", c.getGreen());
               colorObj.addProperty("b", c.getBlue());
               // Alpha is not saved; applySetting restores colors as opaque.
               return colorObj;
            }

            if (setting instanceof BooleanGroupSetting) {
               BooleanGroupSetting s = (BooleanGroupSetting)setting;
               JsonObject groupObj = new JsonObject();
               Iterator it = s.getSettings().iterator();

               while(it.hasNext()) {
                  BooleanSetting inner = (BooleanSetting)it.next();
                  groupObj.addProperty(inner.getDisplayName(), inner.isToggled());
               }

               return groupObj;
            }

            return null;
         }
      }
   }

   /**
    * Every failure, from a wrong JSON type to a missing color channel, is swallowed per setting,
    * so the other settings still load. A word list is cleared before its array is read, so a bad
    * entry leaves it empty or partly filled.
    */
   private void applySetting(Setting<?> setting, JsonElement element) {
      try {
         if (setting instanceof BooleanSetting) {
            BooleanSetting s = (BooleanSetting)setting;
            s.setToggled(element.getAsBoolean());
         } else if (setting instanceof FloatSetting) {
            FloatSetting s = (FloatSetting)setting;
            s.setValue(element.getAsFloat());
         } else if (setting instanceof SelectorWidget) {
            SelectorWidget s = (SelectorWidget)setting;
            s.setValue(element.getAsString());
         } else if (setting instanceof IntSetting) {
            IntSetting s = (IntSetting)setting;
            s.setIntValue(element.getAsInt());
         } else if (setting instanceof TextSetting) {
            TextSetting s = (TextSetting)setting;
            if (!s.isHidden()) {
               s.setText(element.getAsString());
            }
         } else if (setting instanceof WordList) {
            WordList s = (WordList)setting;
            s.clear();
            JsonArray list = element.getAsJsonArray();
            Iterator it = list.iterator();

            while(it.hasNext()) {
               JsonElement word = (JsonElement)it.next();
               s.add(word.getAsString());
            }
         } else if (setting instanceof ColorSetting) {
            ColorSetting s = (ColorSetting)setting;
            JsonObject colorObj = element.getAsJsonObject();
            int r = colorObj.get("r").getAsInt();
            int g = colorObj.get("g").getAsInt();
            int b = colorObj.get("b").getAsInt();
            s.setColorOpaque(new Color(r, g, b));
         } else if (setting instanceof BooleanGroupSetting) {
            BooleanGroupSetting s = (BooleanGroupSetting)setting;
            JsonObject groupObj = element.getAsJsonObject();
            Iterator it = s.getSettings().iterator();

            while(it.hasNext()) {
               BooleanSetting inner = (BooleanSetting)it.next();
               // Inner booleans are matched by display name or description, like top-level
               // settings; ones absent from the file keep their value.
               String ik = findSettingKey(groupObj, inner);
               if (ik != null) {
                  inner.setToggled(groupObj.get(ik).getAsBoolean());
               }
            }
         }
      } catch (Exception e) {
      }

   }

   /**
    * The display name takes priority over the description. When neither is a key, null is returned
    * and the caller skips the setting.
    */
   private static String findSettingKey(JsonObject obj, Setting<?> setting) {
      if (obj.has(setting.getDisplayName())) {
         return setting.getDisplayName();
      } else {
         String description = setting.getDescription();
         return description != null && obj.has(description) ? description : null;
      }
   }

   private static byte[] toBytes(JsonObject tree) {
      return GSON.toJson(tree).getBytes(StandardCharsets.UTF_8);
   }

   /**
    * Synchronous save used by the explicit save methods. A null tree means the owning manager is
    * absent and counts as success; on a successful write the tracked tree is replaced and the
    * backoff is cleared.
    */
   private boolean saveFile(ConfigManager.AutoFile target, JsonObject tree) {
      if (tree == null) {
         return true;
      } else {
         if (!writeTree(target.path, tree)) {
            return false;
         } else {
            target.setTree(tree);
            return true;
         }
      }
   }

   /**
    * Queues only when the tree differs from the tracked one. A null tracked tree, as left by a
    * failed write, always differs.
    */
   private void saveIfChanged(ConfigManager.AutoFile target, JsonObject tree) {
      if (tree != null) {
         if (!tree.equals(target.tree)) {
            this.queueWrite(target, tree);
         }
      }
   }

   /**
    * The tracked tree is set before the write runs, so later ticks don't queue the same tree again
    * while it is pending; onSettled resets it if the write fails.
    */
   private void queueWrite(ConfigManager.AutoFile target, JsonObject tree) {
      target.tree = tree;
      this.diskQueue.writeAsync(target.path, () -> {
         return toBytes(tree);
      }).thenAccept((outcome) -> {
         // Runs on the writer thread, or on this thread when the job was rejected and its future
         // is already complete; only the concurrent queue is touched here.
         this.settledQueue.add(new ConfigManager.Settled(target, tree, outcome));
      });
   }

   /**
    * Drains every outcome received so far, in arrival order, and applies each one on the calling
    * thread.
    */
   private void flushSettled(long now) {
      ConfigManager.Settled settled;
      for(settled = (ConfigManager.Settled)this.settledQueue.poll(); settled != null; settled = (ConfigManager.Settled)this.settledQueue.poll()) {
         settled.file().onSettled(settled.tree(), settled.outcome(), now);
      }

   }

   /**
    * Every call applies finished write results. At most every two seconds it also rebuilds the
    * four trees and queues writes for changed ones, skipping files still in backoff.
    */
   public final void tick() {
      if (this.loaded) {
         long now = System.currentTimeMillis();
         this.flushSettled(now);
         // Example: with lastSaveMs at 10000, a call at 11500 only flushes results, while a call
         // at 12000 runs a save pass and moves lastSaveMs to 12000.
         if (now - this.lastSaveMs >= 2000L) {
            this.lastSaveMs = now;

            // A RuntimeException from any build step ends the pass silently; lastSaveMs has
            // already moved, so the next attempt comes two seconds later.
            try {
               if (!this.defaultFile.isBackingOff(now)) {
                  JsonObject defaultTree = this.defaultFile.tree;
                  // moduleSyncState receives the modules, the wardrobe revision and the tracked
                  // tree. When its updateAndCompare returns false, a full tree is built and
                  // compared with the tracked one.
                  boolean semanticallyDirty = this.moduleSyncState.updateAndCompare(this.moduleManager.getModules(), wardrobeVersion(), defaultTree);
                  if (!semanticallyDirty) {
                     JsonObject fullTree = this.buildFullTree();
                     if (!fullTree.equals(defaultTree)) {
                        this.queueWrite(this.defaultFile, fullTree);
                        // When a write was queued, setPendingJson below receives the tree just
                        // queued rather than the older tracked one.
                        defaultTree = fullTree;
                     }
                  }

                  this.moduleSyncState.setPendingJson(defaultTree);
               }

               if (!this.draggablesFile.isBackingOff(now)) {
                  this.saveIfChanged(this.draggablesFile, this.buildDraggablesTree());
               }

               if (!this.themeFile.isBackingOff(now)) {
                  this.saveIfChanged(this.themeFile, this.buildThemeTree());
               }

               if (!this.friendsFile.isBackingOff(now)) {
                  this.saveIfChanged(this.friendsFile, this.buildFriendsTree());
               }
            } catch (RuntimeException e) {
            }

         }
      }
   }

   /**
    * Returns 0 when there is no client or wardrobe, otherwise the wardrobe's revision number.
    */
   private static int wardrobeVersion() {
      Wardrobe wardrobe = getWardrobe();
      return wardrobe == null ? 0 : wardrobe.getRevision();
   }

   /**
    * One entry per module under its display name, plus the wardrobe under $wardrobe. loadConfig
    * reads this shape, and isConfigFile recognizes it.
    */
   private JsonObject buildFullTree() {
      JsonObject allConfig = new JsonObject();
      Iterator it = this.moduleManager.getModules().iterator();

      while(it.hasNext()) {
         Module module = (Module)it.next();
         allConfig.add(module.getInfo().getName(), this.buildModuleTree(module));
      }

      Wardrobe wardrobe = getWardrobe();
      if (wardrobe != null) {
         allConfig.add("$wardrobe", wardrobe.toJson());
      }

      return allConfig;
   }

   private static Wardrobe getWardrobe() {
      // Returns null before Client.instance exists, so callers skip wardrobe data.
      return Client.instance == null ? null : Client.instance.getWardrobeManager();
   }

   /**
    * Restores positions for widgets that have an entry; widgets missing from the file keep their
    * current placement.
    */
   public final void loadDraggables() {
      if (this.draggableManager != null) {
         Path path = this.dataDir.resolve("draggables.json");
         if (Files.exists(path)) {
            try {
               InputStreamReader reader = new InputStreamReader(Files.newInputStream(path), StandardCharsets.UTF_8);

               try {
                  JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                  Iterator it = this.draggableManager.getWidgets().iterator();

                  while(it.hasNext()) {
                     Draggable draggable = (Draggable)it.next();
                     if (draggable != null && root.has(draggable.getName())) {
                        JsonObject obj = root.getAsJsonObject(draggable.getName());
                        if (obj.has("x")) {
                           draggable.setX(obj.get("x").getAsInt());
                        }

                        if (obj.has("y")) {
                           // The saved y goes through setSavedY, while saving reads getY.
                           draggable.setSavedY(obj.get("y").getAsInt());
                        }

                        // Both sw and sh are needed. Otherwise the base size is reset to 0 by 0,
                        // which buildDraggablesTree treats as no size and leaves out again.
                        if (obj.has("sw") && obj.has("sh")) {
                           draggable.setBaseSize(obj.get("sw").getAsInt(), obj.get("sh").getAsInt());
                        } else {
                           draggable.setBaseSize(0, 0);
                        }

                        draggable.markRestored();
                     }
                  }
               } catch (Throwable t) {
                  try {
                     reader.close();
                  } catch (Throwable suppressed) {
                     t.addSuppressed(suppressed);
                  }

                  throw t;
               }

               reader.close();
            } catch (Exception e) {
            }

         }
      }
   }

   /**
    * Immediate blocking save; tick also saves the same tree whenever it changes.
    */
   public final boolean saveDraggables() {
      return this.saveFile(this.draggablesFile, this.buildDraggablesTree());
   }

   private JsonObject buildDraggablesTree() {
      if (this.draggableManager == null) {
         return null;
      } else {
         JsonObject json = new JsonObject();
         Iterator it = this.draggableManager.getWidgets().iterator();

         while(it.hasNext()) {
            Draggable draggable = (Draggable)it.next();
            if (draggable != null) {
               JsonObject obj = new JsonObject();
               obj.addProperty("x", draggable.getX());
               obj.addProperty("y", draggable.getY());
               // Size is written only when both dimensions are positive.
               if (draggable.getBaseWidth() > 0 && draggable.getBaseHeight() > 0) {
                  obj.addProperty("sw", draggable.getBaseWidth());
                  obj.addProperty("sh", draggable.getBaseHeight());
               }

               json.add(draggable.getName(), obj);
            }
         }

         return json;
      }
   }

   /**
    * A missing r, g or b throws and is swallowed, leaving the selected theme unchanged; alpha
    * defaults to 255 for files without it.
    */
   public final void loadTheme() {
      if (this.themeManager != null) {
         Path path = this.dataDir.resolve("theme.json");
         if (Files.exists(path)) {
            try {
               InputStreamReader reader = new InputStreamReader(Files.newInputStream(path), StandardCharsets.UTF_8);

               try {
                  JsonObject themeObj = JsonParser.parseReader(reader).getAsJsonObject();
                  int r = themeObj.get("r").getAsInt();
                  int g = themeObj.get("g").getAsInt();
                  int b = themeObj.get("b").getAsInt();
                  int a = themeObj.has("a") ? themeObj.get("a").getAsInt() : 255;
                  this.themeManager.setSelected(new ColorTheme(new Color(r, g, b, a)));
               } catch (Throwable t) {
                  try {
                     reader.close();
                  } catch (Throwable suppressed) {
                     t.addSuppressed(suppressed);
                  }

                  throw t;
               }

               reader.close();
            } catch (Exception e) {
            }

         }
      }
   }

   public final boolean saveTheme() {
      return this.saveFile(this.themeFile, this.buildThemeTree());
   }

   /**
    * Returns null without a theme manager, which saveFile and saveIfChanged treat as nothing to
    * write.
    */
   private JsonObject buildThemeTree() {
      if (this.themeManager == null) {
         return null;
      } else {
         Color c = this.themeManager.getSelected().getColor();
         JsonObject themeObj = new JsonObject();
         themeObj.addProperty("r", c.getRed());
         themeObj.addProperty("g", c.getGreen());
         themeObj.addProperty("b", c.getBlue());
         themeObj.addProperty("a", c.getAlpha());
         return themeObj;
      }
   }

   /**
    * Written at once with a blocking write. Nicknames have no AutoFile, so tick never saves them.
    */
   public final void saveNicknames() {
      JsonObject json = new JsonObject();
      if (Client.instance.getNickNameManager().getCurrent() != null) {
         JsonObject current = new JsonObject();
         current.addProperty("nickname", Client.instance.getNickNameManager().getCurrent().getName());
         current.addProperty("tag", Client.instance.getNickNameManager().getCurrent().getLabel());
         json.add("current", current);
      }

      JsonArray nicknames = new JsonArray();
      Iterator it = Client.instance.getNickNameManager().getNicknames().iterator();

      while(it.hasNext()) {
         Nickname entry = (Nickname)it.next();
         JsonObject obj = new JsonObject();
         obj.addProperty("nickname", entry.getName());
         obj.addProperty("tag", entry.getLabel());
         nicknames.add(obj);
      }

      json.add("nicknames", nicknames);
      writeTree(this.dataDir.resolve("nicknames.json"), json);
   }

   /**
    * The list is cleared once the root parses, so an entry without nickname stops loading with the
    * list partly filled.
    */
   public final void loadNicknames() {
      Path path = this.dataDir.resolve("nicknames.json");
      if (Files.exists(path)) {
         try {
            InputStreamReader reader = new InputStreamReader(Files.newInputStream(path), StandardCharsets.UTF_8);

            try {
               JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
               Client.instance.getNickNameManager().getNicknames().clear();
               if (root.has("nicknames")) {
                  JsonArray nicknames = root.getAsJsonArray("nicknames");
                  Iterator it = nicknames.iterator();

                  while(it.hasNext()) {
                     JsonElement element = (JsonElement)it.next();
                     JsonObject obj = element.getAsJsonObject();
                     String name = obj.get("nickname").getAsString();
                     // A missing tag loads as an empty string, which matches the comparison for
                     // the current nickname below.
                     String label = obj.has("tag") ? obj.get("tag").getAsString() : "";
                     Client.instance.getNickNameManager().getNicknames().add(new Nickname(name, label));
                  }
               }

               if (root.has("current")) {
                  JsonObject current = root.getAsJsonObject("current");
                  String currentName = current.get("nickname").getAsString();
                  String currentLabel = current.has("tag") ? current.get("tag").getAsString() : "";
                  // The current nickname reuses the list entry with the same name and tag;
                  // otherwise a new object is used that is not added to the list.
                  Client.instance.getNickNameManager().setCurrent((Nickname)Client.instance.getNickNameManager().getNicknames().stream().filter((n) -> {
                     return n.getName().equals(currentName) && n.getLabel().equals(currentLabel);
                  }).findFirst().orElse(new Nickname(currentName, currentLabel)));
                  // Without a logged-in account, the session takes the nickname as user name
                  if (!currentName.isEmpty() && AccountManager.getLastAccount() == null) {
                     IMinecraftClientMixin access = (IMinecraftClientMixin)class_310.method_1551();
                     class_320 session = class_310.method_1551().method_1548();
                     // Only the user name and a fresh random UUID change; the other three
                     // constructor values are copied from the existing session.
                     access.setSession(new class_320(currentName, UUID.randomUUID(), session.method_1674(), session.method_38741(), session.method_38740()));
                  }
               }
            } catch (Throwable t) {
               try {
                  reader.close();
               } catch (Throwable suppressed) {
                  t.addSuppressed(suppressed);
               }

               throw t;
            }

            reader.close();
         } catch (Exception e) {
         }

      }
   }

   /**
    * Blocking save with the same tracked-tree bookkeeping as saveDraggables.
    */
   public final boolean saveFriends() {
      return this.saveFile(this.friendsFile, this.buildFriendsTree());
   }

   private JsonObject buildFriendsTree() {
      // Returns null until the client and its friend manager exist.
      if (Client.instance != null && Client.instance.getFriendManager() != null) {
         JsonArray array = new JsonArray();
         Iterator it = Client.instance.getFriendManager().getFriends().iterator();

         while(it.hasNext()) {
            Friend f = (Friend)it.next();
            array.add(f.toJson());
         }

         JsonObject json = new JsonObject();
         json.add("friends", array);
         return json;
      } else {
         return null;
      }
   }

   /**
    * All names are read into a list first, so a non-string entry fails before the current friends
    * are cleared.
    */
   public final void loadFriends() {
      Path path = this.dataDir.resolve("friends.json");
      if (Files.exists(path)) {
         try {
            InputStreamReader reader = new InputStreamReader(Files.newInputStream(path), StandardCharsets.UTF_8);

            try {
               JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
               if (json.has("friends")) {
                  List<String> out = new ArrayList();
                  Iterator it = json.getAsJsonArray("friends").iterator();

                  while(it.hasNext()) {
                     JsonElement element = (JsonElement)it.next();
                     out.add(element.getAsString());
                  }

                  Client.instance.getFriendManager().getFriends().clear();
                  it = out.iterator();

                  while(it.hasNext()) {
                     String name = (String)it.next();
                     Client.instance.getFriendManager().add(name);
                  }
               }
            } catch (Throwable t) {
               try {
                  reader.close();
               } catch (Throwable suppressed) {
                  t.addSuppressed(suppressed);
               }

               throw t;
            }

            reader.close();
         } catch (Exception e) {
         }

      }
   }

   /**
    * Refuses reserved names, raw or sanitized, so default.json and the shared data files can't be
    * deleted; returns false when no file existed.
    */
   public final boolean deleteConfig(String name) {
      if (!isReservedName(sanitizeName(name)) && !isReservedName(name)) {
         try {
            // resolveConfigPath picks the exact file when it exists, and otherwise the sanitized
            // name.
            return Files.deleteIfExists(this.resolveConfigPath(name));
         } catch (IOException e) {
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * Profiles are the .json files in the config folder whose name is not reserved and whose
    * content looks like a module config. default is always listed first and the rest follow in
    * case-insensitive order; if the folder can't be read, only default is returned.
    */
   public final List<String> listConfigs() {
      List<String> result = new ArrayList();

      try {
         DirectoryStream<Path> files = Files.newDirectoryStream(this.configDir, "*.json");

         try {
            Iterator it = files.iterator();

            while(it.hasNext()) {
               Path p = (Path)it.next();
               String name = p.getFileName().toString();
               // Strips the five characters of .json, so Work.json becomes Work.
               name = name.substring(0, name.length() - 5);
               if (!isReservedName(name) && isConfigFile(p)) {
                  result.add(name);
               }
            }
         } catch (Throwable t) {
            if (files != null) {
               try {
                  files.close();
               } catch (Throwable suppressed) {
                  t.addSuppressed(suppressed);
               }
            }

            throw t;
         }

         if (files != null) {
            files.close();
         }
      } catch (IOException e) {
      }

      result.sort(String.CASE_INSENSITIVE_ORDER);
      List<String> out = new ArrayList(result.size() + 1);
      out.add("default");
      out.addAll(result);
      return out;
   }

   // A config file holds at least one module entry with "enabled" and "settings"
   private static boolean isConfigFile(Path path) {
      try {
         InputStreamReader reader = new InputStreamReader(Files.newInputStream(path), StandardCharsets.UTF_8);
         boolean isConfig = false;

         try {
            // Malformed JSON throws, and the outer catch returns false.
            JsonElement root = JsonParser.parseReader(reader);
            if (root.isJsonObject()) {
               Iterator it = root.getAsJsonObject().entrySet().iterator();

               while(it.hasNext()) {
                  Map.Entry<String, JsonElement> entry = (Map.Entry)it.next();
                  if (entry.getValue().isJsonObject()) {
                     JsonObject obj = ((JsonElement)entry.getValue()).getAsJsonObject();
                     if (obj.has("enabled") && obj.has("settings")) {
                        isConfig = true;
                        break;
                     }
                  }
               }
            }
         } catch (Throwable t) {
            try {
               reader.close();
            } catch (Throwable suppressed) {
               t.addSuppressed(suppressed);
            }

            throw t;
         }

         reader.close();
         return isConfig;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Every character that is not a letter, digit, underscore or hyphen becomes an underscore, so
    * my cfg! gives my_cfg_. Because of \p{L}, letters from any script are kept.
    */
   private String sanitizeName(String name) {
      return name.replaceAll("[^\\p{L}\\p{N}_\\-]", "_");
   }

   // Takes the name as it is only for a plain file name directly inside the config folder
   private Path resolveConfigPath(String name) {
      // A blank name, one containing character code 47 or 92, or one containing .. is never used
      // as given. Otherwise the file must already exist and sit directly in configDir. Example: an
      // existing my cfg.json loads under its raw name, while a missing one resolves to
      // my_cfg.json.
      if (name != null && !name.isBlank() && name.indexOf(47) < 0 && name.indexOf(92) < 0 && !name.contains("..")) {
         Path direct = this.configDir.resolve(name + ".json");
         if (Files.isRegularFile(direct) && this.configDir.equals(direct.getParent())) {
            return direct;
         }
      }

      return this.configDir.resolve(this.sanitizeName(name == null ? "" : name) + ".json");
   }

   /**
    * Resolves under the folder from field_1697 of the client. Errors creating the directory are
    * ignored here, so they only show up as failures of later reads and writes.
    */
   private Path resolveDataDir(String folder) {
      Path path = class_310.method_1551().field_1697.toPath().resolve("BelriVik").resolve(folder);

      try {
         Files.createDirectories(path);
      } catch (IOException e) {
      }

      return path;
   }

   /**
    * Writes the module files one after another, each with a blocking write.
    */
   public final void saveAllModules() {
      Iterator it = this.moduleManager.getModules().iterator();

      while(it.hasNext()) {
         Module module = (Module)it.next();
         this.saveModule(module);
      }

   }

   /**
    * Stops the writer thread once queued jobs finish or 2000 ms pass, returning false on timeout.
    * Async writes after this complete as DROPPED, while blocking writes still run on the caller's
    * thread.
    */
   public final boolean flushWrites() {
      return this.diskQueue.shutdown(2000L);
   }

   /**
    * Null, blank, and case or whitespace variants of reserved names all count, so " Theme " is
    * reserved.
    */
   public static boolean isReservedName(String name) {
      if (name == null) {
         return true;
      } else {
         String lower = name.trim().toLowerCase(Locale.ROOT);
         return lower.isEmpty() || RESERVED_NAMES.contains(lower);
      }
   }

   public final boolean isLoaded() {
      return this.loaded;
   }

   /**
    * Carries one async write result from the writer thread to flushSettled. tree is the exact
    * object that was written, which onSettled compares by identity.
    */
   private static record Settled(ConfigManager.AutoFile file, JsonObject tree, DiskQueue.Outcome outcome) {
      private Settled(ConfigManager.AutoFile file, JsonObject tree, DiskQueue.Outcome outcome) {
         this.file = file;
         this.tree = tree;
         this.outcome = outcome;
      }

      public JsonObject tree() {
         return this.tree;
      }

      public ConfigManager.AutoFile file() {
         return this.file;
      }

      public DiskQueue.Outcome outcome() {
         return this.outcome;
      }
   }

   /**
    * Single-thread writer: jobs run in submission order on one daemon thread. The queue is
    * unbounded, so submissions are rejected only after shutdown.
    */
   public static final class DiskQueue {
      public static final long TIMEOUT_MS = 5000L;
      public final ThreadPoolExecutor executor;
      public final ConcurrentHashMap<Path, ConfigManager.DiskQueue.Slot> slots;

      public DiskQueue() {
         // The thread is a daemon, so a pending write doesn't keep the JVM alive; shutdown() is
         // what gives queued writes time to finish.
         this.executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(), (runnable) -> {
            Thread thread = new Thread(runnable, "BelriVik config writer");
            thread.setDaemon(true);
            return thread;
         });
         this.slots = new ConcurrentHashMap();
      }

      /**
       * Keyed by absolute normalized path, so different spellings of one file share a lock and a
       * version counter.
       */
      public final ConfigManager.DiskQueue.Slot slotFor(Path path) {
         return (ConfigManager.DiskQueue.Slot)this.slots.computeIfAbsent(path.toAbsolutePath().normalize(), (ignored) -> {
            return new ConfigManager.DiskQueue.Slot();
         });
      }

      /**
       * The version is taken when the job is queued, not when it runs. Example: an async job gets
       * 3, a later blocking write gets 4 and writes first, and the job then finds 3 <= 4 and
       * reports STALE.
       */
      public final CompletableFuture<Outcome> writeAsync(Path path, Supplier<byte[]> bytes) {
         ConfigManager.DiskQueue.Slot slot = this.slotFor(path);
         ConfigManager.DiskQueue.Job job = new ConfigManager.DiskQueue.Job(slot, path, slot.nextVersion(), bytes);

         try {
            this.executor.execute(job);
         } catch (RejectedExecutionException e) {
            // Rejection happens after shutdown. The future still completes, so thenAccept
            // callbacks run.
            job.result.complete(Outcome.DROPPED);
         }

         return job.result;
      }

      /**
       * Runs on the calling thread and bypasses the executor, so it still works after shutdown.
       */
      public final Outcome writeBlocking(Path path, Supplier<byte[]> bytes, long timeoutMs) {
         ConfigManager.DiskQueue.Slot slot = this.slotFor(path);
         return this.write(slot, path, slot.nextVersion(), bytes, timeoutMs);
      }

      /**
       * A pending interrupt status is cleared before waiting, so it doesn't cut the wait short,
       * and restored afterwards.
       */
      public final boolean shutdown(long timeoutMs) {
         this.executor.shutdown();
         boolean interrupted = Thread.interrupted();
         boolean drained = false;

         try {
            drained = this.executor.awaitTermination(timeoutMs, TimeUnit.MILLISECONDS);
         } catch (InterruptedException e) {
            interrupted = true;
         } finally {
            if (interrupted) {
               Thread.currentThread().interrupt();
            }

         }

         // Jobs that never ran are removed from the queue and completed as DROPPED, so no future
         // stays open; a job already running is not affected.
         if (!drained) {
            List<Runnable> dropped = new ArrayList();
            this.executor.getQueue().drainTo(dropped);
            Iterator it = dropped.iterator();

            while(it.hasNext()) {
               Runnable queued = (Runnable)it.next();
               if (queued instanceof ConfigManager.DiskQueue.Job) {
                  ConfigManager.DiskQueue.Job job = (ConfigManager.DiskQueue.Job)queued;
                  job.result.complete(Outcome.DROPPED);
               }
            }
         }

         return drained;
      }

      // Writes only if no newer version of this path has been written already
      public final Outcome write(ConfigManager.DiskQueue.Slot slot, Path path, long version, Supplier<byte[]> bytes, long timeoutMs) {
         // If the lock wait fails, the result is BUSY and the slot is not touched.
         if (!tryLockFor(slot.lock, timeoutMs)) {
            return Outcome.BUSY;
         } else {
            Outcome outcome;
            try {
               // Example: with slot.version at 4, a job with version 3 gives STALE, while a job
               // with version 5 writes and sets slot.version to 5.
               if (version <= slot.version) {
                  outcome = Outcome.STALE;
                  return outcome;
               }

               byte[] data;
               try {
                  // The supplier runs under the lock; a failure in it is reported as FAILED rather
                  // than thrown.
                  data = (byte[])bytes.get();
               } catch (RuntimeException e) {
                  outcome = Outcome.FAILED;
                  return outcome;
               }

               try {
                  // On an IO or runtime failure slot.version stays as it was, so a later version
                  // can still write.
                  FileIO.writeAtomically(path, data);
               } catch (IOException | RuntimeException e) {
                  outcome = Outcome.FAILED;
                  return outcome;
               }

               // Only a successful write advances slot.version.
               slot.version = version;
               outcome = Outcome.WRITTEN;
            } finally {
               slot.lock.unlock();
            }

            return outcome;
         }
      }

      /**
       * A free lock is taken without waiting. Otherwise the interrupt flag is cleared for a timed
       * wait and restored afterwards, and an interrupt during the wait returns false.
       */
      public static boolean tryLockFor(ReentrantLock lock, long timeoutMs) {
         if (lock.tryLock()) {
            return true;
         } else {
            boolean interrupted = Thread.interrupted();

            boolean locked;
            try {
               locked = lock.tryLock(timeoutMs, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
               interrupted = true;
               return false;
            } finally {
               if (interrupted) {
                  Thread.currentThread().interrupt();
               }

            }

            return locked;
         }
      }

      /**
       * WRITTEN means the data is on disk and STALE that a newer version of the path was already
       * written. BUSY means the lock wasn't gained in time, FAILED that serializing or writing
       * threw, and DROPPED that the job was rejected or discarded at shutdown.
       */
      public static enum Outcome {
         WRITTEN,
         STALE,
         BUSY,
         FAILED,
         DROPPED;

      }

      public static final class Slot {
         public final ReentrantLock lock;
         /**
          * Count of versions handed out; the synchronized nextVersion keeps them unique and
          * increasing per slot.
          */
         private long counter;
         // Last version written to disk
         public long version;

         public Slot() {
            this.lock = new ReentrantLock();
         }

         public final synchronized long nextVersion() {
            ++this.counter;
            return this.counter;
         }
      }

      /**
       * An inner class, so run() can call the enclosing queue's write; async jobs wait up to 5000
       * ms for the path lock.
       */
      public final class Job implements Runnable {
         public final Path path;
         public final long version;
         public final Supplier<byte[]> bytes;
         public final ConfigManager.DiskQueue.Slot slot;
         public final CompletableFuture<Outcome> result = new CompletableFuture();

         public Job(ConfigManager.DiskQueue.Slot slot, Path path, long version, Supplier<byte[]> bytes) {
            this.slot = slot;
            this.path = path;
            this.version = version;
            this.bytes = bytes;
         }

         @Override
         public final void run() {
            this.result.complete(DiskQueue.this.write(this.slot, this.path, this.version, this.bytes, 5000L));
         }
      }
   }

   /**
    * RESERVED_NAME is returned before any write is tried; FAILED covers every write outcome other
    * than WRITTEN.
    */
   public static enum SaveResult {
      SAVED,
      RESERVED_NAME,
      FAILED;
   }

   /**
    * Per-file autosave state: tree is the last tree written or queued, failures counts consecutive
    * failed writes, and retryAtMs is when tick may try again.
    */
   public static final class AutoFile {
      public final Path path;
      public JsonObject tree;
      private int failures;
      private long retryAtMs;

      public AutoFile(Path path) {
         this.path = path;
      }

      /**
       * Called after a confirmed successful write, so it also ends any backoff.
       */
      public final void setTree(JsonObject tree) {
         this.tree = tree;
         this.failures = 0;
         this.retryAtMs = 0L;
      }

      public final boolean isBackingOff(long now) {
         return now < this.retryAtMs;
      }

      // A failed write of the current tree clears it so it is written again after the backoff
      public final void onSettled(JsonObject written, DiskQueue.Outcome outcome, long now) {
         // STALE and DROPPED change nothing: either a newer write exists, or the queue is shut
         // down.
         switch(outcome) {
         case WRITTEN:
            this.failures = 0;
            this.retryAtMs = 0L;
            break;
         case BUSY:
         case FAILED:
            // Identity check: if a newer tree was queued since, this failure concerns an outdated
            // tree and is ignored.
            if (this.tree != written) {
               return;
            }

            // With the tree set to null, the first save pass after retryAtMs compares against
            // null.
            this.tree = null;
            ++this.failures;
            this.retryAtMs = now + backoffMs(this.failures);
         }

      }

      /**
       * The delay doubles from 2000 ms per failure and is capped at 60000 ms. One failure gives
       * 2000, two give 4000 and five give 32000, while six would give 64000 and are capped. Counts
       * below 1 are treated as 1.
       */
      public static long backoffMs(int consecutiveFailures) {
         int exp = Math.min(Math.max(consecutiveFailures, 1) - 1, 5);
         long delay = 2000L << exp;
         return Math.min(60000L, delay);
      }
   }
}

/*
 * Builds the list of installed mods shown together with their config screens. Screen factories
 * come from the modmenu entrypoints, and one for the sodium mod is added by reflection when no
 * entrypoint supplied it. Each loaded mod outside the ignored ids and the fabric- prefix becomes
 * an Entry holding its factory, or null when it has none. Mods with a screen come first, each
 * group sorted by name ignoring case, and the result is built once and cached for all later calls.
 */
package app.hud;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.UnaryOperator;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.entrypoint.EntrypointContainer;
import net.minecraft.class_437;

public final class ModMenuIntegration{
    private static final Set<String> IGNORED_MOD_IDS = Set.of("minecraft",
            "java",
            "belrivik",
            "fabricloader",
            "fabric-api",
            "mixinextras");

    /**
     * Set on the first getEntries call and never reset, so mods and factories are read only once.
     */
    private static List<Entry> cachedEntries;

    /**
     * Synchronized so that concurrent first calls build the list only once.
     */
    public static synchronized List<Entry> getEntries(){
        if(cachedEntries==null){
            cachedEntries=ModMenuIntegration.buildEntries();
        }
        return cachedEntries;
    }

    private static List<Entry> buildEntries(){
        FabricLoader loader=FabricLoader.getInstance();
        Map<String,UnaryOperator<class_437>> screenFactories=new LinkedHashMap<>();
        for(EntrypointContainer<Object> container:loader.getEntrypointContainers("modmenu",Object.class)){
            String modId=container.getProvider().getMetadata().getId();
            try{
                // Entrypoints of other types are skipped, and any error from loading or querying
                // an entrypoint is swallowed below.
                if(!(container.getEntrypoint() instanceof ModMenuApi api)){
                    continue;
                }
                ConfigScreenFactory<?> factory=api.getModConfigScreenFactory();
                if(factory==null){
                    continue;
                }
                // putIfAbsent keeps the first factory when a mod declares several entrypoints.
                screenFactories.putIfAbsent(modId,screen->factory.create(screen));
            } catch(Throwable err){
                // a broken entrypoint only loses its config screen
            }
        }
        // Added only when no entrypoint already gave sodium a factory and the mod is loaded.
        if(!screenFactories.containsKey("sodium")&&loader.isModLoaded("sodium")){
            ModMenuIntegration.registerSodiumScreen(screenFactories);
        }
        List<Entry> withScreen=new ArrayList<>();
        List<Entry> withoutScreen=new ArrayList<>();
        for(ModContainer container:loader.getAllMods()){
            String id=container.getMetadata().getId();
            if(IGNORED_MOD_IDS.contains(id)||id.startsWith("fabric-")){
                continue;
            }
            Entry e=new Entry(id,container.getMetadata().getName(),container.getMetadata().getVersion().getFriendlyString(),screenFactories.get(id));
            (e.hasScreen()?withScreen:withoutScreen).add(e);
        }
        // Null names compare as empty strings, so they sort first within their group.
        Comparator<Entry> byName=Comparator.comparing(en->en.name()==null?"":en.name(),String.CASE_INSENSITIVE_ORDER);
        withScreen.sort(byName);
        withoutScreen.sort(byName);
        withScreen.addAll(withoutScreen);
        // List.copyOf returns an unmodifiable list, so callers cannot change the cache.
        return List.copyOf(withScreen);
    }

    private static void registerSodiumScreen(Map<String,UnaryOperator<class_437>> screenFactories){
        try{
            Class<?> screenClass=Class.forName("net.caffeinemc.mods.sodium.client.gui.VideoSettingsScreen");
            Method method=screenClass.getMethod("createScreen",class_437.class);
            // createScreen is called as a static method with a null receiver. A reflective failure
            // yields a null screen.
            screenFactories.put("sodium",screen->{
                try{
                    return (class_437)method.invoke(null,screen);
                } catch(ReflectiveOperationException err){
                    return null;
                }
            });
        } catch(ReflectiveOperationException err){
            // sodium's settings screen is not available
        }
    }

    private ModMenuIntegration(){
    }

    public record Entry(String id,String name,String version,UnaryOperator<class_437> factory){
        public final boolean hasScreen(){
            return this.factory!=null;
        }

        /**
         * Returns null when there is no factory or the factory throws, so callers must handle a
         * missing screen.
         */
        public final class_437 createScreen(class_437 parent){
            if(this.factory==null){
                return null;
            }
            try{
                return this.factory.apply(parent);
            } catch(Throwable err){
                return null;
            }
        }
    }
}

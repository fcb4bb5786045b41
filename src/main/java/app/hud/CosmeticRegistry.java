/*
 * Holds every cosmetic in one lazily built, process-wide catalogue. The first call to getById,
 * getAll or getByCategory runs ensureLoaded, which fills a list through Items.registerAll and
 * indexes it by id in a map, rejecting repeated ids. getAll and getByCategory keep the
 * registration order. collectAll runs the same registration into a new list and does not touch the
 * cached catalogue.
 */
package app.hud;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CosmeticRegistry {
	private static final List<Cosmetic> cosmetics = new ArrayList<>();
	private static final Map<String, Cosmetic> cosmeticsById = new HashMap<>();
	/**
	 * Set before loading starts. If registerAll or the duplicate check throws, the load is not
	 * tried again and the entries added so far stay in both collections.
	 */
	private static boolean initialized = false;
	
	private static synchronized void ensureLoaded() {
		if (initialized) return;
		initialized = true;
		
		List<Cosmetic> all = new ArrayList<>();
		Items.registerAll(all);
		for (Cosmetic c : all) {
			// put returns the entry already stored under the id. For example, if two entries both
			// have id "a", the second put returns the first and the exception names "a". The list
			// then holds only the entries before the repeat.
			if (cosmeticsById.put(c.id, c) != null) {
				throw new IllegalStateException("Повтор идентификатора косметики: " + c.id);
			}
			cosmetics.add(c);
		}
	}
	
	public static Cosmetic getById(String id) {
		ensureLoaded();
		// A null id returns null without touching the map.
		return id == null ? null : cosmeticsById.get(id);
	}
	
	public static List<Cosmetic> getAll() {
		ensureLoaded();
		// The read-only view is backed by the cached list, so it cannot be used to add or remove
		// entries.
		return Collections.unmodifiableList(cosmetics);
	}
	
	public static List<Cosmetic> getByCategory(CosmeticSlot category) {
		ensureLoaded();
		List<Cosmetic> result = new ArrayList<>();
		// Matches capeType to the category by reference. The result is a new mutable list, empty
		// when nothing matches.
		for (Cosmetic c : cosmetics) if (c.capeType == category) result.add(c);
		return result;
	}

	/**
	 * Skips ensureLoaded and the duplicate-id check. It calls registerAll again, so each call
	 * produces a separate list of whatever the factory methods return.
	 */
	public static List<Cosmetic> collectAll() {
		List<Cosmetic> all = new ArrayList<>();
		Items.registerAll(all);
		return all;
	}
	
	private static final class Items {
		/**
		 * Adds 77 entries. Their order here is the order that getAll and getByCategory return.
		 */
		public static void registerAll(List<Cosmetic> all) {
			all.add(WingCosmetic.createLight());
			all.add(WingCosmetic.createFallen());
			all.add(WingCosmetic.createAngel());
			all.add(WingCosmetic.createPhoenix());
			all.add(WingCosmetic.createSeraph());
			all.add(WingCosmetic.createRaven());
			all.add(WingCosmetic.createVoid());
			all.add(WingCosmetic.createSnow());
			all.add(WingModel.dragonWings());
			all.add(WingModel.batWings());
			all.add(WingModel.demonWings());
			all.add(WingModel.stormWings());
			all.add(InsectWings.createDragonfly());
			all.add(InsectWings.createMoth());
			all.add(InsectWings.createMonarch());
			all.add(InsectWings.createMorpho());
			all.add(InsectWings.createFairy());
			all.add(CrystalWings.createAmethyst());
			all.add(CrystalWings.createFrost());
			all.add(CrystalWings.createObsidian());
			all.add(HaloCosmetic.createRunes());
			all.add(HaloCosmetic.createGold());
			all.add(HaloCosmetic.createRainbow());
			all.add(HaloCosmetic.createLight());
			all.add(HaloCosmetic.createDark());
			all.add(HaloCosmetic.createStars());
			all.add(HaloCosmetic.createFire());
			all.add(HaloCosmetic.createThorns());
			all.add(HaloCosmetic.createSun());
			all.add(HaloCosmetic.createIce());
			all.add(HaloCosmetic.createSeraph());
			all.add(HeadwearLayer.createGoldCrown());
			all.add(HeadwearLayer.createHalo());
			all.add(HeadwearLayer.createRoyalCrown());
			all.add(HeadwearLayer.createDarkCrown());
			all.add(HeadwearLayer.createIceCrown());
			all.add(HeadwearLayer.createFoxEars());
			all.add(HeadwearLayer.createBunnyEars());
			all.add(HeadwearLayer.createTophat());
			all.add(HeadwearLayer.createSanta());
			all.add(HeadwearLayer.createLaurel());
			all.add(HeadwearLayer.createAntlers());
			all.add(HeadwearLayer.createHorns());
			all.add(HeadwearLayer.createWizard());
			all.add(HeadwearLayer.createWitch());
			all.add(HeadwearLayer.createTiara());
			all.add(HeadwearLayer.createCatEars());
			all.add(HeadwearLayer.createCowboy());
			all.add(HeadwearLayer.createFlowers());
			all.add(HeadwearLayer.createHeadphones());
			all.add(HeadwearLayer.createVisor());
			all.add(CapeModel.createBigBoss());
			all.add(CapeModel.createCrimson());
			all.add(CapeModel.createRoyal());
			all.add(CapeModel.createVampire());
			all.add(CapeModel.createRainbow());
			all.add(CapeModel.createGold());
			all.add(CapeModel.createNight());
			all.add(CapeModel.createFrost());
			all.add(CapeModel.createPhoenix());
			all.add(CapeModel.createDragon());
			all.add(CapeModel.createVoid());
			all.add(CapeModel.createStorm());
			all.add(CapeModel.createForest());
			all.add(CapeModel.createShadow());
			all.add(Aura.createHeaven());
			all.add(Aura.createCrystals());
			all.add(Aura.createOrbs());
			all.add(Aura.createFireflies());
			all.add(Aura.createLightning());
			all.add(Aura.createStardust());
			all.add(Aura.createShadow());
			all.add(Aura.createRunes());
			all.add(Aura.createFlames());
			all.add(Aura.createSnow());
			all.add(Aura.createPetals());
			all.add(Aura.createButterflies());
		}
	}
	
	private CosmeticRegistry() {}
	
}

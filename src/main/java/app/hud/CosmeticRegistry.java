package app.hud;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Catalog of every cosmetic, built once on first use and keyed by each cosmetic's name. Names must
 * be unique.
 */
public final class CosmeticRegistry {
	private static final List<Cosmetic> cosmetics = new ArrayList<>();
	private static final Map<String, Cosmetic> cosmeticsById = new HashMap<>();
	private static boolean initialized = false;
	
	private static synchronized void ensureLoaded() {
		if (initialized) return;
		// The flag is set before loading, so a load that throws is not retried. Later calls see
		// whatever was added before the exception.
		initialized = true;
		
		List<Cosmetic> all = new ArrayList<>();
		Items.registerAll(all);
		for (Cosmetic c : all) {
			// A repeated name aborts loading with IllegalStateException.
			if (cosmeticsById.put(c.name, c) != null) {
				throw new IllegalStateException("Повтор идентификатора косметики: " + c.name);
			}
			cosmetics.add(c);
		}
	}
	
	public static Cosmetic getById(String id) {
		ensureLoaded();
		// A null or unknown id returns null.
		return id == null ? null : cosmeticsById.get(id);
	}
	
	public static List<Cosmetic> getAll() {
		ensureLoaded();
		// Read-only view of the live list, in the order registerAll adds entries.
		return Collections.unmodifiableList(cosmetics);
	}
	
	public static List<Cosmetic> getByCategory(CosmeticCategory category) {
		ensureLoaded();
		List<Cosmetic> result = new ArrayList<>();
		// Returns a new list on each call, in registry order. It is empty when nothing has that
		// capeType.
		for (Cosmetic c : cosmetics) if (c.capeType == category) result.add(c);
		return result;
	}

	/**
	 * Runs registerAll again without caching or the duplicate check. The registry's own state is
	 * not touched.
	 */
	public static List<Cosmetic> collectAll() {
		List<Cosmetic> all = new ArrayList<>();
		Items.registerAll(all);
		return all;
	}
	
	private static final class Items {
		/**
		 * The order of these calls is the order getAll and getByCategory return.
		 */
		public static void registerAll(List<Cosmetic> all) {
			all.add(WingCosmetic.first());
			all.add(WingCosmetic.third());
			all.add(WingCosmetic.second());
			all.add(WingCosmetic.fourth());
			all.add(WingCosmetic.sixth());
			all.add(WingCosmetic.seventh());
			all.add(WingCosmetic.fifth());
			all.add(WingCosmetic.eighth());
			all.add(WingModel.first());
			all.add(WingModel.second());
			all.add(WingModel.third());
			all.add(WingModel.fourth());
			all.add(InsectWings.first());
			all.add(InsectWings.second());
			all.add(InsectWings.third());
			all.add(InsectWings.fourth());
			all.add(InsectWings.fifth());
			all.add(CrystalWings.first());
			all.add(CrystalWings.second());
			all.add(CrystalWings.third());
			all.add(HaloModel.first());
			all.add(HaloModel.second());
			all.add(HaloModel.third());
			all.add(HaloModel.fourth());
			all.add(HaloModel.fifth());
			all.add(HaloModel.sixth());
			all.add(HaloModel.seventh());
			all.add(HaloModel.eighth());
			all.add(HaloModel.ninth());
			all.add(HaloModel.tenth());
			all.add(HaloModel.eleventh());
			all.add(HeadwearLayer.first());
			all.add(HeadwearLayer.second());
			all.add(HeadwearLayer.third());
			all.add(HeadwearLayer.fourth());
			all.add(HeadwearLayer.twentieth());
			all.add(HeadwearLayer.thirteenth());
			all.add(HeadwearLayer.fourteenth());
			all.add(HeadwearLayer.fifteenth());
			all.add(HeadwearLayer.fifth());
			all.add(HeadwearLayer.sixth());
			all.add(HeadwearLayer.seventh());
			all.add(HeadwearLayer.eighth());
			all.add(HeadwearLayer.ninth());
			all.add(HeadwearLayer.tenth());
			all.add(HeadwearLayer.eleventh());
			all.add(HeadwearLayer.twelfth());
			all.add(HeadwearLayer.nineteenth());
			all.add(HeadwearLayer.seventeenth());
			all.add(HeadwearLayer.sixteenth());
			all.add(HeadwearLayer.eighteenth());
			all.add(CapeModel.fourteenth());
			all.add(CapeModel.first());
			all.add(CapeModel.second());
			all.add(CapeModel.third());
			all.add(CapeModel.twelfth());
			all.add(CapeModel.fourth());
			all.add(CapeModel.fifth());
			all.add(CapeModel.sixth());
			all.add(CapeModel.seventh());
			all.add(CapeModel.eighth());
			all.add(CapeModel.ninth());
			all.add(CapeModel.tenth());
			all.add(CapeModel.eleventh());
			all.add(CapeModel.thirteenth());
			all.add(ParticleModel.first());
			all.add(ParticleModel.second());
			all.add(ParticleModel.third());
			all.add(ParticleModel.tenth());
			all.add(ParticleModel.twelfth());
			all.add(ParticleModel.fourth());
			all.add(ParticleModel.eleventh());
			all.add(ParticleModel.fifth());
			all.add(ParticleModel.sixth());
			all.add(ParticleModel.seventh());
			all.add(ParticleModel.eighth());
			all.add(ParticleModel.ninth());
		}
	}
	
	private CosmeticRegistry() {}
	
}

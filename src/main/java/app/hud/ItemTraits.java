package app.hud;

/** What the hand animation knows of a held item: the snapshots Target hands out and the item transforms HandState keeps. */
public interface ItemTraits {
}

package jp.co.ixvonor.bale;

/**
 * The items the game sells. ID is the product ID the store knows the item by; the engine asks
 * for an item by that ID, and it comes back with the store's answers.
 */
public enum ConsumableItem {
  /**
   * ID must match the store's product ID exactly: from compares with equals, so "HIDEN15" finds
   * nothing.
   */
  HIDEN15("hiden15", R.string.item_name_15_sub_rosa_skills),
  HIDEN30("hiden30", R.string.item_name_30_sub_rosa_skills),
  HIDEN60("hiden60", R.string.item_name_60_sub_rosa_skills),
  SUISHO15("suisho15", R.string.item_name_crystal_ticket_15),
  SUISHO30("suisho30", R.string.item_name_crystal_ticket_30),
  SUISHO60("suisho60", R.string.item_name_crystal_ticket_60),
  KENRYU("kenryu", R.string.item_name_dragons_acumen),
  ;

  public final String ID;
  public final int NEME_RESOURCE_ID;

  private ConsumableItem(final String id, final int nameResourceId) {
    ID = id;
    NEME_RESOURCE_ID = nameResourceId;
  }

  /**
   * Null when no item has this ID.
   */
  public static ConsumableItem from(final String id) {
    // Linear scan over the seven items. A null id matches none, because String.equals(null) is
    // false.
    for (final ConsumableItem item: values()) {
      if (item.ID.equals(id)) {
        return item;
      }
    }
    return null;
  }
}

/*
Local Variables:
mode:java
coding:utf-8-unix
indent-tabs-mode:nil
c-basic-offset:2
c-indent-level:2
End:
*/

/*
 * Checks that ConsumableItem.from gives each item back from its store ID, and gives null for a
 * constant's name or for null.
 */
package jp.co.ixvonor.bale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ConsumableItemTest {
  @Test
  public void fromFindsEachItemByItsStoreIdAndNothingElse() {
    for (final ConsumableItem item: ConsumableItem.values()) {
      assertSame(item, ConsumableItem.from(item.ID));
    }
    assertEquals(7, ConsumableItem.values().length);
    // from compares only ID, so "HIDEN15", the constant name, matches nothing.
    assertNull(ConsumableItem.from("HIDEN15"));
    assertNull(ConsumableItem.from(null));
  }
}

/*
 * Rounding is upward at the first decimal, so 1048611 gives 1.1 rather than 1.0, and 2950000
 * carries to 3.0.
 */
package jp.co.ixvonor.bale.launcher;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HelperTest {
  @Test
  public void toMByteStringRoundsUpToOneDecimalAndCarries() {
    assertEquals("1.1", Helper.toMByteString(1048611));
    assertEquals("1.3", Helper.toMByteString(1250000L));
    assertEquals("3.0", Helper.toMByteString(2950000L));
  }
}

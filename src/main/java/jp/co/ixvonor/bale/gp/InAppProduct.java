/*
 * Wraps a ConsumableItem sold as an in-app product; from accepts only the seven listed items and
 * returns null for any other, so callers must check the result.
 */
package jp.co.ixvonor.bale.gp;

import jp.co.ixvonor.bale.ConsumableItem;

final class InAppProduct {
	final ConsumableItem CONSUMABLE_ITEM;

	static InAppProduct from(ConsumableItem consumableItem) {
		final InAppProduct product;
		switch(consumableItem) {
		case HIDEN15:
		case HIDEN30:
		case HIDEN60:
		case SUISHO15:
		case SUISHO30:
		case SUISHO60:
		case KENRYU:
			product = new InAppProduct(consumableItem);
			break;
		default:
			product = null;
			break;
		}

		return product;
	}

	private InAppProduct(ConsumableItem consumableItem) {
		CONSUMABLE_ITEM = consumableItem;
	}
}

/*
 * A pair of byte-array transforms, encrypt and decrypt; either may throw any exception.
 */
package jp.co.ixvonor.bale.gp;

public interface Encryptor {
	public byte[] decrypt(final byte[] src) throws Exception;
	public byte[] encrypt(final byte[] src) throws Exception;
}

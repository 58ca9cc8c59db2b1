/*
 * Hands out 0, 1, 2 and so on, one value per call, starting at zero.
 */
package ch.milatec.japng;

final class IdCounter {
	private int value = 0;
	
	public final int nextId() {
		return value++;
	}
}

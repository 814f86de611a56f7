/*
 * Holds four fixed integer constants for other code to reference by name.
 */
package resourceids;

public final class ResourceIds {
	
	public static final int idOne = 2131755013;
	public static final int idThree = 2131755399;
	public static final int idFour = 2131755400;
	public static final int idTwo = 2131755387;
}

package unnamed;

/**
 * Single abstract method, so a lambda or method reference can implement it.
 */
public interface Converter<I, O> {
	/**
	 * convert input to the one of output data
	 * 
	 * @param from
	 *            the input data
	 * @return the converted output
	 */
	public O convert(I from);
}

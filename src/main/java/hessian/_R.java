package hessian;

import java.io.Serializable;

/**
 * One stream address of an episode: its resolution / TS type and the address itself.
 */
public class _R implements Serializable {
	private static final long serialVersionUID = 1L;

	/** resolution / TS type, e.g. 4 or 8 */
	public int r_t;
	/** stream address */
	public String vid;
}

package hessian;

import java.io.Serializable;

/**
 * A category row: its id and name.
 */
public class _C implements Serializable {
	private static final long serialVersionUID = 1L;

	public int _id;
	public String _n;
}

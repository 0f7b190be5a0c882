package hessian;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The reply of the index and category requests.
 */
public class ViewObject implements Serializable {
	private static final long serialVersionUID = 1L;

	/** album id to _A or _S */
	public Map<Integer, Object> albumArray;
	/** entries with "idlist" (List of id strings), "name" ("label~id") and "totalidnum" */
	public List<Map<String, Object>> albumIdList;
	/** nav index to [cId, cOrder, cName] */
	public Map<Object, List<Object>> nav;
}

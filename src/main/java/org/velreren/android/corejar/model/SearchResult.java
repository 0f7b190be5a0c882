package org.velreren.android.corejar.model;

import java.util.ArrayList;
import java.util.List;

import hessian._A;

/**
 * A parsed search reply. isCommendatory marks a reply with recommended albums because nothing
 * matched. Both lists start empty, never null.
 */
public class SearchResult {
	/** The respcode of a reply that carries recommendations instead of matches. */
	public static final int SEARCH_RESULT_COMMENDATORY = 1;

	public boolean isCommendatory;
	public int total;
	public List<Weight> wObjList = new ArrayList<Weight>();
	public List<_A> aObjList = new ArrayList<_A>();

	public SearchResult() {
	}

	/**
	 * The number of hits in one category.
	 */
	public static class Weight {
		public int count;
		public int category_id;
		public String category_name;

		public Weight() {
		}
	}
}

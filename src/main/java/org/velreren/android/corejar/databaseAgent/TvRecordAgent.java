package org.velreren.android.corejar.databaseAgent;

import java.util.List;

import hessian._T;

/**
 * Writes the episodes of an album fetched from the server into the local store.
 */
public interface TvRecordAgent {
	/**
	 * Upserts the episodes of albumId. Returns a negative value on failure.
	 */
	int addAndUpdateTvByMore(int albumId, List<_T> tvList);
}

package org.velreren.android.corejar.databaseAgent;

import java.util.Map;

import hessian._A;

/**
 * Writes albums fetched from the server into the local store.
 */
public interface AlbumRecordAgent {
	/**
	 * Upserts every album of both maps. Returns -1 when both are empty and -3 when the store cannot
	 * be opened; otherwise the sum of the per-record results.
	 */
	int addAndUpdateAlbumByMore(Map<Integer, Object> albumArray, Map<Integer, _A> changeAlbum);
}

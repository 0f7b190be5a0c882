package org.velreren.android.corejar.thread;

/**
 * Marker for the data tasks; it holds the callback type they report through.
 */
public interface IDataTask {

	/**
	 * Callback of a data task. objects[0] of onPostExecuteCallBack is the task's result; an empty
	 * argument list means the task produced no result. onNetWorkException reports a failed
	 * request. Only onPostExecuteCallBack must be implemented.
	 */
	public static abstract class AbsOnAnyTimeCallBack {

		public abstract void onPostExecuteCallBack(Object... objects);

		/** Called when the request itself failed. Does nothing unless overridden. */
		public void onNetWorkException(Object... objects) {
		}

		/** Called before the task starts its work. Does nothing unless overridden. */
		public void onPreExecuteCallBack(Object... objects) {
		}
	}
}

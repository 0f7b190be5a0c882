package org.velreren.android.video.database;

import android.content.Context;

/**
 * Holder of the VV (view) statistics store, kept in LogicVar.mVVOp. The VV records themselves
 * are sent by the player (VVStatTask), so nothing is stored through this class yet.
 */
public class VVOperator {

	protected Context mContext;

	public VVOperator(Context context) {
		mContext = context;
	}
}

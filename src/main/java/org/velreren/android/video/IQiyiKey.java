/*
 * Holds a single constant whose value comes from QIYIConfiguration.getExportKey() when the
 * interface is initialised.
 */
package org.velreren.android.video;

import org.velreren.android.video.properties.QIYIConfiguration;

public interface IQiyiKey {

	public static final String PARAM_MKEY_PHONE = QIYIConfiguration
			.getExportKey();
}

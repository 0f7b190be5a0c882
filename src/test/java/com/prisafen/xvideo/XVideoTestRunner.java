package com.prisafen.xvideo;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with Hessian loaded once, outside the sandbox: Hessian checks the serializers it
 * finds through each parent class loader against its own interfaces, which fails when the sandbox
 * and the JVM each load a copy.
 */
public class XVideoTestRunner extends RobolectricTestRunner {

	public XVideoTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("com.caucho.").build();
	}
}

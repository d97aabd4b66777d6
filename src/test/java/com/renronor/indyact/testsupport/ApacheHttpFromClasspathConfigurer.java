package com.renronor.indyact.testsupport;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Lets httpclient 4.5.14 from the test class path win over the few org.apache.http classes android-all
 * carries, which the sandbox would otherwise prefer.
 */
public class ApacheHttpFromClasspathConfigurer extends AndroidConfigurer {
    public ApacheHttpFromClasspathConfigurer(ShadowProviders shadowProviders) {
        super(shadowProviders);
    }

    @Override
    public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
        super.configure(builder, interceptors);
        builder.doNotAcquirePackage("org.apache.http.");
    }
}

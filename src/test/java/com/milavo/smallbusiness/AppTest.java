/*
 * Boots the app in Robolectric and checks that the manifest's application class is App, that
 * App.getAppContext returns that same instance, that the app name string resolves, and that
 * Fresco's image pipeline is ready after start-up.
 */
package com.milavo.smallbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Test
	public void startsFromTheManifestWithFrescoSetUp() {
		assertEquals(App.class, RuntimeEnvironment.getApplication().getClass());
		assertSame(RuntimeEnvironment.getApplication(), App.getAppContext());
		assertEquals("农商友", App.getAppContext().getString(R.string.app_name));
		assertNotNull(Fresco.getImagePipeline());
	}
}

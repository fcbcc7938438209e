/*
 * Checks under Robolectric that the app's generated resources load: the splash screen layout
 * inflates into a view, and the app name string resolves to Reader.
 */
package fr.pelnodex.pubreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.samirediteur.isamir.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {

	@Test
	public void layoutInflatesAndStringResolvesFromGeneratedResources() {
		Context context = RuntimeEnvironment.getApplication();
		// A null root inflates the layout unattached, so only the resource lookup and view
		// creation are exercised.
		View view = LayoutInflater.from(context).inflate(R.layout.activity_splash_screen, null);
		assertNotNull(view);
		assertEquals("Reader", context.getString(R.string.app_name));
	}
}

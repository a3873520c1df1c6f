/*
 * Tests library components directly rather than through screens: an MBTileProvider over a copy of
 * a tile file, CompassView's needle turn, and the adapters ListaGenericaAdapter and
 * GalleryAdapter. The provider answers tile requests on a background path, so the test records
 * each completion message on the main looper and polls until both requests have answered. Native
 * graphics mode gives real bitmap sizes for the tile and photo checks.
 */
package com.drabevel.sibillini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.drabevel.sibillini.model.CompassView;
import com.drabevel.sibillini.model.GalleryAdapter;
import com.drabevel.sibillini.model.General;
import com.drabevel.sibillini.model.ListaGenericaAdapter;
import com.talvonex.mbtiles.MBTileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The library parts the app does not call itself. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryPartsTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void mbTileProviderServesTheTilesOfTheFile() throws Exception {
		// The provider works on its own temporary copy; REPLACE_EXISTING is needed because
		// createTempFile already made the file.
		File file = File.createTempFile("mappa", ".mbtiles");
		file.deleteOnExit();
		Files.copy(new File("stubs/www/www.tilemaps.example/mappa.mbtiles").toPath(), file.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		MBTileProvider provider = new MBTileProvider(new SimpleRegisterReceiver(app), file);
		assertEquals(13, provider.getMinimumZoomLevel());
		assertEquals(15, provider.getMaximumZoomLevel());

		final List<Integer> answers = new ArrayList<Integer>();
		// Each completed request posts a message; its what value is recorded so the test can count
		// answers.
		provider.setTileRequestCompleteHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				answers.add(msg.what);
			}
		});
		// The file's northernmost row at zoom 13 is tile_row 5183, which is y 8191 - 5183 = 3008 on the map.
		MapTile stored = new MapTile(13, 4395, 3008), unflipped = new MapTile(13, 4395, 5183);
		// First calls return null because the tiles are only loading; both requests still get
		// answered.
		assertNull(provider.getMapTile(stored));
		assertNull(provider.getMapTile(unflipped));
		// Up to 500 rounds of 10 ms.
		for (int i = 0; i < 500 && answers.size() < 2; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(2, answers.size());
		Drawable tile = provider.getMapTile(stored);
		assertNotNull(tile);
		assertEquals(256, tile.getIntrinsicWidth());
		// The unflipped row stays empty after loading, showing the provider flips the y
		// coordinate.
		assertNull(provider.getMapTile(unflipped));
		provider.detach();
	}

	@Test
	public void compassViewTurnsTheNeedleBySetDegree() {
		CompassView view = new CompassView(app);
		view.layout(0, 0, 300, 300);
		// A delta of 3 degrees; a set degree of 90 turns the needle the other way, to -90.
		assertEquals(0, CompassTest.needleTurn(view), 3);
		view.setDegree(new float[] { 90 });
		assertEquals(-90, CompassTest.needleTurn(view), 3);
	}

	@Test
	public void listaGenericaAdapterShowsItsStrings() {
		ListaGenericaAdapter adapter = new ListaGenericaAdapter(app, Arrays.asList("Visso", "Norcia"));
		ListView list = new ListView(app);
		assertEquals(2, adapter.getCount());
		View row = adapter.getView(1, null, list);
		assertEquals("Norcia\n", Screens.texts(row));
	}

	@Test
	public void galleryAdapterShowsTheAssetPhotosOfItsCode() {
		General.getInstance(app);
		// The asset folder foto/i1 holds two photos, and the second is decoded 320 pixels wide.
		GalleryAdapter adapter = new GalleryAdapter(app, General.assetFilesListString("foto/i1"), "i1");
		assertEquals(2, adapter.getCount());
		ImageView photo = adapter.getView(1, null, new GridView(app)).findViewById(R.id.img_gallery);
		assertEquals(320, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
		// A name with no asset gives a BitmapDrawable with a null bitmap rather than an exception.
		ImageView missing = new GalleryAdapter(app, new String[] { "i1_9.jpg" }, "i1").getView(0, null, null)
				.findViewById(R.id.img_gallery);
		assertNull(((BitmapDrawable) missing.getDrawable()).getBitmap());
	}
}

package com.talvonex.mbtiles;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.MapTileRequestState;
import org.osmdroid.tileprovider.constants.OpenStreetMapTileProviderConstants;
import org.osmdroid.tileprovider.modules.MapTileFileStorageProviderBase;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase.LowMemoryException;
import org.osmdroid.tileprovider.tilesource.ITileSource;

/**
 * Module provider that reads each tile from the tiles table of one MBTiles file and decodes it
 * with the tile source. A tile the file does not hold gives no drawable, so the request fails.
 */
public class MBTileModuleProvider extends MapTileFileStorageProviderBase {

  private static final String TAG = "MBTileModuleProvider";

  /** MBTiles counts rows from the south, osmdroid counts y from the north. */
  private static final String TILE_QUERY = "SELECT tile_data FROM tiles"
      + " WHERE zoom_level = CAST(? AS INTEGER) AND tile_column = CAST(? AS INTEGER)"
      + " AND tile_row = CAST(? AS INTEGER)";

  private final File mFile;
  private final Object mDatabaseLock = new Object();
  private SQLiteDatabase mDatabase;
  private volatile ITileSource mTileSource;

  public MBTileModuleProvider(IRegisterReceiver pRegisterReceiver, File file,
      MBTileSource tileSource) {
    super(pRegisterReceiver,
        OpenStreetMapTileProviderConstants.NUMBER_OF_TILE_FILESYSTEM_THREADS,
        OpenStreetMapTileProviderConstants.TILE_FILESYSTEM_MAXIMUM_QUEUE_SIZE);
    mFile = file;
    mTileSource = tileSource;
  }

  @Override
  protected String getName() {
    return "MBTiles File Provider";
  }

  @Override
  protected String getThreadGroupName() {
    return "mbtiles";
  }

  @Override
  protected Runnable getTileLoader() {
    return new TileLoader() {
      @Override
      protected Drawable loadTile(MapTileRequestState pState) throws CantContinueException {
        ITileSource source = mTileSource;
        if (source == null) {
          return null;
        }
        byte[] data = readTile(pState.getMapTile());
        if (data == null) {
          return null;
        }
        try {
          return source.getDrawable(new ByteArrayInputStream(data));
        } catch (LowMemoryException e) {
          Log.w(TAG, "Low memory while decoding " + pState.getMapTile(), e);
          throw new CantContinueException(e);
        }
      }
    };
  }

  @Override
  public boolean getUsesDataConnection() {
    return false;
  }

  @Override
  public int getMinimumZoomLevel() {
    ITileSource source = mTileSource;
    return source != null ? source.getMinimumZoomLevel() : 0;
  }

  @Override
  public int getMaximumZoomLevel() {
    ITileSource source = mTileSource;
    return source != null ? source.getMaximumZoomLevel() : 0;
  }

  /**
   * The tiles still come from this provider's file; the source given here decodes them and sets
   * the zoom range served.
   */
  @Override
  public void setTileSource(ITileSource tileSource) {
    mTileSource = tileSource;
  }

  @Override
  protected void onMediaUnmounted() {
    // The file may live on the storage that went away; it is opened again at the next tile.
    closeDatabase();
  }

  @Override
  public void detach() {
    super.detach();
    closeDatabase();
  }

  /**
   * Returns the stored image of the tile, or null when the file has no such tile or cannot be
   * read.
   */
  private byte[] readTile(MapTile tile) {
    int zoom = tile.getZoomLevel();
    int row = (1 << zoom) - 1 - tile.getY();
    synchronized (mDatabaseLock) {
      try {
        if (mDatabase == null || !mDatabase.isOpen()) {
          mDatabase = SQLiteDatabase.openDatabase(mFile.getAbsolutePath(), null,
              SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
        Cursor c = mDatabase.rawQuery(TILE_QUERY, new String[] {
            String.valueOf(zoom), String.valueOf(tile.getX()), String.valueOf(row) });
        try {
          if (c.moveToFirst() && !c.isNull(0)) {
            return c.getBlob(0);
          }
          return null;
        } finally {
          c.close();
        }
      } catch (SQLiteException e) {
        Log.w(TAG, "Cannot read " + tile + " from " + mFile, e);
        return null;
      }
    }
  }

  private void closeDatabase() {
    synchronized (mDatabaseLock) {
      if (mDatabase != null) {
        mDatabase.close();
        mDatabase = null;
      }
    }
  }
}

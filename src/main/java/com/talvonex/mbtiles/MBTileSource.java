package com.talvonex.mbtiles;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;

/**
 * Tile source described by the metadata table of one MBTiles file: its name, zoom range and
 * image format, with 256 px tiles.
 */
public class MBTileSource extends BitmapTileSourceBase {

  /** MBTiles tiles are 256 x 256 pixels. */
  public static final int TILE_SIZE_PIXELS = 256;

  protected MBTileSource(String name, int minZoom, int maxZoom, String format) {
    super(name, minZoom, maxZoom, TILE_SIZE_PIXELS, "." + format);
  }

  /**
   * Reads name, minzoom, maxzoom and format from the metadata table; the file is opened
   * read-only and closed again.
   */
  public static MBTileSource createFromFile(File file) {
    String name = file.getName();
    String format = "png";
    int minZoom = 0;
    int maxZoom = 0;

    SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null,
        SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    Cursor c = db.rawQuery("SELECT name, value FROM metadata", null);
    while (c.moveToNext()) {
      String key = c.getString(0);
      if (key.equalsIgnoreCase("name")) {
        name = c.getString(1);
      } else if (key.equalsIgnoreCase("format")) {
        format = c.getString(1);
      } else if (key.equalsIgnoreCase("minzoom")) {
        minZoom = c.getInt(1);
      } else if (key.equalsIgnoreCase("maxzoom")) {
        maxZoom = c.getInt(1);
      }
    }
    c.close();
    db.close();
    return new MBTileSource(name, minZoom, maxZoom, format);
  }
}

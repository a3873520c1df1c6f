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
   * Reads name, minzoom, maxzoom and format from the metadata table. A row that is missing or
   * not usable falls back: the name to the file name without its extension, the zoom levels to
   * the lowest and highest zoom_level of the tiles table (0 when that is empty), the format to
   * "png". The file is opened read-only and closed again. A file that is not an SQLite database
   * throws android.database.sqlite.SQLiteException.
   */
  public static MBTileSource createFromFile(File file) {
    String name = null;
    String format = null;
    int minZoom = -1;
    int maxZoom = -1;

    SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null,
        SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    try {
      Cursor c = db.rawQuery("SELECT name, value FROM metadata", null);
      try {
        while (c.moveToNext()) {
          String key = c.getString(0);
          String value = c.getString(1);
          if (key == null || value == null || value.trim().length() == 0) {
            continue;
          }
          value = value.trim();
          if (key.equalsIgnoreCase("name")) {
            name = value;
          } else if (key.equalsIgnoreCase("format")) {
            format = value.toLowerCase();
          } else if (key.equalsIgnoreCase("minzoom")) {
            minZoom = parseZoom(value);
          } else if (key.equalsIgnoreCase("maxzoom")) {
            maxZoom = parseZoom(value);
          }
        }
      } finally {
        c.close();
      }

      // Some files leave the zoom range out of the metadata; the tiles themselves tell it.
      if (minZoom < 0 || maxZoom < 0) {
        Cursor z = db.rawQuery("SELECT MIN(zoom_level), MAX(zoom_level) FROM tiles", null);
        try {
          if (z.moveToFirst() && !z.isNull(0) && !z.isNull(1)) {
            if (minZoom < 0) {
              minZoom = z.getInt(0);
            }
            if (maxZoom < 0) {
              maxZoom = z.getInt(1);
            }
          }
        } finally {
          z.close();
        }
      }
    } finally {
      db.close();
    }

    if (name == null) {
      name = file.getName();
      int dot = name.lastIndexOf('.');
      if (dot > 0) {
        name = name.substring(0, dot);
      }
    }
    if (format == null) {
      format = "png";
    }
    if (minZoom < 0) {
      minZoom = 0;
    }
    if (maxZoom < minZoom) {
      maxZoom = minZoom;
    }
    return new MBTileSource(name, minZoom, maxZoom, format);
  }

  /** "13" and "13.0" both give 13; anything else gives -1 (unknown). */
  private static int parseZoom(String value) {
    try {
      return (int) Double.parseDouble(value);
    } catch (NumberFormatException e) {
      return -1;
    }
  }
}

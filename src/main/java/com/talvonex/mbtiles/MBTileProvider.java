/*
 * Serves osmdroid map tiles from one MBTiles file. A tile source is built from the file for the
 * superclass, and a module provider is built on the same file and source, then appended to the
 * provider list that serves tile requests.
 */
package com.talvonex.mbtiles;

import java.io.File;
import java.util.Collections;

import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;

public class MBTileProvider extends MapTileProviderArray {
  public MBTileProvider(IRegisterReceiver pRegisterReceiver, File sourceFile) {
    super(MBTileSource.createFromFile(sourceFile), pRegisterReceiver);

    //create ModuleProvider
    MBTileModuleProvider moduleProvider = new MBTileModuleProvider(pRegisterReceiver,
        sourceFile, (MBTileSource) getTileSource());

    // Add custom provider
    MapTileModuleProviderBase[] pTileProviderArray = { moduleProvider };
    // The module provider is appended after the superclass constructor, since its tile source
    // comes from getTileSource.
    Collections.addAll(mTileProviderList, pTileProviderArray);
  }
}

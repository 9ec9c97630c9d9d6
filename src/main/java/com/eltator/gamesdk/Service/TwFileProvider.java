package com.eltator.gamesdk.Service;

import androidx.core.content.FileProvider;

/**
 * The SDK's own FileProvider (authority ${applicationId}.eltator.FileProvider, paths in
 * xml/eltator_paths), under its own class name so it does not clash with the game's provider.
 */
public class TwFileProvider extends FileProvider {
}

/*
 * Supplies the app's fonts and settings, and offers static helpers that check for or delete saved
 * games on disk. Save paths hang off a base directory chosen by FenleliaService.isGameMigrated():
 * gameExists looks only under that directory, while removeGames clears the non-internal location
 * when not migrated and always clears the internal one.
 */
package com.elterel.fenlelia;

import android.graphics.Typeface;

import com.elterel.application.AbstractApplication;
import com.elterel.fenlelia.common.AndroidFileSystemHandler;
import com.elterel.fenlelia.service.FenleliaContract;
import com.elterel.fenlelia.service.FenleliaService;
import com.elterel.fenlelia.settings.FenleliaSettings;

import java.io.File;

public class FenleliaApplication extends AbstractApplication {
	
	@Override
	protected Typeface onGetRegularFont() {
		return getFont(R.string.font_regular);
	}

    @Override
    protected Typeface onGetSemiboldFont() {
        return getFont(R.string.font_semibold);
    }

	@Override
	protected FenleliaSettings onCreateSettings() {
		return new FenleliaSettings(this);
	}

    @Override
    protected String getTrackingId() {
        return "UA-00000000-0";
    }

    /**
     * Reports only whether the single-game folder exists, not whether it holds a valid save.
     */
    public static boolean gameExists() {
        String baseDir = AndroidFileSystemHandler.getBaseDir(FenleliaService.isGameMigrated()).getAbsolutePath();
        String saveDir = AndroidFileSystemHandler.joinPaths(baseDir, FenleliaContract.GAME_SAVE_FOLDER, FenleliaContract.SINGLE_GAME_FOLDER);
        File file = new File(saveDir);
        return file.exists();
    }

    private static boolean removeGames(boolean isInternal) {
        String baseDir = AndroidFileSystemHandler.getBaseDir(isInternal).getAbsolutePath();
        File file = new File(AndroidFileSystemHandler.joinPaths(baseDir, FenleliaContract.GAME_SAVE_FOLDER));
        // Succeeds only if the contents were cleared and the save folder itself is then absent or
        // deleted.
        return AndroidFileSystemHandler.clearDirectory(file) && (!file.exists() || file.delete());
    }

    public static boolean removeGames() {
        boolean result = false;
        if (!FenleliaService.isGameMigrated()) {
            result = removeGames(false);
            FenleliaService.isGameMigrated();
        }
        // The non-short-circuit | makes the internal removal always run, and the result is true if
        // either removal succeeded.
        return result | removeGames(true);
    }

}

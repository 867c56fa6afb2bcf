/*
 * Mutable payload of the CREATE_GAME command, filled in field by field.
 */
package com.elterel.fenlelia.service.data;

import com.elterel.fenlelia.settings.Difficulty;

public final class CreateGameData {
  public Difficulty difficulty;
  public boolean fiftytwo;
  public boolean reflection;
}

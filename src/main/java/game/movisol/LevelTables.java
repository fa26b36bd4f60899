package game.movisol;

/**
 * Level ID tables, one row per page.
 *
 */

public final class LevelTables
{
	/** The IDs of the various levels within this game **/
    public static short[][] primary = {
        //level Ids
        {1, 2, 3, 4, 8, 22, 6, 7},
        {},
        {},
        {10, 11},
        Mid.levelIds,
        {},
        {},
        {},
        {}
    };
	
	/**
	 * This is the unfiltered source table that filterLevels reads. Row 4 in both tables is the
	 * same shared array, Mid.levelIds, so a change to one shows up in both.
	 */
	public static short[][] secondary = {
        //level Ids
        {1, 2, 3, 4, 8, 22, 6, 7},
        {},
        {},
        {10, 11},
        Mid.levelIds,
        {},
        {},
        {},
        {}
    };
	
}

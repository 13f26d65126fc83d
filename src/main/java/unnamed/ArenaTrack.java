/*
 * Builds a 1000 by 1000 square enclosed by four border polygons 40 units thick, then scatters
 * checkpoints over the open floor; cars start at its centre.
 */
package unnamed;

import java.awt.Point;
import java.awt.Polygon;

public final class ArenaTrack extends BaseTrack
{
	public ArenaTrack()
	{
		polygons = new Polygon[] {
			polygon(-40, -40, 1040, -40, 1000, 0, 0, 0),
			polygon(-40, -40, 0, 0, 0, 1000, -40, 1040),
			polygon(1040, -40, 1040, 1040, 1000, 1000, 1000, 0),
			polygon(0, 1000, 1000, 1000, 1040, 1040, -40, 1040)
		};
		scatterCheckpoints();
	}

	@Override
	public final int getHeight()
	{
		return 1000;
	}

	@Override
	public final Point getStartPoint()
	{
		return new Point(500, 500);
	}
}

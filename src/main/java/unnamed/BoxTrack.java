/*
 * Same walled 1000 by 1000 square as the arena, plus an octagonal block spanning 400 to 600 in the
 * middle; the start point (500, 380) therefore sits 20 units above the block instead of at the
 * centre.
 */
package unnamed;

import java.awt.Point;
import java.awt.Polygon;

public final class BoxTrack extends BaseTrack
{
	public BoxTrack()
	{
		polygons = new Polygon[] {
			polygon(-40, -40, 1040, -40, 1000, 0, 0, 0),
			polygon(-40, -40, 0, 0, 0, 1000, -40, 1040),
			polygon(1040, -40, 1040, 1040, 1000, 1000, 1000, 0),
			polygon(0, 1000, 1000, 1000, 1040, 1040, -40, 1040),
			polygon(400, 550, 400, 450, 450, 400, 550, 400, 600, 450, 600, 550, 550, 600, 450, 600)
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
		return new Point(500, 380);
	}
}

/*
 * Walls an area 1000 wide and 800 high, and getHeight returns 800 so random checkpoints stay
 * inside it. Two octagonal blocks sit at x 200–400 and 600–800, and cars start between them at
 * (500, 400).
 */
package unnamed;

import java.awt.Point;
import java.awt.Polygon;

public final class WideTrack extends BaseTrack
{
	public WideTrack()
	{
		polygons = new Polygon[] {
			polygon(-40, -40, 1040, -40, 1000, 0, 0, 0),
			polygon(-40, -40, 0, 0, 0, 800, -40, 840),
			polygon(1040, -40, 1040, 840, 1000, 800, 1000, 0),
			polygon(0, 800, 1000, 800, 1040, 840, -40, 840),
			polygon(200, 450, 200, 350, 250, 300, 350, 300, 400, 350, 400, 450, 350, 500, 250, 500),
			polygon(600, 450, 600, 350, 650, 300, 750, 300, 800, 350, 800, 450, 750, 500, 650, 500)
		};
		scatterCheckpoints();
	}

	@Override
	public final int getHeight()
	{
		return 800;
	}

	@Override
	public final Point getStartPoint()
	{
		return new Point(500, 400);
	}
}

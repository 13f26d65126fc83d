package unnamed;

import java.awt.Point;
import java.awt.Polygon;

public final class ObstacleTrack extends BaseTrack
{
	public ObstacleTrack()
	{
		// Uses the same frame as ArenaTrack, plus four 20-wide bars and an X crossing at
		// (500,500). The X's bars end before y 580, so the start at (500,600) is clear of them.
		polygons = new Polygon[] {
			polygon(-40, -40, 1040, -40, 1000, 0, 0, 0),
			polygon(-40, -40, 0, 0, 0, 1000, -40, 1040),
			polygon(1040, -40, 1040, 1040, 1000, 1000, 1000, 0),
			polygon(0, 1000, 1000, 1000, 1040, 1040, -40, 1040),
			thickSegment(100, 450, 300, 450),
			thickSegment(700, 550, 900, 550),
			thickSegment(450, 100, 450, 300),
			thickSegment(550, 700, 550, 900),
			thickSegment(430, 430, 570, 570),
			thickSegment(430, 570, 570, 430)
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
		return new Point(500, 600);
	}
}

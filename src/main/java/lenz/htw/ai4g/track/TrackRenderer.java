/*
 * Draws the race scene with OpenGL immediate mode: ground, raised borders around the track
 * polygons, checkpoint cones, cars with names, and the HUD (podium, leaderboard, minimap). The
 * constructor loads textures, models and the font, then calls buildBorders, which fills borders
 * and triangles once. drawTrack and drawMiniMap then read borders[i] and triangles.get(i) as a
 * pair. Border coordinates are kept in hundredths as ints and divided by 100 again (or scaled
 * down) when drawn.
 */
package lenz.htw.ai4g.track;

import java.awt.Point;
import java.awt.Polygon;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.lwjgl.opengl.GL11;

import lenz.htw.ai4g.FollowCamera;
import lenz.htw.ai4g.ai.CarState;
import unnamed.BitmapFont;
import unnamed.ObjModel;
import unnamed.RotatingModel;
import unnamed.Texture;

/**
 * Renders track and model
 */
public final class TrackRenderer
{
	private Track2 track;
	/**
	 * borders[i] is track.polygons[i] with every vertex pushed 5 units along its corner normal,
	 * stored multiplied by 100 to keep two decimals in Polygon's int arrays.
	 */
	private Polygon[] borders;
	/**
	 * One int[] of vertex indices per border polygon, in the same order as borders.
	 */
	private List triangles = new ArrayList();

	/**
	 * Horizontal HUD extent: the leaderboard is placed left of width and the minimap right of
	 * -width.
	 */
	private float width;

	private Texture groundTexture;
	private RotatingModel carModel;
	private ObjModel coneModel;

	private Texture goldTexture;
	private Texture silverTexture;
	private Texture bronzeTexture;
	private BitmapFont font;

	/**
	 * @param track The track to render
	 */
	public TrackRenderer(Track2 track, float width)
	{
		this.track = track;
		this.width = width;

		groundTexture = new Texture("ground.png", 6);
		goldTexture = new Texture("gold.png");
		silverTexture = new Texture("silver.png");
		bronzeTexture = new Texture("bronze.png");

		// Must run before any draw method, since borders and triangles are filled only here.
		buildBorders();
		try
		{
			carModel = new RotatingModel("car.obj");
		}
		catch (IOException exc)
		{
			throw new RuntimeException("Unable to load car model", exc);
		}
		try
		{
			coneModel = new ObjModel("cone.obj");
		}
		catch (IOException exc)
		{
			throw new RuntimeException("Unable to load checkpoint model", exc);
		}
		font = new BitmapFont("font");
	}

	/**
	 * Renders the background (ground) and the track itself
	 */
	public final void drawTrack()
	{
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glBegin(GL11.GL_TRIANGLES);
		GL11.glColor3f(0f, 0f, 1f);
		// Fills each border polygon at height 1 with blue triangles, undoing the factor 100 from
		// buildBorders.
		for (int i = 0; i < borders.length; i++)
		{
			int[] t = (int[]) triangles.get(i);
			for (int j = 0; j < t.length; j++)
				GL11.glVertex3f(borders[i].xpoints[t[j]] / 100f, borders[i].ypoints[t[j]] / 100f, 1f);
		}
		GL11.glEnd();
		int pol = 0;
		// pol pairs each polygon with borders[pol], which only matches if getPolygons yields the
		// same polygons in the same order as track.polygons.
		for (Polygon p : track.getPolygons())
		{
			// The strip alternates border vertex (z 1, light) and track vertex (z 0, dark),
			// forming a sloped wall between the two outlines.
			GL11.glBegin(GL11.GL_QUAD_STRIP);
			for (int i = 0; i < p.npoints; i++)
			{
				GL11.glColor3f(1f, 0f, 1f);
				GL11.glVertex3f(borders[pol].xpoints[i] / 100f, borders[pol].ypoints[i] / 100f, 1f);
				GL11.glColor3f(.5f, 0f, .5f);
				GL11.glVertex3i(p.xpoints[i], p.ypoints[i], 0);
			}
			// repeat the first point to close the strip
			GL11.glColor3f(1f, 0f, 1f);
			GL11.glVertex3f(borders[pol].xpoints[0] / 100f, borders[pol].ypoints[0] / 100f, 1f);
			GL11.glColor3f(.5f, 0f, .5f);
			GL11.glVertex3i(p.xpoints[0], p.ypoints[0], 0);

			GL11.glEnd();
			pol++;
		}
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		GL11.glColor3f(1f, 1f, 1f);

		for (Point p : track.checkpoints)
		{
			GL11.glPushMatrix();
			GL11.glTranslatef(p.x, p.y, 0f);
			GL11.glScalef(11f, 11f, 1.65f);
			coneModel.draw();
			GL11.glPopMatrix();
		}

		GL11.glBindTexture(GL11.GL_TEXTURE_2D, groundTexture.getId());
		GL11.glBegin(GL11.GL_QUADS);
		// The ground spans x 0 to 1000 and repeats the texture 20 times across; the vertical
		// repeat keeps the same density, so height 500 gives 10 repeats.
		GL11.glTexCoord2f(0, 20 * track.getHeight() / 1000f);
		GL11.glVertex2i(0, track.getHeight());
		GL11.glTexCoord2f(0, 0);
		GL11.glVertex2i(0, 0);
		GL11.glTexCoord2f(20f, 0);
		GL11.glVertex2i(1000, 0);
		GL11.glTexCoord2f(20f, 20 * track.getHeight() / 1000f);
		GL11.glVertex2i(1000, track.getHeight());
		GL11.glEnd();
	}

	private void buildBorders()
	{
		borders = new Polygon[track.polygons.length];
		int pol = 0;
		for (Polygon p : track.polygons)
		{
			Polygon n = new Polygon();
			borders[pol] = n;
			for (int i = 0; i < p.npoints; i++)
			{
				// calc bisector
				float xbl = p.xpoints[(i - 1 + p.npoints) % p.npoints] - p.xpoints[i];
				float ybl = p.ypoints[(i - 1 + p.npoints) % p.npoints] - p.ypoints[i];
				float leftLen = (float) Math.sqrt(xbl * xbl + ybl * ybl);
				float xbl2 = xbl / leftLen;
				float ybl2 = ybl / leftLen;
				float xbr = p.xpoints[(i + 1) % p.npoints] - p.xpoints[i];
				float ybr = p.ypoints[(i + 1) % p.npoints] - p.ypoints[i];
				float rightLen = (float) Math.sqrt(xbr * xbr + ybr * ybr);
				float xbr2 = xbr / rightLen;
				float ybr2 = ybr / rightLen;
				// (bx, by) is the sum of the incoming and outgoing edge directions rotated by 90
				// degrees, a normal at the corner.
				float bx = ybl2 - ybr2;
				float by = xbr2 - xbl2;
				// Dividing by a fifth of the length makes the offset exactly 5 units long; for a
				// straight edge along x, b is (0, 2), bLen 0.4, offset (0, 5).
				float bLen = (float) Math.sqrt(bx * bx + by * by) / 5f;
				// Truncated to int after scaling, so point (10, 20) with offset (0, 5) is stored
				// as (1000, 2500).
				n.addPoint((int) ((p.xpoints[i] + bx / bLen) * 100f), (int) ((p.ypoints[i] + by / bLen) * 100f));
			}
			triangles.add(FollowCamera.triangulate(n));
			pol++;
		}
	}

	/**
	 * Renders the given car model at the car's current position.
	 * @param car The car to render
	 */
	public final void drawCar(CarState car)
	{
		GL11.glPushMatrix();
		GL11.glTranslatef(car.x, car.y, 0);
		// Converts radians to degrees and subtracts 90, so orientation 0 (moving along +x in
		// CarState) rotates the model by -90 degrees.
		GL11.glRotated(car.orientation * 180f / Math.PI - 90.0, 0.0, 0.0, 1.0);
		GL11.glScalef(7, 7, 1);
		// Spin rate of the model follows the car's turning speed, scaled by 22.
		carModel.drawSpinning(car.angularVelocity * 22f, car.getTexture());
		GL11.glPopMatrix();
	}

	/**
	 * Renders just the name of the car at the car's current position
	 * @param car The car to render
	 */
	public final void drawName(CarState car)
	{
		font.drawCentered(car.x, car.y + 3f, 1f, 4f, car.getName());
	}

	/**
	 * Renders the podium showing three cars and their names.
	 * @param first The car at the very top of the podium
	 * @param second The second car to draw below
	 * @param third Also an optional "third" car :)
	 */
	public final void drawPodium(CarState first, CarState second, CarState third)
	{
		// first is always drawn and must not be null; second and third appear only once finished,
		// and third only when second is shown too.
		GL11.glLoadIdentity();
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glColor3f(1, 1, 1);
		drawMedal(goldTexture, 0f, -.55f, .4f);
		GL11.glPushMatrix();
		GL11.glTranslatef(0f, .2f, 3f);
		font.drawCentered(0f, .55f, 0f, .15f, first.getName());
		GL11.glRotatef(-60f, 1f, 0f, 0f);
		GL11.glRotatef(145f, 0f, 0f, 1f);
		GL11.glScalef(.6f, .6f, .6f);
		carModel.drawSpinning(10f, first.getTexture());
		GL11.glPopMatrix();
		if (second != null && second.isFinished())
		{
			drawMedal(silverTexture, -.85f, -.6f, .3f);
			GL11.glPushMatrix();
			GL11.glTranslatef(-.9f, 0f, 3f);
			font.drawCentered(0f, .5f, 0f, .1f, second.getName());
			GL11.glRotatef(-60f, 1f, 0f, 0f);
			GL11.glRotatef(135f, 0f, 0f, 1f);
			GL11.glScalef(.5f, .5f, .5f);
			carModel.drawSpinning(0f, second.getTexture());
			GL11.glPopMatrix();

			if (third != null && third.isFinished())
			{
				drawMedal(bronzeTexture, .85f, -.6f, .26f);
				// This branch pushes no matrix, so its translate, rotations and scale remain in
				// effect after return.
				GL11.glTranslatef(.9f, 0f, 3f);
				font.drawCentered(0f, .45f, 0f, .1f, third.getName());
				GL11.glRotatef(-60f, 1f, 0f, 0f);
				GL11.glRotatef(135f, 0f, 0f, 1f);
				GL11.glScalef(.4f, .4f, .4f);
				carModel.drawSpinning(0f, third.getTexture());
			}
		}

		GL11.glDisable(GL11.GL_BLEND);
	}

	private static void drawMedal(Texture medal, float x, float y, float size)
	{
		GL11.glPushMatrix();
		// Draws a textured quad spanning -1 to 1, scaled by size at depth 5; texture v runs top to
		// bottom.
		GL11.glTranslatef(x, y, 5f);
		GL11.glScalef(size, size, 1f);

		GL11.glBindTexture(GL11.GL_TEXTURE_2D, medal.getId());
		GL11.glBegin(GL11.GL_QUADS);
		GL11.glTexCoord2f(0, 0);
		GL11.glVertex3f(-1f, 1f, 0f);
		GL11.glTexCoord2f(0, 1);
		GL11.glVertex3f(-1f, -1f, 0f);
		GL11.glTexCoord2f(1, 1);
		GL11.glVertex3f(1f, -1f, 0f);
		GL11.glTexCoord2f(1, 0);
		GL11.glVertex3f(1f, 1f, 0f);
		GL11.glEnd();
		GL11.glPopMatrix();
	}

	/**
	 * Renders the leaderboard showing the race progress for all cars.
	 * @param cars The currently registered cars
	 * @param raceDuration The race duration in milliseconds
	 */
	public final void drawLeaderboard(List cars, int raceDuration)
	{
		GL11.glLoadIdentity();
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glBegin(GL11.GL_QUADS);
		GL11.glColor4f(0f, 0f, 1f, .3f);
		GL11.glVertex3f(width - .65f, 0.95f, 5f);
		GL11.glColor4f(0f, 0f, 0f, .3f);
		// The panel grows downward by 0.06 per car, matching the row step below.
		GL11.glVertex3f(width - .65f, 0.77f - 0.06f * cars.size(), 5f);
		GL11.glColor4f(1f, 0f, 0f, .3f);
		GL11.glVertex3f(width - .02f, 0.77f - 0.06f * cars.size(), 5f);
		GL11.glColor4f(0f, 0f, 0f, .3f);
		GL11.glVertex3f(width - .02f, 0.95f, 5f);
		GL11.glEnd();
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		GL11.glColor3f(1f, .7f, .3f);
		// Formats minutes, seconds and milliseconds; 83456 ms becomes 01:23.456.
		font.drawText(width - .6f, .84f, 5f, .08f, String.format("%02d:%02d.%03d", raceDuration / 60000,
				(raceDuration / 1000) % 60, (raceDuration % 1000)));
		GL11.glColor3f(1f, 1f, 1f);
		float y = .72f;
		// no checkpoint index shown yet
		int lastCheckpointIndex = -1;
		for (Iterator iter = cars.iterator(); iter.hasNext();)
		{
			CarState car = (CarState) iter.next();

			// The checkpoint index is printed only when it differs from the previous car's, so
			// consecutive cars at the same checkpoint share one label.
			if (car.checkpointIndex != lastCheckpointIndex)
			{
				lastCheckpointIndex = car.checkpointIndex;
				font.drawText(width - .6f, y, 5f, .06f, String.valueOf(lastCheckpointIndex));
			}
			font.drawText(width - .5f, y, 5f, .06f, car.getName());
			y -= .06f;
		}
	}

	/**
	 * Renders a mini map of the track.
	 */
	public final void drawMiniMap()
	{
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glLoadIdentity();
		GL11.glTranslatef(-width + .005f, .39f, 0f);
		// Applies to the hundredths coordinates, so 1000 track units (stored as 100000) map to 0.6
		// screen units.
		GL11.glScalef(6e-6f, 6e-6f, 1f);
		GL11.glBegin(GL11.GL_TRIANGLES);
		GL11.glColor4f(1f, 1f, 1f, .3f);
		for (int i = 0; i < borders.length; i++)
		{
			int[] t = (int[]) triangles.get(i);
			for (int j = 0; j < t.length; j++)
				GL11.glVertex3f(borders[i].xpoints[t[j]], borders[i].ypoints[t[j]], 1f);
		}
		GL11.glEnd();
		GL11.glEnable(GL11.GL_TEXTURE_2D);
	}

}

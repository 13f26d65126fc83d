package lenz.htw.ai4g.ai;

import java.awt.Point;

import lenz.htw.ai4g.FollowCamera;
import lenz.htw.ai4g.track.Track2;

import org.lwjgl.util.vector.Vector2f;

import unnamed.Texture;

/**
 * The physical state of a car.
 */
public final class CarState
{
	/**
	 * The cars current coordinates
	 */
	public float x, y;

	/**
	 * The cars current orientation
	 */
	public float orientation;

	/**
	 * The cars current velocity
	 */
	public Vector2f velocity = new Vector2f(0f, 0f);

	/**
	 * The cars current angular velocity
	 */
	public float angularVelocity;

	private AI ai;
	protected Track2 track;

	private String name;

	private Texture texture;

	public int checkpointIndex;

	public int lap;

	public long computeNanos;

	/**
	 * Resets the car's state to the beginning of the given track.
	 * @param newTrack The track the car is on
	 */
	public final void reset(Track2 newTrack)
	{
		track = newTrack;
		checkpointIndex = 0;
		x = newTrack.getStartPoint().x;
		y = newTrack.getStartPoint().y;
		orientation = .0f;
	}

	private long lastUpdateTime; // in millis

	/**
	 * Steps the car's physical state forward in time.
	 * Only already computed acceleration is applied!
	 */
	public final void update()
	{
		if (isFinished())
			return;

		// Zero means no update has run yet. The first call only records the clock, so the car
		// doesn't move on that frame.
		if (lastUpdateTime == 0)
		{
			lastUpdateTime = FollowCamera.currentMillis();
			return;
		}

		final long time = FollowCamera.currentMillis(), delta;
		// A non-positive delta leaves lastUpdateTime unchanged, so the skipped time is applied on
		// the next call.
		if ((delta = time - lastUpdateTime) <= 0)
			return;

		// Subtracting now and adding the end time accumulates only this step's duration; the early
		// returns above are never counted.
		computeNanos -= System.nanoTime();

		// Milliseconds to seconds, e.g. a 16 ms frame gives dt = 0.016.
		final float dt = delta / 1000f;

		// Linear (forward movement)
		final float friction = 0.35f;
		final float maxAcceleration = ai.info.getMaxAcceleration();
		final float acceleration = clamp(ai.getAcceleration(), ai.info.getMinAcceleration(), maxAcceleration) * dt;

		// Friction first scales velocity by 1 - 0.35*dt (0.9944 at dt 0.016), then acceleration is
		// added along the orientation. The result is written into velocity itself.
		velocity = Vector2f.add(
				(Vector2f) velocity.scale(1f - friction * dt),
				new Vector2f((float) (acceleration * Math.cos(orientation)),
						(float) (acceleration * Math.sin(orientation))),
				velocity
		);

		final float speed = velocity.length();
		if (speed > ai.info.getMaxVelocity())
			velocity = (Vector2f) velocity.scale(ai.info.getMaxVelocity() / speed);
		else if (speed < ai.info.getMinVelocity())
			velocity = (Vector2f) velocity.scale(ai.info.getMinVelocity() / speed);

		if (speed > 0.001f || speed < -0.001f)
		{
			final float newX = x + velocity.getX() * dt, newY = y + velocity.getY() * dt;
			// The move is only taken if the new position passes the on-track test with a margin of
			// 4. Steering is only applied when the move succeeds; otherwise the position stays and
			// velocity is reversed and halved.
			if (track.isOnTrack(newX, newY, orientation, 4f))
			{
				x = newX;
				y = newY;
				angularVelocity += clamp(ai.getAngularAcceleration(), -ai.info.getMaxAngularAcceleration(),
						ai.info.getMaxAngularAcceleration()) * dt;
				if (angularVelocity > ai.info.getMaxAngularVelocity())
					angularVelocity = ai.info.getMaxAngularVelocity();
				else if (angularVelocity < -ai.info.getMaxAngularVelocity())
					angularVelocity = -ai.info.getMaxAngularVelocity();
				orientation += angularVelocity * dt;

				// Keep the orientation between -PI and PI
				if (orientation > Math.PI)
					orientation -= 2 * Math.PI;
				if (orientation < -Math.PI)
					orientation += 2 * Math.PI;
			}
			else
				velocity = (Vector2f) velocity.scale(-.5f); // instant collision penalty
		}

		lastUpdateTime = time;

		computeNanos += System.nanoTime();
	}

	/**
	 * @return Returns true if the car just reached the current checkpoint
	 */
	public final boolean reachCheckpoint()
	{
		// Reached when within 5 units; squared distances avoid a square root.
		if (ai.info.getCurrentCheckpoint().distanceSq(x, y) < 5d * 5d)
		{
			checkpointIndex++;
			return true;
		}
		return false;
	}

	/**
	 * @return Returns true if the car reached the last checkpoint.
	 */
	public final boolean isFinished()
	{
		// Once the index equals the checkpoint count, getCurrentCheckpoint would index past the
		// array, so update returns before using it.
		if (checkpointIndex == track.getCheckpoints().length)
			return true;
		return false;
	}

	private static float clamp(float a, float min, float max)
	{
		return Math.min(max, Math.max(min, a));
	}

	/**
	 * @return Returns the current name of this car
	 */
	public final String getName()
	{
		return name;
	}

	/**
	 * Sets the given AI for this car.
	 * @param ai The AI to use for this car.
	 */
	public final void setAI(AI ai)
	{
		this.ai = ai;

		// The name is uppercased and cut to 15 characters. Every character outside codes 32..92
		// becomes a space, e.g. "a~" turns into "A ".
		String s = ai.getName().toUpperCase();
		if (s.length() > 15)
			s = s.substring(0, 15);
		for (int i = 0; i < s.length(); i++)
			if (s.charAt(i) < 32 || s.charAt(i) > 92)
				s = s.substring(0, i) + " " + s.substring(i + 1, s.length());
		name = s;

		if (ai.getTextureResourceName() != null)
			texture = new Texture(ai.getTextureResourceName());
	}

	/**
	 * @return The currently set checkpoint for this car
	 */
	public final Point getCurrentCheckpoint()
	{
		return track.getCheckpoints()[checkpointIndex];
	}

	/**
	 * @return The currently selected texture (null if none was specified)
	 */
	public final Texture getTexture()
	{
		return texture;
	}

	/**
	 * Draws the debug information of the current AI.
	 */
	public final void drawDebug()
	{
		ai.drawDebugStuff();
	}

	public final String getPackageName()
	{
		final Package pkg = ai.getClass().getPackage();
		// Classes in the default package have no Package object, or one with an empty name.
		return pkg == null || pkg.getName().isEmpty() ? "(default)" : pkg.getName();
	}
	
}

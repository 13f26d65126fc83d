package lenz.htw.ai4g.ai;

import java.awt.Point;

import lenz.htw.ai4g.track.Track;

import org.lwjgl.util.vector.Vector2f;

/**
 * Provides information about the current world state and the car's physical state.
 */
public class Info
{
	private CarState state;
	private Track track;
	
	/**
	 * Creates a new info for the given car state.
	 * @param state The car state to report on
	 */
	public Info(CarState state)
	{
		this.state = state;
		// The track is captured once here. After a later CarState.reset, getWorld and getTrack
		// still return this one, while getCurrentCheckpoint reads the state's current track.
		track = state.track.getWorld();
	}
	
	/**
	 * @return The track of the world.
	 */
	public Track getWorld()
	{
		return track;
	}
	
	/**
	 * @return The track of the world.
	 */
	public Track getTrack()
	{
		return track;
	}
	
	/**
	 * Returns the position of the current checkpoint.
	 * @return The position of the current checkpoint.
	 */
	public Point getCurrentCheckpoint()
	{
		return state.getCurrentCheckpoint();
	}

	/**
	 * The x coordinate of the car
	 * @return The x coordinate
	 */
	public float getX()
	{
		return state.x;
	}

	/**
	 * The y coordinate of the car
	 * @return The y coordinate
	 */
	public float getY()
	{
		return state.y;
	}

	/**
	 * Returns the last computed velocity vector
	 * @return The velocity vector.
	 */
	public Vector2f getVelocity()
	{
		// Returns the state's own vector object, so a caller that mutates it changes the car's
		// velocity.
		return state.velocity;
	}

	/**
	 * @return The maximum velocity the car can reach.
	 */
	public float getMaxVelocity()
	{
		// These limits are constants. CarState.update clamps acceleration to [-10, 10] and scales
		// speed back to 28 when it is exceeded.
		return 28F;
	}	
	
	/**
	 * @return The minimum velocity the car can reach.
	 */
	public float getMinVelocity()
	{
		return -10F;
	}

	/**
	 * @return The maximum acceleration the car can reach.
	 */
	public float getMaxAcceleration()
	{
		return 10F;
	}
	
	/**
	 * @return The minimum acceleration the car can reach.
	 */
	public float getMinAcceleration()
	{
		return -10F;
	}	
	
	/**
	 * Unit is radians.
	 * @return The current orientation of the car
	 */
	public float getOrientation()
	{
		return state.orientation;
	}

	/**
	 * @return The current angular velocity
	 */
	public float getAngularVelocity()
	{
		return state.angularVelocity;
	}

	/**
	 * @return The maximum angular velocity the car can reach
	 */
	public float getMaxAngularVelocity()
	{
		// CarState.update clamps angular acceleration to ±1.0 and angular velocity to ±1.5, both
		// per second.
		return 1.5F;
	}	
	
	/**
	 * @return The maximum angular acceleration the car can reach
	 */
	public float getMaxAngularAcceleration()
	{
		return 1.0F;
	}	
}

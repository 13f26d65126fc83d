package lenz.htw.ai4g.ai;

/**
 * The base class of every AI. The simulator finds each subclass on the class path, creates it
 * through a public constructor taking Info and races it when it is enabled.
 */
public abstract class AI
{
	/**
	 * The state of this AI's own car and the track
	 */
	protected Info info;

	public AI(Info info)
	{
		this.info = info;
	}

	/**
	 * @return The name shown above the car
	 */
	public abstract String getName();

	/**
	 * @return A PNG resource path for the car's tail flag, or null to keep the model's texture
	 */
	public String getTextureResourceName()
	{
		return null;
	}

	/**
	 * @return False to be constructed but not raced
	 */
	public boolean isEnabledForRacing()
	{
		return true;
	}

	/**
	 * @return The wanted acceleration, clamped to the limits Info gives
	 */
	public abstract float getAcceleration();

	/**
	 * @return The wanted angular acceleration, clamped to the limits Info gives
	 */
	public abstract float getAngularAcceleration();

	/**
	 * Draws anything in track coordinates with OpenGL; called each frame outside test mode.
	 */
	public void drawDebugStuff()
	{
	}
}

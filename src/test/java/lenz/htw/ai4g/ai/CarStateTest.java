/*
 * Attaches a CarState to PushingAI on ArenaTrack and checks its physics and rules directly,
 * without a window. Each test calls update itself, and step runs two updates 20 ms apart, so the
 * car moves by that much real time. The tests cover name cleaning, clamping of forces and speeds,
 * bouncing off walls, the checkpoint radius and stopping at the finish.
 */
package lenz.htw.ai4g.ai;

import static org.junit.Assert.*;

import java.awt.Point;

import org.junit.Before;
import org.junit.Test;

import unnamed.ArenaTrack;

public class CarStateTest
{
	/**
	 * Asks for far more than the limits allow; its name breaks every part of the name rule.
	 */
	public static class PushingAI extends AI
	{
		public PushingAI(Info info)
		{
			super(info);
		}

		@Override
		public String getName()
		{
			// 18 characters become "A BCDEFGHIJKLMN": upper-cased, '~' turned into a space, cut to
			// 15.
			return "a~bcdefghijklmnopq";
		}

		@Override
		public float getAcceleration()
		{
			return 1000;
		}

		@Override
		public float getAngularAcceleration()
		{
			return 1000;
		}
	}

	private ArenaTrack track = new ArenaTrack();
	private CarState car = new CarState();

	@Before
	public void setUp()
	{
		// reset puts the car on the start point; the AI is attached afterwards, with an Info that
		// wraps this car.
		car.reset(track);
		car.setAI(new PushingAI(new Info(car)));
	}

	// the first update only starts the clock; the second one moves the car
	private void step() throws InterruptedException
	{
		car.update();
		Thread.sleep(20);
		car.update();
	}

	@Test
	public void startsOnTheStartPointAndGetsItsName()
	{
		assertEquals(500f, car.x, 0f);
		assertEquals(500f, car.y, 0f);
		assertEquals("A BCDEFGHIJKLMN", car.getName());
	}

	@Test
	public void clampsForcesAndKeepsTheLimits() throws InterruptedException
	{
		// One 20 ms step leaves the speed below 2, so the 1000 asked for is clamped.
		step();
		assertTrue(car.velocity.x > 0 && car.velocity.x < 2);
		assertTrue(car.angularVelocity > 0 && car.angularVelocity < .2f);
		assertTrue(car.x > 500);

		car.velocity.set(100, 0);
		car.angularVelocity = 5;
		Thread.sleep(20);
		car.update();
		// A set speed of 100 is cut to 28, and an angular velocity of 5 to 1.5.
		assertEquals(28f, car.velocity.length(), .01f);
		assertEquals(1.5f, car.angularVelocity, 0f);
	}

	@Test
	public void bouncesOffAWallAtHalfSpeedWithoutTurning() throws InterruptedException
	{
		// At 996 and speed 28, the next move would enter the wall.
		car.x = 996;
		car.velocity.set(28, 0);
		step();
		assertEquals(996f, car.x, 0f);
		// The tolerance of .5 allows for the clamped thrust added during the step.
		assertEquals(-14f, car.velocity.x, .5f);
		assertEquals(0f, car.angularVelocity, 0f);
	}

	@Test
	public void reachesCheckpointsWithinFiveUnitsAndFinishesAfterTheLast() throws InterruptedException
	{
		Point checkpoint = track.getCheckpoints()[0];
		car.x = checkpoint.x + 5.1f;
		car.y = checkpoint.y;
		assertFalse(car.reachCheckpoint());
		car.x = checkpoint.x + 4.9f;
		// 4.9 units away counts as reached, 5.1 does not; the current checkpoint moves on to index
		// 1.
		assertTrue(car.reachCheckpoint());
		assertSame(track.getCheckpoints()[1], car.getCurrentCheckpoint());

		// An index equal to the count means finished, and a finished car no longer moves.
		car.checkpointIndex = track.getCheckpoints().length;
		assertTrue(car.isFinished());
		float x = car.x;
		step();
		assertEquals(x, car.x, 0f);
	}
}

/*
 * Gives each particle a random direction and speed as x and y components, which setComponents
 * writes into the particle's acceleration fields; subclasses can override setComponents.
 */
package com.almevia.initializers;

import java.util.Random;

import com.almevia.Particle;

public class VelocityInitializer
        implements Initializer
{
  private float maxSpeed;
  private float minSpeed;
  private int minAngle;
  private int maxAngle;

  public VelocityInitializer(float minSpeed, float maxSpeed, int minAngle, int maxAngle)
  {
    this.minSpeed = minSpeed;
    this.maxSpeed = maxSpeed;
    this.minAngle = minAngle;
    this.maxAngle = maxAngle;
  }

  @Override
  public void initialize(Particle particle, Random random)
  {
    float angle = minAngle;
    // Picks a whole-degree angle in [minAngle, maxAngle); maxAngle must be the larger when the two
    // differ, because nextInt rejects a non-positive bound.
    if (maxAngle != minAngle)
    {
      angle += random.nextInt(maxAngle - minAngle);
    }

    angle = (float) (angle * Math.PI / 180.0D);
    float velocity = random.nextFloat() * (maxSpeed - minSpeed) + minSpeed;
    setComponents(particle, (float) (velocity * Math.cos(angle)), (float) (velocity * Math.sin(angle)));
  }

  protected void setComponents(Particle particle, float x, float y)
  {
    particle.accelerationX = x;
    particle.accelerationY = y;
  }
}

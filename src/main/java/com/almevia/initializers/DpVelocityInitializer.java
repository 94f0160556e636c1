package com.almevia.initializers;

import com.almevia.Particle;

/**
 * Draws the angle and the speed as VelocityInitializer does, but sets the particle's velocity.
 */
public class DpVelocityInitializer
        extends VelocityInitializer
{
  /**
   * Speeds are in pixels per millisecond; ParticleSystem.addVelocity has already converted them
   * from dp.
   */
  public DpVelocityInitializer(float minSpeed, float maxSpeed, int minAngle, int maxAngle)
  {
    super(minSpeed, maxSpeed, minAngle, maxAngle);
  }

  @Override
  protected void setComponents(Particle particle, float x, float y)
  {
    particle.velocityX = x;
    particle.velocityY = y;
  }
}

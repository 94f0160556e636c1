/*
 * Gives each particle a rotation speed drawn uniformly from [minRotation, maxRotation); equal
 * bounds give exactly that value.
 */
package com.almevia.initializers;

import java.util.Random;

import com.almevia.Particle;

public class RotationInitializer
        implements Initializer
{
  private float minRotation;
  private float maxRotation;

  public RotationInitializer(float minRotation, float maxRotation)
  {
    this.minRotation = minRotation;
    this.maxRotation = maxRotation;
  }

  @Override
  public void initialize(Particle p, Random r)
  {
    p.rotationSpeed = r.nextFloat() * (maxRotation - minRotation) + minRotation;
  }
}

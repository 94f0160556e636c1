package com.almevia.initializers;

import java.util.Random;

import com.almevia.Particle;

public interface Initializer
{
  /**
   * Called once for each particle as it is emitted, before its origin is set.
   */
  void initialize(Particle particle, Random random);
}

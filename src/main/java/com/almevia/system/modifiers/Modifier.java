package com.almevia.system.modifiers;

import com.almevia.Particle;

public interface Modifier
{
  /**
   * Called on every update of a live particle, after its position and rotation are set, with the
   * milliseconds since it was emitted.
   */
  void apply(Particle particle, long elapsed);
}
